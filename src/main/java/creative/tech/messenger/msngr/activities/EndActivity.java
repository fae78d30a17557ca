/*
 * Shows the splash layout for one second, then, when the "type" extra is 0 or absent, starts the
 * app named by the "package" extra through its launch intent; any other type only logs. Back goes
 * to HomeActivity instead, and because it finishes this screen first, the delayed launch is
 * skipped.
 */
package creative.tech.messenger.msngr.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import creative.tech.messenger.R;

public class EndActivity extends AppCompatActivity {
    int type;
    String packageName;

    /**
     * Asks the package manager for the package's launch intent; a package with none, such as one
     * not installed, gives null and nothing starts.
     */
    public void launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);

        }
    }


    @Override
    public void onBackPressed() {

        finish();
        Intent intent = new Intent(EndActivity.this, HomeActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A missing extra reads as 0, so an intent without "type" still launches the package.
        type = getIntent().getIntExtra("type", 0);

        packageName = getIntent().getStringExtra("package");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back within the second has left this screen: no app is opened then.
                if (isFinishing()) {
                    return;
                }

                // type 0 opens the app given in the "package" extra
                if (type == 0) {
                    Log.d("TYPE 0", type + " ");
                    launchApp(getApplicationContext(), packageName);
                } else {
                    Log.d("TYPE 1", type + " ");
                }

            }
        }, 1000);

    }
}
