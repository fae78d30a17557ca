/*
 * Checks the splash and exit lists end to end against a local ad server. It covers what each
 * screen shows and what it stores in prefs and AppConfig. It also covers how the offline path uses
 * cached replies and reloads when connectivity returns. Finally it checks which result
 * AppListLoader reports for rejected, incomplete, empty and failed replies. Each test starts with
 * a server for the sample reply, and load swaps in a server for a given reply.
 */
package creative.tech.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import creative.tech.messenger.aaaaaa.activities.ExitActivity;
import creative.tech.messenger.aaaaaa.activities.SplashActivity;
import creative.tech.messenger.adserver.AdServer;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.ads.parser.AppItem;
import creative.tech.messenger.ads.parser.AppListLoader;
import creative.tech.messenger.msngr.activities.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The splash and exit lists from the ad-server stand-in, the cache, and the loader's rules. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionListsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.adServer(new File(TestSupport.SAMPLE, "ads.json"));
        TestSupport.installPicasso();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LinearLayout list(Activity activity) {
        // Both screens put their rows under this id, since ExitActivity uses the splash layout.
        return activity.findViewById(R.id.splash_apps);
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Null leaves no active network; a connected Wi-Fi info makes the network available again.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void splashListThenExitListAfterHomeFinishes() throws Exception {
        // Cleared first, so the check below proves this load set the privacy link from the reply.
        AppConfig.privacyLink = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitUntil(() -> list(splash).getChildCount() == 2);
        assertEquals("Photo Frames", ((TextView) list(splash).getChildAt(0)).getText().toString());
        assertEquals(2, AppConfig.splashApps.size());
        assertTrue(AppConfig.getStringPref(splash, "splash_json").contains("Daily Notes"));
        assertEquals(server.base() + "/privacy", AppConfig.privacyLink);
        assertEquals(server.base() + "/more-apps", AppConfig.acLink);
        // The second row opens its app's store link.
        list(splash).getChildAt(1).performClick();
        assertEquals("market://details?id=example.daily.notes", TestSupport.lastStarted().getDataString());

        splash.findViewById(R.id.splash_start).performClick();
        // toHome is kept so Home's result can be delivered back to the splash screen as if Home
        // had been started from it.
        Intent toHome = shadowOf(splash).getNextStartedActivityForResult().intent;
        HomeActivity home = TestSupport.startHome().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Home's back press finished it with its result code; handing that code to the splash
        // screen must move it on to the exit screen.
        shadowOf(splash).receiveResult(toHome, shadowOf(home).getResultCode(), null);
        assertTrue(splash.isFinishing());
        Intent toExit = TestSupport.nextStarted(splash);
        assertEquals(ExitActivity.class.getName(), toExit.getComponent().getClassName());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        TestSupport.waitUntil(() -> list(exit).getChildCount() == 2);
        assertEquals(2, AppConfig.exitApps.size());
        assertTrue(AppConfig.getStringPref(exit, "exit_json").contains("Photo Frames"));
        exit.findViewById(R.id.splash_start).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void offlineListsComeFromCacheAndNetworkBackLoadsAgain() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        String reply = new String(Files.readAllBytes(new File(TestSupport.SAMPLE, "ads.json").toPath()), StandardCharsets.UTF_8);
        // The cached exit reply renames its first app, so "Cached App" can only come from the
        // cache, and a later "Photo Frames" only from the server.
        AppConfig.setStringPref(context, "exit_json", reply.replace("Photo Frames", "Cached App"));
        // An unusable splash cache makes the offline splash screen show no rows.
        AppConfig.setStringPref(context, "splash_json", "");
        setNetwork(false);

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // No wait is needed: offline, the rows are filled during onCreate.
        assertEquals("Cached App", ((TextView) list(exit).getChildAt(0)).getText().toString());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(0, list(splash).getChildCount());

        setNetwork(true);
        // One broadcast reaches both screens' receivers. Each screen was offline, so each loads
        // again from the server, and showApps replaces the cached row.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> list(splash).getChildCount() == 2
                && "Photo Frames".equals(((TextView) list(exit).getChildAt(0)).getText().toString()));
    }

    /** Records what AppListLoader reports, the way the screens receive it. */
    static class Recorder extends ContextWrapper implements AppListLoader.AppListCallback {
        /**
         * Counts callbacks so load can wait for the answer; apps and isExit keep the values of the
         * latest one.
         */
        int calls;
        ArrayList<AppItem> apps;
        boolean isExit;

        Recorder() {
            // Wrapping the application gives the loader a Context as well as the callback.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onAppsLoaded(ArrayList<AppItem> appList, boolean isExit) {
            calls++;
            apps = appList;
            this.isExit = isExit;
        }
    }

    private Recorder load(String json, boolean isExit) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The running server is replaced so the next request gets this reply.
        server.stop();
        server = TestSupport.adServer(file);
        Recorder recorder = new Recorder();
        new AppListLoader().loadApps(recorder, "02:00:00:00:00:00", isExit);
        TestSupport.waitUntil(() -> recorder.calls == 1);
        return recorder;
    }

    @Test
    public void loaderRules() throws Exception {
        AppConfig.privacyLink = "kept-privacy";
        AppConfig.acLink = "kept-ac";
        // A reply with status false yields null and leaves the privacy and AC links untouched.
        Recorder statusFalse = load("{\"status\":false,\"privacy_link\":\"p\",\"ac_link\":\"a\",\"data\":[]}", false);
        assertNull(statusFalse.apps);
        assertEquals("kept-privacy", AppConfig.privacyLink);
        assertEquals("kept-ac", AppConfig.acLink);

        // The second entry lacks icon_link, and the whole list is rejected as null instead of
        // being cut to the first entry; isExit is still passed back.
        Recorder missingKey = load("{\"status\":true,\"privacy_link\":\"p\",\"ac_link\":\"a\",\"data\":["
                + "{\"application_name\":\"A\",\"application_link\":\"l\",\"icon_link\":\"i\"},"
                + "{\"application_name\":\"B\",\"application_link\":\"l\"}]}", true);
        assertNull(missingKey.apps);
        assertTrue(missingKey.isExit);

        // Status true with no entries gives an empty list, not null.
        Recorder empty = load("{\"status\":true,\"privacy_link\":\"p\",\"ac_link\":\"a\",\"data\":[]}", false);
        assertEquals(0, empty.apps.size());

        // With no server the request fails. The callback still comes, with null and the request's
        // isExit value, in both the exit and the splash case.
        server.stop();
        Recorder error = new Recorder();
        new AppListLoader().loadApps(error, "02:00:00:00:00:00", true);
        TestSupport.waitUntil(() -> error.calls == 1);
        assertNull(error.apps);
        assertTrue(error.isExit);
        Recorder errorSplash = new Recorder();
        new AppListLoader().loadApps(errorSplash, "02:00:00:00:00:00", false);
        TestSupport.waitUntil(() -> errorSplash.calls == 1);
        assertFalse(errorSplash.isExit);
    }
}
