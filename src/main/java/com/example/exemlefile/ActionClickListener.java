/*
 * Routes a view click to one of three static MainActivity handlers, picked by the kind fixed at
 * construction.
 */
package com.example.exemlefile;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;

    public ActionClickListener(int kind) {
        this.kind = kind;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.kind == 0) {
            MainActivity.onEmptyClick(view);
        } else if (this.kind != 1) {
            MainActivity.consumeClick(view);
        } else {
            MainActivity.ignoreClick(view);
        }
    }
}
