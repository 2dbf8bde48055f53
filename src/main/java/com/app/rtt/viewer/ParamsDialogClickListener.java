package com.app.rtt.viewer;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Click listener for the params dialog. It passes its four captured controls, in constructor
 * order, plus the clicked view to Activity_Main.handleParamsDialogClick.
 */
public final class ParamsDialogClickListener implements View.OnClickListener {
    public final Activity_Main f$0;
    public final RadioButton f$1;
    public final TextView f$2;
    public final MaterialCheckBox f$3;
    public final RadioButton f$4;

    public ParamsDialogClickListener(Activity_Main mainVar, RadioButton radioButton, TextView textView, MaterialCheckBox materialCheckBox, RadioButton radioButton2) {
        this.f$0 = mainVar;
        this.f$1 = radioButton;
        this.f$2 = textView;
        this.f$3 = materialCheckBox;
        this.f$4 = radioButton2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.f$0.handleParamsDialogClick(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
