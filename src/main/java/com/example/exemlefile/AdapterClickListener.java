/*
 * Binds a list row's position and VMSfile to a CustomAdapter, so one listener type can forward a
 * click on either row button back to the adapter's static handlers.
 */
package com.example.exemlefile;

import android.view.View;

public final class AdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final VMSfile file;
    public final int position;
    public final CustomAdapter adapter;

    /**
     * Kind comes last among the arguments, after the adapter, position and file that the handler
     * will receive.
     */
    public AdapterClickListener(CustomAdapter customAdapter, int position, VMSfile vmsFile, int kind) {
        this.kind = kind;
        this.adapter = customAdapter;
        this.position = position;
        this.file = vmsFile;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 means the select button; every other value means the radar select button.
        switch (this.kind) {
            case 0:
                CustomAdapter.onSelectButtonClick(this.adapter, this.position, this.file, view);
                return;
            default:
                CustomAdapter.onSelectRadarButtonClick(this.adapter, this.position, this.file, view);
                return;
        }
    }
}
