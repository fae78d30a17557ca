/*
 * Drives the app's lock features under Robolectric, with each test building its own screens or
 * services and reading results from the shadow framework: started intents, shown drawable
 * resources, dialogs, overlay windows and database rows. Private helpers carry the shared steps:
 * lastUsed feeds the usage stats that decide which package is in front, type presses digits on a
 * PIN keypad, lockArea and lockIcon find a row's lock control and its icon, and windows and
 * overlay find views added to the window manager. Several tests call TestSupport.lastStarted just
 * before an action to drain the started-activity queue, so the check after it sees only what that
 * action started.
 */
package creative.tech.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import creative.tech.messenger.aaaaaa.activities.SplashActivity;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.msngr.activities.EndActivity;
import creative.tech.messenger.msngr.activities.HomeActivity;
import creative.tech.messenger.msngr.activities.PinCodeActivity;
import creative.tech.messenger.msngr.activities.PinCodeActivity2;
import creative.tech.messenger.msngr.activities.ScreenLockActivity;
import creative.tech.messenger.msngr.cache.AppDatabaseHolder;
import creative.tech.messenger.msngr.cache.PackageDatabase;
import creative.tech.messenger.msngr.entity.PackageEntry;
import creative.tech.messenger.msngr.lockscreen.LockScreenService;
import creative.tech.messenger.msngr.service.AppService;

import java.util.Collections;
import java.util.List;

/** App lock, PIN setup, uninstall, EndActivity and the lock screen, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * Package names serve as installed fixtures and database keys, while screen rows are found by
     * the labels given at install.
     */
    private static final String WHATSAPP = "com.whatsapp";
    private static final String TELEGRAM = "org.telegram.messenger";

    /**
     * The Robolectric application of the current test; its shadow records the started activities,
     * services and receivers that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Usage access granted, with the given package used at the given time; the latest is in front. */
    private void lastUsed(String packageName, long when) {
        // Adding stats here is what lets a lock tap go ahead; with none added,
        // lockWithoutUsageAccessAsksForIt gets the access dialog instead.
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadow = shadowOf(usage);
        // The bucket spans 0 to Long.MAX_VALUE / 2, and the last use is Long.MAX_VALUE / 4 plus
        // when, so the use falls inside that span and a larger when comes later: when 2 is later
        // than when 1, which is later than when 0.
        shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                .setLastTimeUsed(Long.MAX_VALUE / 4 + when).build());
    }

    private static void type(View keyboard, String digits) {
        // Clearing first drops any digits left from an earlier entry, so each call enters exactly
        // the given digits.
        keyboard.findViewById(R.id.t9_key_clear).performClick();
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0'..'9' to 0..9 to index the key ids, so the string must hold
            // decimal digits only; any other character gives an index outside the array.
            int id = new int[]{R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
                    R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9}[digit - '0'];
            keyboard.findViewById(id).performClick();
        }
        // OK is pressed even for an empty string, which is how the overlay test submits an empty
        // PIN.
        keyboard.findViewById(R.id.t9_key_ok).performClick();
    }

    private static View lockArea(RecyclerView list, String name) {
        // A RecyclerView's children are only the rows it has laid out, so the wanted row must be
        // on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(TestSupport.text(list.getChildAt(i), R.id.install_tv_name))) {
                return list.getChildAt(i).findViewById(R.id.item_install_lock_layout);
            }
        }
        // Fails the test with the label that had no row.
        throw new AssertionError("no row " + name);
    }

    private static int lockIcon(View lockArea) {
        // The resource id the icon's drawable was created from, compared against R.mipmap ids.
        return TestSupport.shownResource(lockArea.findViewById(R.id.item_install_lock));
    }

    @Test
    public void lockTapsActOnTheTappedRow() throws Exception {
        TestSupport.installApp(WHATSAPP, "WhatsApp");
        TestSupport.installApp(TELEGRAM, "Telegram");
        PackageDatabase db = new PackageDatabase(app);
        // The test expects the entry with 1 as its fourth argument to show locked at start, as
        // asserted below, and the entry with 0 to start unlocked.
        db.insertPackage(new PackageEntry("", "0", WHATSAPP, 1, 0));
        db.insertPackage(new PackageEntry("", "0", TELEGRAM, 0, 0));
        // These usage stats let the lock taps go through instead of opening the access dialog.
        lastUsed(WHATSAPP, 0);
        HomeActivity home = TestSupport.startHome().get();
        RecyclerView list = home.findViewById(R.id.home_main_rv_install);
        // Both rows are found before any tap, so the checks below also show that each click acts
        // on its own row.
        View telegram = lockArea(list, "Telegram");
        View whatsapp = lockArea(list, "WhatsApp");
        assertEquals(R.mipmap.ic_lock1, lockIcon(whatsapp));

        // Unlocking the only locked package leaves the locked list empty and starts AppService.
        whatsapp.performClick();
        assertEquals(R.mipmap.ic_unlock, lockIcon(whatsapp));
        assertEquals(Collections.emptyList(), AppDatabaseHolder.database.getLockedPackages());
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Drains started activities so the check after the next tap sees only the screen that tap
        // opens.
        TestSupport.lastStarted();
        telegram.performClick();
        assertEquals(R.mipmap.ic_lock1, lockIcon(telegram));
        assertEquals(Collections.singletonList(TELEGRAM), AppDatabaseHolder.database.getLockedPackages());
        // Locking the first package also opens PinCodeActivity.
        assertEquals(PinCodeActivity.class.getName(), TestSupport.lastStarted().getComponent().getClassName());
        // A second tap on the same row undoes the lock.
        telegram.performClick();
        assertEquals(R.mipmap.ic_unlock, lockIcon(telegram));
        assertEquals(Collections.emptyList(), AppDatabaseHolder.database.getLockedPackages());
    }

    @Test
    public void lockWithoutUsageAccessAsksForIt() throws Exception {
        TestSupport.installApp(WHATSAPP, "WhatsApp");
        HomeActivity home = TestSupport.startHome().get();
        // No usage stats were added, so the tap below must not lock.
        View whatsapp = lockArea(home.findViewById(R.id.home_main_rv_install), "WhatsApp");
        whatsapp.performClick();
        assertEquals(R.mipmap.ic_unlock, lockIcon(whatsapp));
        assertEquals(Collections.emptyList(), AppDatabaseHolder.database.getLockedPackages());
        // The tap showed a dialog instead; lastStarted then clears the queue so that only the
        // accept button's intent is checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.lastStarted();
        dialog.findViewById(R.id.track_usage_tv_accept).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, TestSupport.lastStarted().getAction());
        // Accepting also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pinSetupChecksLengthAndConfirmation() throws Exception {
        // Both PIN screens run the same script and must behave alike.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PinCodeActivity.class, PinCodeActivity2.class)) {
            // Resets the flag and the stored password so the second pass starts from the same
            // state as the first.
            AppConfig.setBooleanPref(app, "lock_status", false);
            new PackageDatabase(app).clearPassword();
            Activity pin = Robolectric.buildActivity(screen).setup().get();
            View keyboard = pin.findViewById(R.id.set_code_key_board_view);
            View root = keyboard.getRootView();
            // Three digits are rejected as too short, while four move on to the confirm step.
            type(keyboard, "123");
            assertEquals(pin.getString(R.string.set_pincode_act_too_short), TestSupport.text(root, R.id.set_code_status));
            type(keyboard, "1234");
            assertEquals(pin.getString(R.string.set_pincode_act_string_confirm_pincode), TestSupport.text(root, R.id.set_code_status));
            // A confirmation that differs shows the wrong-entry message.
            type(keyboard, "4321");
            assertEquals(pin.getString(R.string.set_pattern_act_draw_again_wrong), TestSupport.text(root, R.id.set_code_status));
            // Back at the confirm step returns to the first prompt instead of closing the screen.
            pin.onBackPressed();
            assertFalse("back at the confirm step stays", pin.isFinishing());
            assertEquals(pin.getString(R.string.set_pincode_act_string_pincode), TestSupport.text(root, R.id.set_code_status));
            // The same four digits entered twice finish the screen, store the PIN, and set both
            // lock_status and the static lockEnabled flag.
            type(keyboard, "5678");
            type(keyboard, "5678");
            assertTrue(pin.isFinishing());
            assertEquals("5678", new PackageDatabase(app).getPassword());
            assertTrue(AppConfig.getBooleanPref(app, "lock_status"));
            assertTrue(PinCodeActivity.lockEnabled);
        }
        // A fresh screen, still at its first step, closes on back.
        Activity pin = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        pin.onBackPressed();
        assertTrue("back at the first step leaves", pin.isFinishing());
    }

    private static List<View> windows() {
        // The views the app added through WindowManager.addView, as the Robolectric shadow holds
        // them.
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    /** The overlay window that holds the given view. */
    private static View overlay(int id) {
        // Returns the first window whose view tree contains the id, and fails the assertion when
        // none does.
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        throw new AssertionError("no overlay");
    }

    @Test
    public void lockedAppInFrontShowsTheOverlayUntilThePin() throws Exception {
        PackageDatabase db = new PackageDatabase(app);
        // The package starts locked, and its use at time 0 makes it the one in front.
        db.insertPackage(new PackageEntry("", "0", WHATSAPP, 1, 0));
        lastUsed(WHATSAPP, 0);
        // The app's own process is reported as cached, which is a background importance.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[0]);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));

        // Started before PIN setup, as the first lock tap restarts it.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);
        // The PIN is stored after the service has started, and the overlay must still check
        // entries against it.
        db.insertPassword("24680");
        // The overlay window already exists here; waitUntil gives the service's checks time to
        // make it visible.
        View lock = overlay(R.id.lock_app_pin_code);
        TestSupport.waitUntil(() -> lock.getVisibility() == View.VISIBLE);
        View keyboard = lock.findViewById(R.id.lock_app_pin_code);
        // An empty entry and a wrong one both keep the overlay up with the wrong-entry message.
        for (String wrong : new String[]{"", "1111"}) {
            type(keyboard, wrong);
            assertEquals(app.getString(R.string.set_pattern_act_draw_again_wrong), TestSupport.text(lock, R.id.lock_app_status));
            assertEquals(View.VISIBLE, lock.getVisibility());
        }
        // The right PIN hides the overlay.
        type(keyboard, "24680");
        assertEquals(View.GONE, lock.getVisibility());
        // The system would destroy a service that stops itself, and its checks with it.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The checks run on a real Timer: let a few pass.
        Thread.sleep(1000);
        // After a second of real time plus clock steps, the overlay stays hidden while the
        // unlocked package remains in front.
        TestSupport.idle(10);
        assertEquals("stays open while in front", View.GONE, lock.getVisibility());

        // Another package used at 1 (later than 0) takes the front. After a pause the locked
        // package is used at 2, later still, so it is back in front and must be locked again.
        lastUsed(TELEGRAM, 1);
        Thread.sleep(1000);
        TestSupport.idle(10);
        lastUsed(WHATSAPP, 2);
        TestSupport.waitUntil(() -> lock.getVisibility() == View.VISIBLE);
        // Destroying the service removes the overlay window.
        service.destroy();
        assertFalse(windows().contains(lock));
    }

    @Test
    public void lockScreenToggleAndScreenLock() throws Exception {
        HomeActivity home = TestSupport.startHome().get();
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // Turning the lock screen on stores the lockscreen preference and starts
        // LockScreenService.
        navigation.getMenu().performIdentifierAction(R.id.menu_lock_screen, 0);
        assertTrue(home.getSharedPreferences("setting", 0).getBoolean("lockscreen", false));
        Intent started;
        // Services started alongside it are skipped until LockScreenService turns up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LockScreenService.class.getName()));

        // The service is created by hand because Robolectric does not run a started service on its
        // own; the next broadcast tests its screen-off handling.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        TestSupport.lastStarted();
        // Screen off, sent after the queue was drained, must start ScreenLockActivity; its intent
        // is kept so that screen can be opened later.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle(10);
        Intent lockIntent = TestSupport.lastStarted();
        assertEquals(ScreenLockActivity.class.getName(), lockIntent.getComponent().getClassName());
        service.destroy();
        // After destroy, a screen-off broadcast starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle(10);
        assertNull("no lock screen once the service is gone", TestSupport.lastStarted());

        // Toggling again clears the preference and stops the service.
        navigation.getMenu().performIdentifierAction(R.id.menu_lock_screen, 0);
        assertFalse(home.getSharedPreferences("setting", 0).getBoolean("lockscreen", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ScreenLockActivity screen = Robolectric.buildActivity(ScreenLockActivity.class, lockIntent).setup().get();
        View lock = overlay(R.id.screen_lock_date);
        // The date must read as two digits, a word of letters and a four-digit year.
        assertTrue(TestSupport.text(lock, R.id.screen_lock_date).matches("\\d\\d \\p{L}+ \\d{4}"));
        SeekBar slider = lock.findViewById(R.id.myseek);
        // Released at 79, the slider springs back to 0 and the screen stays. Released at 80
        // further down, the screen finishes, so the unlock threshold lies between the two values.
        slider.setProgress(79);
        screen.onStopTrackingTouch(slider);
        assertEquals(0, slider.getProgress());
        assertFalse(screen.isFinishing());

        // The call button opens the dialer.
        lock.findViewById(R.id.screen_lock_call).performClick();
        assertEquals(Intent.ACTION_DIAL, TestSupport.lastStarted().getAction());
        // Without camera permission the button requests it; once the permission is granted, it
        // opens image capture. The lastStarted call in between drops anything started before the
        // second tap.
        lock.findViewById(R.id.screen_lock_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        TestSupport.lastStarted();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        lock.findViewById(R.id.screen_lock_camera).performClick();
        assertEquals("android.media.action.IMAGE_CAPTURE", TestSupport.lastStarted().getAction());

        slider.setProgress(80);
        screen.onStopTrackingTouch(slider);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uninstallDropsOnlyTheRemovedRow() throws Exception {
        // Only the first package is installed. The second exists just as a database row, so it has
        // no row on screen.
        TestSupport.installApp(WHATSAPP, "WhatsApp");
        PackageDatabase db = new PackageDatabase(app);
        db.insertPackage(new PackageEntry("", "0", TELEGRAM, 0, 0));
        TestSupport.startHome();
        // Opening Home registered the installed package.
        assertTrue(db.isPackageRegistered(WHATSAPP));
        Uri whatsapp = Uri.parse("package:" + WHATSAPP);
        // No receiver listens for PACKAGE_REMOVED, which an update also sends, so an update cannot
        // drop the row.
        assertEquals("an update keeps the row", Collections.emptyList(),
                shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_REMOVED, whatsapp)));

        shadowOf(app.getPackageManager()).deletePackage(WHATSAPP);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, whatsapp);
        // Robolectric registers the manifest's receiver without its data scheme, so sendBroadcast
        // would not match a "package:" intent: hand it to that receiver as the system would.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(removed);
        // Exactly one receiver matches, and it is called directly with the intent.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app, removed);

        // Only the removed package's row is dropped, and the other stays.
        assertFalse(db.isPackageRegistered(WHATSAPP));
        assertTrue(db.isPackageRegistered(TELEGRAM));
        // A new Home in the same process, which keeps the installed-app list it read first.
        RecyclerView list = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.home_main_rv_install);
        // Zero rows: the removed package is not listed and the other one was never installed. The
        // next check shows that opening Home did not register the removed package again.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(db.isPackageRegistered(WHATSAPP));
    }

    @Test
    public void endActivityOpensTheAppAfterASecond() throws Exception {
        TestSupport.installApp(WHATSAPP, "WhatsApp");
        // With type 0 the package is expected to be launched after a delay, and with type 1 it is
        // not.
        Intent open = new Intent(app, EndActivity.class).putExtra("type", 0).putExtra("package", WHATSAPP);
        EndActivity end = Robolectric.buildActivity(EndActivity.class, open).setup().get();
        // At 900 ms nothing has started, but by 1100 ms the package's launch intent has, so the
        // delay lies between the two.
        TestSupport.idle(900);
        assertNull(TestSupport.lastStarted());
        TestSupport.idle(200);
        assertEquals(WHATSAPP, TestSupport.lastStarted().getComponent().getPackageName());

        Intent stay = new Intent(app, EndActivity.class).putExtra("type", 1).putExtra("package", WHATSAPP);
        EndActivity other = Robolectric.buildActivity(EndActivity.class, stay).setup().get();
        TestSupport.idle(1100);
        assertNull(TestSupport.lastStarted());
        // Back finishes the screen and opens HomeActivity.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        Intent home = TestSupport.lastStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // No splash ran in this process, so it left no loading dialog.
        SplashActivity.loadingDialog = null;
        TestSupport.installPicasso();
        // Home, opened from the intent EndActivity started and with Picasso's provider in place,
        // must come up shown.
        assertTrue(Robolectric.buildActivity(HomeActivity.class, home).setup().get().getWindow().getDecorView().isShown());
    }
}
