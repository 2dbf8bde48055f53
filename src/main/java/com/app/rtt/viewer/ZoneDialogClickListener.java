package com.app.rtt.viewer;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Click listener for the zone dialog. It passes the captured views, the device index and the unit
 * names, in constructor order, to Activity_Main.handleZoneDialogClick together with the clicked
 * view.
 */
public final class ZoneDialogClickListener implements View.OnClickListener {
    public final Activity_Main activity;
    public final AppCompatEditText radiusEdit;
    public final int deviceIndex;
    public final MaterialSwitch zoneOn;
    public final MaterialAutoCompleteTextView units;
    public final String[] unitNames;

    public ZoneDialogClickListener(Activity_Main activity, AppCompatEditText radiusEdit, int deviceIndex, MaterialSwitch zoneOn, MaterialAutoCompleteTextView units, String[] unitNames) {
        this.activity = activity;
        this.radiusEdit = radiusEdit;
        this.deviceIndex = deviceIndex;
        this.zoneOn = zoneOn;
        this.units = units;
        this.unitNames = unitNames;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleZoneDialogClick(this.radiusEdit, this.deviceIndex, this.zoneOn, this.units, this.unitNames, view);
    }
}
