/*
 * Builds a form in code with one field per key in KEYS, each filled from default preferences. Save
 * writes every field back and finishes with RESULT_OK. Leaving without saving keeps the activity's
 * default result, RESULT_CANCELED.
 */
package com.app.rtt.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.R;

/** Login form: stores login, password and monitoring platform address, returns RESULT_OK. */
public class Activity_Login extends AppCompatActivity {
    private static final String[] KEYS = {"pref_lgt_login", "pref_lgt_passwd", "pref_monitoring_platform"};
    /**
     * Parallel to KEYS: hint i belongs to field i, which shows and saves preference KEYS[i].
     */
    private static final int[] HINTS = {R.string.login_hint_login, R.string.login_hint_passwd, R.string.login_hint_platform};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView caption = new TextView(this);
        // The caption comes from the caller's "login_caption" extra.
        caption.setText(getIntent().getStringExtra("login_caption"));
        layout.addView(caption);
        EditText[] fields = new EditText[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(HINTS[i]);
            fields[i].setText(preferences.getString(KEYS[i], ""));
            layout.addView(fields[i]);
        }
        // Index 1 is pref_lgt_passwd, so this field masks its text.
        fields[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button save = new Button(this);
        save.setText(R.string.login_button_save);
        save.setOnClickListener(v -> {
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0; i < KEYS.length; i++) {
                editor.putString(KEYS[i], fields[i].getText().toString());
            }
            // commit writes synchronously, so the caller sees the new values by the time it gets
            // the result.
            editor.commit();
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(save);
        setContentView(layout);
    }
}
