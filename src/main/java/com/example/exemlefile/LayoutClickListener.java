/*
 * A click listener that passes its activity and a captured LinearLayout to MainActivity's show or
 * hide handler, so one class serves both actions for a given layout.
 */
package com.example.exemlefile;

import android.view.View;
import android.widget.LinearLayout;

public final class LayoutClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final LinearLayout layout;

    public LayoutClickListener(MainActivity mainActivity, LinearLayout linearLayout, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.layout = linearLayout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onShowLayoutClick(this.activity, this.layout, view);
                return;
            // Kind 0 shows the layout, and any other value hides it through onHideLayoutClick.
            default:
                MainActivity.onHideLayoutClick(this.activity, this.layout, view);
                return;
        }
    }
}
