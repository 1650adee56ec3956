/*
 * Lets the user type an AWB number, attach one photo from either the camera or the gallery, and
 * post both to the server as a Base64 string. The two buttons go through
 * UploadPODActivityPermissionsDispatcher, which calls Captureimage or browsePicFromGallery only
 * once the needed permissions are granted. Both image paths end in onActivityResult, which decodes
 * the image into the shared bitmap field and fills base64. The save menu item checks that the AWB
 * text and bitmap are both present before UploadPOD sends them through a Volley POST. A success
 * status clears the form for the next delivery.
 */
package com.fentevo.worldex.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class UploadPODActivity extends AppCompatActivity {
    private final static String TAG = UploadPODActivity.class.getSimpleName();
    EditText txtAwbNo;
    Button btnTakePicture, btnPickPicture;
    /**
     * Camera request code; it must differ from RESULT_LOAD_PROFILE because onActivityResult tells
     * the two image sources apart only by request code.
     */
    private static final int REQUEST_ID_Image = 120;
    /**
     * Gallery request code; it is handed to the dispatcher and comes back unchanged as the
     * requestCode of the pick result.
     */
    private static int RESULT_LOAD_PROFILE = 3;
    /**
     * Base64 PNG of the current photo, sent as PodImage; it stays empty until an image decodes and
     * is reset by clear().
     */
    private String base64 = "";
    ImageView im;
    private AlertDialogManager alertDialog;
    ConnectionDetector cd;
    private ProgressDialog pDialog;
    /**
     * Target file the camera app writes into; it is set by Captureimage, restored after
     * recreation, and read by showIDImages.
     */
    private File photofile;
    private Uri fileProvider;
    /**
     * Decoded current photo; validateDeliveredForm refuses to upload while it is null, so every
     * failed decode must leave it null.
     */
    private Bitmap bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_pod);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        alertDialog = new AlertDialogManager(this);
        cd = new ConnectionDetector(this);
        txtAwbNo = (EditText) findViewById(R.id.txtUploadtTx);
        im = (ImageView) findViewById(R.id.image);
        btnTakePicture = (Button) findViewById(R.id.btnTakePicture);
        btnPickPicture = (Button) findViewById(R.id.btnPickPicture);
        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captureimage runs only when CAMERA and WRITE_EXTERNAL_STORAGE are both granted;
                // otherwise the dispatcher shows the rationale or the system prompt first.
                UploadPODActivityPermissionsDispatcher.CaptureimageWithPermissionCheck(UploadPODActivity.this);
            }
        });
        btnPickPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_LOAD_PROFILE is passed through so the picked image returns to
                // onActivityResult with request code 3.
                UploadPODActivityPermissionsDispatcher.browsePicFromGalleryWithPermissionCheck(UploadPODActivity.this,RESULT_LOAD_PROFILE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isdowork = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Save is reported as handled even when validation fails, because
            // validateDeliveredForm already shows its own toast.
            case R.id.action_save:
                if (validateDeliveredForm()) {
                    UploadPOD();
                }
                isdowork = true;
                break;

            default:
                isdowork = super.onOptionsItemSelected(item);
                break;
        }
        return isdowork;
    }
    @NeedsPermission({android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void Captureimage() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name joins day, month, four-digit year, hour, minute and second, so two captures
            // within the same second share one file. Locale.ENGLISH keeps the digits ASCII
            // whatever the device locale is.
            String photoFileName = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(new Date()) + "_photo.jpg";
            // Create the File where the photo should go
            photofile = getPhotoFileUri(photoFileName);
            // FileProvider turns the private file into a content URI the camera app can write to;
            // getUriForFile throws if no provider is declared under this authority. Any exception
            // in this block is swallowed, and the button then does nothing.
            fileProvider = FileProvider.getUriForFile(this, "com.fentevo.worldex.fileprovider", photofile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
            // Without a camera app that handles the intent, startActivityForResult would throw
            // ActivityNotFoundException, so the launch is skipped instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_ID_Image);
            }
        } catch (Exception e) {
            String s = e.getMessage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can outlive this activity. The photo's file is kept so that the result
        // can still be read when the activity comes back.
        if (photofile != null) {
            outState.putString("photofile", photofile.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the path lets showIDImages find the photo after the activity was destroyed
        // while the camera was open.
        if (savedInstanceState.containsKey("photofile")) {
            photofile = new File(savedInstanceState.getString("photofile"));
        }
    }

    @OnShowRationale({android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {
        Toast.makeText(this, "Camera Permission Required.", Toast.LENGTH_LONG).show();
        alertDialog.showDialog("App Permission", "Camera Permission Required.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        });
    }

    @OnPermissionDenied({android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        Toast.makeText(this, "Camera Permission Denied.", Toast.LENGTH_LONG).show();
    }


    @OnNeverAskAgain({android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        alertDialog.showDialog("App Permission", "Camera Permission Denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on to the dispatcher is what runs the pending action after a grant;
        // without it, granting a permission would start nothing.
        UploadPODActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Builds a path inside the app-specific external Pictures folder, under a subfolder named by
     * TAG. A failed mkdirs is only logged and the path is still returned. Returns null when
     * storage is not mounted or when an exception occurs.
     */
    public File getPhotoFileUri(String fileName) {
        try {
            if (isExternalStorageAvailable()) {
                File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "failed to create directory");
                }
                return new File(mediaStorageDir.getPath() + File.separator + fileName);
            }
        } catch (Exception e) {
            String ex = e.getMessage();
        }
        return null;
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @NeedsPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    public void browsePicFromGallery(int RESULT_LOAD_IMAGE) {
        Intent ii = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(ii, RESULT_LOAD_IMAGE);
    }

    @OnShowRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void showRationaleForBrowsePic(final PermissionRequest request) {
        Toast.makeText(this, "Camera Permission Required.", Toast.LENGTH_LONG).show();
        alertDialog.showDialog("App Permission", "  Phone permission is required for getting Phone!", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        });
    }

    @OnPermissionDenied(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void showDeniedForBrowsePic() {
        Toast.makeText(this, "Camera and write Permission Denied.", Toast.LENGTH_LONG).show();
    }


    @OnNeverAskAgain(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void showNeverAskForBrowsePic() {
        alertDialog.showDialog("App Permission", "This functionality requires camera and write permission.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }

    /**
     * The AWB field is checked before the photo, so only the first missing item gets a toast and
     * focus.
     */
    private boolean validateDeliveredForm() {
        boolean result = false;
        if (txtAwbNo.getText().toString().isEmpty()) {
            txtAwbNo.requestFocusFromTouch();
            Toast.makeText(this, "Please Enter AwbNo", Toast.LENGTH_SHORT).show();
        } else if (bitmap == null) {
            Toast.makeText(this, "Please Take Photo .", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Does nothing but toast when offline. Otherwise it shows the progress dialog, and each
     * outcome path (success, JSON error, network error) hides the dialog again.
     */
    public void UploadPOD() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_LONG).show();
        } else {
            showPDialog();
            StringRequest postreq = new StringRequest(Request.Method.POST, ApplicationUrls.PostPODImage, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideDialog();
                    // A null or empty body only closes the dialog, with no message to the user.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            // The reply must be a JSON array whose first object either has an
                            // "Error" key, shown as is, or has "Status" and "Result". For example,
                            // Status "1" shows Result and clears the form on OK, while any other
                            // Status shows Result and keeps the form.
                            if (jsonarray.getJSONObject(0).has("Error")) {
                                hideDialog();
                                new AlertDialogManager(UploadPODActivity.this).showDialog("STATUS", jsonarray.getJSONObject(0).getString("Error"), false, null, null);
                            } else {
                                JSONObject js = jsonarray.getJSONObject(0);
                                if (js.getString("Status").equalsIgnoreCase("1")) {
                                    AlertDialogManager alert = new AlertDialogManager(UploadPODActivity.this);
                                    alert.showDialog("STATUS", js.getString("Result"), false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                            clear();
                                        }
                                    }, null);
                                } else {
                                    AlertDialogManager alert = new AlertDialogManager(UploadPODActivity.this);
                                    alert.showDialog("STATUS", js.getString("Result"), false, null, null);
                                }
                            }
                        } catch (JSONException e) {
                            hideDialog();
                            e.printStackTrace();
                            // Malformed JSON, or a missing "Status" or "Result" key, lands here.
                            Toast.makeText(UploadPODActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    error.printStackTrace();
                    Toast.makeText(UploadPODActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("DeviceToken", ApplicationConfiguration.GetToken());
                    params.put("AWBNo", txtAwbNo.getText().toString().trim());
                    params.put("PodImage", base64);
                    return params;
                }
            };
            ApplicationClass.getInstance().addToRequestQueue(postreq, TAG);
        }
    }

    /**
     * Clearing bitmap as well as base64 makes validateDeliveredForm demand a new photo before the
     * next upload.
     */
    private void clear() {
        txtAwbNo.getText().clear();
        im.setImageDrawable(null);
        bitmap = null;
        base64 = "";
    }

    /**
     * Each call creates a new dialog and replaces the reference, so hideDialog can dismiss only
     * the most recent one.
     */
    public void showPDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    public void hideDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ID_Image:
                if (requestCode == REQUEST_ID_Image) {
                    if (resultCode == RESULT_OK) {
                        showIDImages();
                    } else if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, "User Cancel Image Capture", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
        // The picked content URI is resolved to a file path through the MediaStore DATA column and
        // decoded at full size. bitmap is nulled first, so any failure, including
        // OutOfMemoryError, leaves nothing that validateDeliveredForm would accept.
        if (requestCode == RESULT_LOAD_PROFILE && resultCode == RESULT_OK && null != data) {
            try {
                bitmap = null;
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                bitmap = BitmapFactory.decodeFile(picturePath);
                im.setImageBitmap(bitmap);
                base64 = BitmapToBase64StringConvertion(bitmap);
            } catch (Exception | OutOfMemoryError e) {
                String ex = e.getMessage();
                Toast.makeText(this, "Please Take Photo .", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showIDImages() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image is decoded at 1/8 of its width and height; for example, a 4000×3000 photo
        // becomes 500×375, about 1/64 of the pixels, which keeps the bitmap small.
        options.inSampleSize = 8;
        bitmap = BitmapFactory.decodeFile(photofile.getPath(), options);
        im.setImageBitmap(bitmap);
        // The camera app may report success without writing a readable photo.
        if (bitmap == null) {
            Toast.makeText(this, "Please capture image again.", Toast.LENGTH_SHORT).show();
            return;
        }
        base64 = BitmapToBase64StringConvertion(bitmap);
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT inserts line
     * breaks into the encoded string.
     */
    public String BitmapToBase64StringConvertion(Bitmap myBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return result;
    }
}
