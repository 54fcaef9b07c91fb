package com.journeyapps.barcodescanner;

import android.app.Activity;

/** The smallest shape of the capture manager that TwoArgRunnable's case 6 returns a scan result through. */
public final class b_2 {
    public final Activity a;
    public final boolean d;

    public b_2(Activity activity, boolean returnBarcodeImagePath) {
        this.a = activity;
        this.d = returnBarcodeImagePath;
    }

    public void a() {
        a.finish();
    }

    public static final class a {
        public final b_2 this$0;

        public a(b_2 manager) {
            this.this$0 = manager;
        }
    }
}
