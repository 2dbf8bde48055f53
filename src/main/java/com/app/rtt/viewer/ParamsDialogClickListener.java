/*
 * Click listener for the parameters dialog: it keeps the activity, the two radio buttons, the date
 * text and the cache checkbox, and on each click passes them, in a fixed order, to
 * Activity_Main.handleParamsDialogClick along with the clicked view.
 */
package com.app.rtt.viewer;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class ParamsDialogClickListener implements View.OnClickListener {
    public final Activity_Main activity;
    public final RadioButton thisDay;
    public final TextView date;
    public final MaterialCheckBox cache;
    public final RadioButton toNow;

    public ParamsDialogClickListener(Activity_Main activity, RadioButton thisDay, TextView date, MaterialCheckBox cache, RadioButton toNow) {
        this.activity = activity;
        this.thisDay = thisDay;
        this.date = date;
        this.cache = cache;
        this.toNow = toNow;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleParamsDialogClick(this.thisDay, this.date, this.cache, this.toNow, view);
    }
}
