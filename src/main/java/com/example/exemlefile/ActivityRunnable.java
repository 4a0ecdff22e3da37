/*
 * Runs one of five MainActivity UI actions when posted, chosen by the kind fixed at construction;
 * every target receives the same activity instance.
 */
package com.example.exemlefile;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityRunnable(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.resetConnectButton();
                return;
            case 1:
                ListeningLoop.Companion.applyInitialUiState(this.activity);
                return;
            case 2:
                ListeningLoop.Companion.refreshVmsStatusUi(this.activity);
                return;
            case 3:
                MainActivity.showPasswordPopup(this.activity);
                return;
            // Kinds 0 to 3 have their own cases, so 4 and any other value, negatives included,
            // fall through to initVmsFiles.
            default:
                MainActivity.initVmsFiles(this.activity);
                return;
        }
    }
}
