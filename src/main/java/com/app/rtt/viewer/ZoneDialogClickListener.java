package com.app.rtt.viewer;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Click listener for the zone dialog. It passes the captured views, the int value and the string
 * array, in constructor order, to Activity_Main.handleZoneDialogClick together with the clicked
 * view.
 */
public final class ZoneDialogClickListener implements View.OnClickListener {
    public final Activity_Main f$0;
    public final AppCompatEditText f$1;
    public final int f$2;
    public final MaterialSwitch f$3;
    public final MaterialAutoCompleteTextView f$4;
    public final String[] f$5;

    public ZoneDialogClickListener(Activity_Main mainVar, AppCompatEditText signal_radius_edit_text, int traccarDeviceAdapter, MaterialSwitch class_b_sign, MaterialAutoCompleteTextView signal_radius_uom_view, String[] strArr) {
        this.f$0 = mainVar;
        this.f$1 = signal_radius_edit_text;
        this.f$2 = traccarDeviceAdapter;
        this.f$3 = class_b_sign;
        this.f$4 = signal_radius_uom_view;
        this.f$5 = strArr;
    }

    @Override
    public final void onClick(View view) {
        this.f$0.handleZoneDialogClick(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
