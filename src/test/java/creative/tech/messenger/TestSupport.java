package creative.tech.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.squareup.picasso.PicassoProvider;

import creative.tech.messenger.aaaaaa.activities.SplashActivity;
import creative.tech.messenger.adserver.AdServer;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.msngr.activities.HomeActivity;
import creative.tech.messenger.msngr.entity.InstalledAppRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the main looper's clock, the ad-server stand-in, screenshots. */
public final class TestSupport {
    public static final File SAMPLE = new File("stubs/adserver/sample");

    private TestSupport() {
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the clock on in small steps while real threads (Volley, Glide, AsyncTask) work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Starts the ad-server stand-in and points the app's settings at it. */
    public static AdServer adServer(File json) throws IOException {
        AdServer server = new AdServer(json, SAMPLE);
        AppConfig.baseUrl = server.serviceUrl();
        AppConfig.imagesUrl = server.imagesUrl();
        return server;
    }

    /**
     * Installs a package with a launcher activity, and drops the installed-app list that
     * InstalledAppRegistry keeps for the whole process, so that the next screen reads it anew.
     */
    public static void installApp(String packageName, String label) throws Exception {
        installApp(packageName, label, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    }

    /** Installs a package whose one activity takes the given action, category and data scheme. */
    public static void installApp(String packageName, String label, String action, String category, String scheme)
            throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        forgetInstalledApps();
    }

    public static void forgetInstalledApps() throws Exception {
        Field instance = InstalledAppRegistry.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Robolectric installs no content provider of the manifest; Picasso needs its own. */
    public static void installPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** HomeActivity as the splash's start button opens it, with the loading dialog up. */
    public static ActivityController<HomeActivity> startHome() throws Exception {
        installPicasso();
        forgetInstalledApps();
        SplashActivity.loadingDialog = new Dialog(RuntimeEnvironment.getApplication());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(400);
        return home;
    }

    public static void screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The last activity started since the last call, null when none was. Robolectric hands the
     * started activities back newest first; the older ones are dropped.
     */
    public static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return last;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static int shownResource(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
