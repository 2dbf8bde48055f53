/*
 * A screen without a layout that asks for the permissions in the "permissions" extra and reports
 * the outcome through its result code. When all are already granted, or none were passed, it
 * finishes at once with RESULT_OK. Otherwise the answer in onRequestPermissionsResult decides
 * between RESULT_OK and RESULT_CANCELED.
 */
package com.app.rtt.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** Asks for the permissions in extra "permissions"; RESULT_OK when all are granted, with a result Intent (no data) either way. */
public class PermissionActivity extends Activity {
    public static Intent getIntent(Context context, String[] permissions) {
        return new Intent(context, PermissionActivity.class).putExtra("permissions", permissions);
    }

    public static void startForResult(Fragment fragment, String[] permissions, int requestCode) {
        fragment.startActivityForResult(getIntent(fragment.requireContext(), permissions), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // A missing extra counts as nothing to ask for, so the screen ends with RESULT_OK.
        if (permissions == null) permissions = new String[0];
        boolean granted = true;
        for (String p : permissions) granted &= ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
        setResult(granted ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }
}
