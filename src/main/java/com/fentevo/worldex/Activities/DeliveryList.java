/*
 * Screen that shows a title strip and a ViewPager of pages supplied by ViewPagerAdapter, and on
 * creation asks for fine and coarse location before checking GPS. The annotated methods are not
 * called directly. DeliveryListPermissionsDispatcher calls CheckGPS once access is held, and one
 * of the three other callbacks for the rationale, denied and never-ask cases. The activity
 * finishes on a plain denial, on cancelling the rationale, and on leaving for either settings
 * screen. It stays open once the permission is granted and GPS is available.
 */
package com.fentevo.worldex.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.fentevo.worldex.Adapters.ViewPagerAdapter;
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.GpsTracker.GPSTracker;
import com.fentevo.worldex.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class DeliveryList extends AppCompatActivity {

    ViewPager viewPagerMain;
    PagerTitleStrip ptsMain;
    AlertDialogManager alertDialog;
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_list);
        alertDialog = new AlertDialogManager(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The permission request is asynchronous, so the pager below is built whether or not
        // access is granted yet. If both permissions are already held, CheckGPS runs right here,
        // before the views are looked up.
        DeliveryListPermissionsDispatcher.CheckGPSWithPermissionCheck(this);

        viewPagerMain = (ViewPager) findViewById(R.id.viewPagerMain);
        ptsMain = (PagerTitleStrip) findViewById(R.id.ptsMain);
        ptsMain.setTextColor(Color.WHITE);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerMain.setAdapter(viewPagerAdapter);
    }

    /**
     * Runs only with location access: either directly from the dispatcher's check, or from its
     * result handler after the user grants it.
     */
    @NeedsPermission({android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void CheckGPS() {
        // A new tracker is made on every call, replacing any earlier one held in gps.
        gps = new GPSTracker(DeliveryList.this);
        if (!gps.canGetLocation()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("GPS Error.");
            dialog.setMessage("Sorry GPS not enabled,Please enable and Try Again.");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends the user to the system location settings and closes this screen, so
                    // they must reopen it after enabling GPS.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    finish();
                }
            });
            Dialog alert = dialog.create();
            // Touching outside the dialog cannot dismiss it, so OK is the way out of this error.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    /**
     * Shown when the system says the user should be told why before asking again. OK passes to the
     * system prompt through request.proceed. The other button cancels the request, which reaches
     * callPhoneOnPermissionDenied through the dispatcher, and closes the screen.
     */
    @OnShowRationale({android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void callPhoneOnShowRationale(final PermissionRequest request) {
        alertDialog.showDialog("App Permission Required", "Location permission required for calling.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.proceed();
                    }
                },
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.cancel();
                        finish();
                    }
                });
    }

    /**
     * Reached on a refusal when the system would still allow asking again, and also through the
     * rationale dialog's cancel.
     */
    @OnPermissionDenied({android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void callPhoneOnPermissionDenied() {
        Toast.makeText(this, "Location permission denied.",
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Once the user has refused and chosen not to be asked again, the system prompt no longer
     * appears, so the app's details page in settings is the only place to grant access.
     */
    @OnNeverAskAgain({android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void callPhoneOnNeverAskAgain() {
        alertDialog.showDialog("App Permission Required", "Location permission denied with never ask again.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's name makes the settings screen open on
                        // this app rather than on a list.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                },
                null);
    }

    /**
     * Results must be passed on, or CheckGPS and the denial callbacks would never run after the
     * system prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeliveryListPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
