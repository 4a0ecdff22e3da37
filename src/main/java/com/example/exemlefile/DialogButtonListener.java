/*
 * Forwards a dialog button press, with its dialog and button index, to one of two
 * AzureUpdateDialog static handlers together with the stored Kotlin callback.
 */
package com.example.exemlefile;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Function0 callback;

    public DialogButtonListener(Function0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                AzureUpdateDialog.onUpdateButtonClick(this.callback, dialogInterface, which);
                return;
            // Only kind 0 reaches the update handler; every other value is handled as the
            // secondary button.
            default:
                AzureUpdateDialog.onSecondaryButtonClick(this.callback, dialogInterface, which);
                return;
        }
    }
}
