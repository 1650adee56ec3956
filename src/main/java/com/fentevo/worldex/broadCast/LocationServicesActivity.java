/*
 * Opens a screen that, when its button is tapped, asks for coarse and fine location permission
 * and, once both are held, sends the user to the system location source settings. The tap goes
 * through LocationServicesActivityPermissionsDispatcher, which calls back into the annotated
 * methods here. The rationale, denied and never-ask-again methods show a dialog or toast, and most
 * of their paths close the screen. onRequestPermissionsResult must forward results to the
 * dispatcher, or no callback runs after the system dialog.
 */
package com.fentevo.worldex.broadCast;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LocationServicesActivity extends AppCompatActivity {
    Button btnLocationSevices;

    /**
     * Created with this activity before onCreate runs; showDialog is only called later, from the
     * permission callbacks.
     */
    AlertDialogManager alertDialogManager = new AlertDialogManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_services);
        getControls();

        btnLocationSevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are not opened directly: the dispatcher checks grants first and reaches
                // locationPermission only when both permissions are held or have just been
                // granted.
                LocationServicesActivityPermissionsDispatcher.locationPermissionWithPermissionCheck(LocationServicesActivity.this);
            }
        });
    }

    private void getControls() {
        btnLocationSevices = (Button) findViewById(R.id.btnLocationSevices);
    }

    /**
     * Runs only once both permissions are held; finish removes this screen, so leaving the
     * settings page does not return to it.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void locationPermission() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
        finish();
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showPermissionRationale(final PermissionRequest request) {
        // The positive choice resumes the system permission request. The negative one cancels it,
        // which calls locationPermissionDenied through the dispatcher's request object, and then
        // finishes.
        alertDialogManager.showDialog("App Permission Required", "Location permission required for calling.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {

            @Override
            public void onClick() {
                request.cancel();
                finish();
            }
        });
    }

    /**
     * Reached when the user refuses but can still be asked again, or cancels the rationale dialog.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void locationPermissionDenied() {
        Toast.makeText(LocationServicesActivity.this, "Location permission denied.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void locationNeverAskAgain() {
        // A permanent refusal can only be undone on this app's system details page, so the
        // positive choice opens it; no negative listener is passed.
        alertDialogManager.showDialog("App Permission Required", "Location permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's name selects its page in the application details
                // settings.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }

        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is how the dispatcher learns the grant result and picks the granted,
        // denied or never-ask-again callback.
        LocationServicesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
