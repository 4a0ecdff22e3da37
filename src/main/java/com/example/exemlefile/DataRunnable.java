/*
 * Posts one of two MainActivity updates that need an activity, a Comparable payload and a flag;
 * kind picks both the update and the payload's cast.
 */
package com.example.exemlefile;

import android.net.Uri;

public final class DataRunnable implements Runnable {
    public final int kind;
    public final boolean flag;
    public final MainActivity activity;
    public final Comparable payload;

    public DataRunnable(MainActivity mainActivity, Comparable comparable, boolean flag, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.payload = comparable;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.openVmsFolder(this.activity, (Uri) this.payload, this.flag);
                return;
            // Any kind other than 0 expects a String payload, and a Uri here would throw
            // ClassCastException.
            default:
                MainActivity.updateConnectButton(this.activity, (String) this.payload, this.flag);
                return;
        }
    }
}
