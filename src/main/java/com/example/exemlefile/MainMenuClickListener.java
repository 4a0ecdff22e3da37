/*
 * Dispatches clicks from the activity's buttons to thirteen static MainActivity handlers through
 * one listener class, keyed by an integer kind set at construction. Each handler receives the
 * activity and the clicked view, so the handlers, not this class, read any screen state. The
 * mapping from kind to handler is positional, so changing a case number silently rewires whichever
 * button was created with that number.
 */
package com.example.exemlefile;

import android.view.View;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onOptionClick(this.activity, view);
                return;
            case 1:
                MainActivity.onConnectClick(this.activity, view);
                return;
            case 2:
                MainActivity.onSearchDevicesClick(this.activity, view);
                return;
            case 3:
                MainActivity.onSaveClick(this.activity, view);
                return;
            case 4:
                MainActivity.onSendToVmsClick(this.activity, view);
                return;
            case 5:
                MainActivity.onGetReportsClick(this.activity, view);
                return;
            case 6:
                MainActivity.onExportReportClick(this.activity, view);
                return;
            case 7:
                MainActivity.onImportFilesClick(this.activity, view);
                return;
            case 8:
                MainActivity.onPasswordClick(this.activity, view);
                return;
            case 9:
                MainActivity.onPasswordConfirmClick(this.activity, view);
                return;
            case 10:
                MainActivity.onSelectRadarClick(this.activity, view);
                return;
            case 11:
                MainActivity.onStartClick(this.activity, view);
                return;
            // Kind 12 and every value outside 0 to 11, negatives included, open the image list, so
            // an unknown kind still runs a handler.
            default:
                MainActivity.onShowImageListClick(this.activity, view);
                return;
        }
    }
}
