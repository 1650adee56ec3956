/*
 * Hosts the barcode view from activity_custom_scanner and gives each lifecycle, permission and key
 * callback to one CaptureManager. onCreate builds that manager before any other callback can run,
 * and every other method uses it without a null check.
 */
package com.fentevo.worldex.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.fentevo.worldex.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The capture screen IntentIntegrator opens. CaptureManager reads the scan options from the
 * intent, runs the camera and decoder, and returns the result that
 * IntentIntegrator.parseActivityResult reads.
 */
public class CustomScannerActivity extends Activity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);

        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        capture = new CaptureManager(this, barcodeScannerView);
        // Passing savedInstanceState lets the manager restore what capture.onSaveInstanceState
        // stored before a recreation.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // Starts decoding now; the preview itself runs only between capture.onResume and
        // capture.onPause.
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // There is no super call, so the permission result goes only to the manager.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the scanner view consumes stops there; any other key gets the activity's default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
