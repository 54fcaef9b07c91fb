package com.journeyapps.barcodescanner;

import android.app.Activity;

/** The capture screen that a scan result is returned to, and whether the barcode image goes with it. */
public final class BarcodeCaptureManager {
    public final Activity activity;
    public final boolean returnBarcodeImagePath;

    public BarcodeCaptureManager(Activity activity, boolean returnBarcodeImagePath) {
        this.activity = activity;
        this.returnBarcodeImagePath = returnBarcodeImagePath;
    }

    /**
     * Any result must be set on the activity before this call, or finishing returns none.
     */
    public void closeAndFinish() {
        activity.finish();
    }

    public static final class ResultCallback {
        public final BarcodeCaptureManager manager;

        public ResultCallback(BarcodeCaptureManager manager) {
            this.manager = manager;
        }
    }
}
