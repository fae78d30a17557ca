/*
 * Same PIN set-up flow as PinCodeActivity, with its own static lockEnabled: a first entry, a
 * matching confirmation, storage of the PIN in a PackageDatabase and a finish. When lock_status is
 * already true on a match, HomeActivity is opened; otherwise lock_status is switched on and the
 * screen just closes. Back in the confirm step returns to the first step.
 */
package creative.tech.messenger.msngr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import creative.tech.messenger.R;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.msngr.cache.PackageDatabase;
import creative.tech.messenger.msngr.view.KeyboardView;

public class PinCodeActivity2 extends AppCompatActivity {

    /**
     * Separate from PinCodeActivity.lockEnabled; HomeActivity's clear-data path updates only that
     * other field.
     */
    public static boolean lockEnabled;

    private PackageDatabase passwordStore;

    private AppConfig settings;

    private TextView statusText;

    // 1 while entering the PIN, 2 while confirming it
    private int step = 1;

    private String firstPin;


    private KeyboardView keyboardView;

    private void savePassword(String pass) {
        passwordStore.insertPassword(pass);
    }

    private void setupKeyboardListener() {
        keyboardView.setOnOkClickListener(new KeyboardView.OnOkClickCallback() {

            @Override
            public void onOkClick(String text, String passcode) {
                super.onOkClick(text, passcode);

                // Example: 5678 then 5678 stores 5678 and finishes; 5678 then 5687 shows the
                // draw-again message and waits for another confirm.
                if (step == 1) {
                    if (text.equals("fail")) {
                        statusText.setText(getResources().getString(R.string.set_pincode_act_too_short));
                    } else {
                        ++step;
                        statusText.setText(getResources().getString(R.string.set_pincode_act_string_confirm_pincode));
                        firstPin = passcode;
                        keyboardView.reset();
                    }
                } else {
                    // firstPin is set whenever step 1 is left, so it is non-null each time this
                    // branch runs.
                    if (firstPin.equals(passcode)) {
                        savePassword(passcode);
                        // The value is read before any write, so a first successful set-up (false)
                        // only turns it on, and later ones (true) open HomeActivity.
                        lockEnabled = AppConfig.getBooleanPref(PinCodeActivity2.this, "lock_status");
                        if (lockEnabled) {
                            startActivity(new Intent(PinCodeActivity2.this, HomeActivity.class));
                        } else {
                            AppConfig.setBooleanPref(PinCodeActivity2.this, "lock_status", true);
                            lockEnabled = AppConfig.getBooleanPref(PinCodeActivity2.this, "lock_status");
                        }
                        finish();
                    } else {
                        statusText.setText(getResources().getString(R.string.set_pattern_act_draw_again_wrong));
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (step == 1) {
            finish();
        } else {
            step = 1;
            firstPin = "";

            statusText.setText(getResources().getString(R.string.set_pincode_act_string_pincode));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_code);

        passwordStore = new PackageDatabase(this);


        settings = AppConfig.getInstance(this);

        keyboardView = (KeyboardView) findViewById(R.id.set_code_key_board_view);

        statusText = (TextView) findViewById(R.id.set_code_status);

        setupKeyboardListener();
    }
}
