/*
 * A click listener whose two untyped arguments are cast on each click according to kind, so a
 * wrong pairing surfaces only then, as a ClassCastException.
 */
package com.example.exemlefile;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.snackbar.Snackbar;

public final class ArgsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    public ArgsClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.firstArg = first;
        this.secondArg = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CustomAdapter.onThumbnailClick((VMSfile) this.firstArg, (ImageView) this.secondArg, view);
                return;
            // Any kind but 0 treats secondArg as the real listener and firstArg as a Snackbar,
            // running the action before dismissing the bar.
            default:
                ((View.OnClickListener) this.secondArg).onClick(view);
                ((Snackbar) this.firstArg).dismiss();
                return;
        }
    }
}
