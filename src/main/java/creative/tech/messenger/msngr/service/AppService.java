/*
 * Runs as a sticky background service that keeps a full-screen PIN overlay in a system window and,
 * every 200 ms, checks whether the app in front belongs to the stored list of locked packages.
 * onStartCommand adds the overlay hidden, reads the PIN and locked list from the package database
 * made in onCreate, then starts the timer. Each tick is posted to the handler so
 * checkForegroundApp can show or hide the overlay. When a locked app is found the overlay shows
 * and the keypad's OK callback is installed; a correct PIN hides it until a non-locked app comes
 * to the front.
 */
package creative.tech.messenger.msngr.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import creative.tech.messenger.R;
import creative.tech.messenger.msngr.cache.PackageDatabase;
import creative.tech.messenger.msngr.view.KeyboardView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AppService extends Service {

    /**
     * Bound to the thread that creates the service, so posted checks touch the overlay views on
     * that thread.
     */
    private Handler handler = new Handler();
    private Timer timer;
    private LayoutInflater inflater;
    private View lockScreen;
    /**
     * Result of the last foreground check; it keeps its old value when a check returns early or
     * the locked list is empty.
     */
    boolean lockedAppVisible = false;
    private PackageDatabase lockSettings;
    private List<String> lockedApps;
    private String pinCode;
    private KeyboardView keyboard;
    private TextView statusText;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Cleared by a correct PIN and set again once a non-locked app is seen, so one unlock covers a
     * locked app until the user leaves it.
     */
    private boolean shouldLock = true;


    /**
     * Finds the foreground package, sets lockedAppVisible, then shows or hides the overlay.
     * Example: with locked list [a, b] and foreground b, the loop sets the flag false on a, then
     * true on b and stops; with foreground c it ends false, so the overlay is hidden and
     * shouldLock reset.
     */
    private void checkForegroundApp(List<String> lockedPackages) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String currentProcess = null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = manager.getRunningAppProcesses();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On these releases the package comes from usage stats rather than the process list; a
            // null result skips the check.
            String processName = getForegroundPackage();
            // The check proceeds only when the first listed process is not foreground.
            if (runningAppProcessInfo.get(0).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && lockedPackages != null && processName != null) {
                for (int i = 0; i < lockedPackages.size(); i++) {
                    if (processName.equals(lockedPackages.get(i))) {
                        this.lockedAppVisible = true;
                        break;
                    }
                    this.lockedAppVisible = false;
                }
            } else {
                // Returning here leaves both the flag and the overlay as they were.
                return;
            }
        } else {
            // Older releases take the first listed process name as the foreground package.
            currentProcess = runningAppProcessInfo.get(0).processName;
            if (runningAppProcessInfo.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && lockedPackages != null) {
                for (int j = 0; j < lockedPackages.size(); j++) {
                    if (currentProcess.equals(lockedPackages.get(j))) {
                        this.lockedAppVisible = true;
                        break;
                    }
                    this.lockedAppVisible = false;
                }
            } else {
                return;
            }
        }
        if (!this.lockedAppVisible) {
            this.lockScreen.setVisibility(View.GONE);
            this.shouldLock = true;
        } else if (this.shouldLock) {
            this.lockScreen.setVisibility(View.VISIBLE);
            // Runs on every tick while the overlay is visible; each call replaces the keypad's
            // previous callback.
            setupUnlockListener();
        } else {
            this.lockScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Timer entry point, using the list read once in onStartCommand.
     */
    private void checkLockedApps() {
        checkForegroundApp(this.lockedApps);
    }

    /**
     * On a match the callback hides the overlay, suspends locking and empties the field; otherwise
     * it shows the wrong-code message and the overlay stays up.
     */
    private void setupUnlockListener() {
        this.keyboard.setOnOkClickListener(new KeyboardView.OnOkClickCallback() {

            @Override
            public void onOkClick(String text, String passcode) {
                super.onOkClick(text, passcode);
                // The result text from the keypad is ignored; only an exact match with the PIN
                // stored now unlocks.
                if (AppService.this.lockSettings.getPassword().equals(passcode)) {
                    AppService.this.lockScreen.setVisibility(View.GONE);
                    AppService.this.shouldLock = false;
                    // Emptying the field means the next lock starts with a blank entry.
                    AppService.this.keyboard.reset();
                    AppService.this.statusText.setText(AppService.this.getResources().getString(R.string.set_pincode_act_enter_code));
                    return;
                }
                // The typed digits stay in the field after a wrong code.
                AppService.this.statusText.setText(AppService.this.getResources().getString(R.string.set_pattern_act_draw_again_wrong));
            }
        });
    }

    /**
     * Returns the package with the latest last-used time among the daily usage stats in the
     * window, or null when none are returned.
     */
    private String getForegroundPackage() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // The window is the last 1,000,000 ms, about 16.7 minutes.
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000000, time);
        if (stats == null || stats.size() <= 0) {
            return null;
        }
        // Keyed by last-used time, so lastKey is the newest; entries with equal times overwrite
        // each other and only the later one is kept.
        SortedMap<Long, UsageStats> mySortedMap = new TreeMap();
        for (UsageStats usageStats : stats) {
            mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (mySortedMap == null || mySortedMap.isEmpty()) {
            return null;
        }
        return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
    }

    /**
     * Schedules a check with no delay and then every 200 ms; the timer thread only posts to the
     * handler, so views are changed on the handler's thread.
     */
    public void startMonitoring() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                AppService.this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AppService.this.checkLockedApps();
                    }
                });
            }
        }, 0, 200);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service runs only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any start command, because onStartCommand reads the PIN and locked
        // list from it.
        this.lockSettings = new PackageDatabase(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A restart must not leave the old checks and overlay running on the old locked list.
        if (timer != null) {
            timer.cancel();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(this.lockScreen);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

        int LAYOUT_FLAG;
        // Android O and newer require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Full screen and not focusable: the overlay still receives touches on its keys but never
        // takes key focus.
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        mParams.gravity = Gravity.CENTER;
        mParams.x = 0;
        mParams.y = 0;
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Added hidden; the periodic checks make it visible only while a locked app is in front.
        this.lockScreen = this.inflater.inflate(R.layout.lock_app_screen, null);
        this.lockScreen.setVisibility(View.GONE);
        manager.addView(this.lockScreen, mParams);

        //Setup and bind with all views
        this.keyboard = (KeyboardView) this.lockScreen.findViewById(R.id.lock_app_pin_code);
        this.statusText = (TextView) this.lockScreen.findViewById(R.id.lock_app_status);
        try {
            // A failure here leaves the fields null; a null locked list makes every check return
            // early.
            this.pinCode = this.lockSettings.getPassword();
            this.lockedApps = this.lockSettings.getLockedPackages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.statusText.setText(getResources().getString(R.string.set_pincode_act_enter_code));
        try {
            startMonitoring();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }
}
