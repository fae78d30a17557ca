package creative.tech.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.squareup.picasso.PicassoProvider;

import creative.tech.messenger.aaaaaa.activities.SplashActivity;
import creative.tech.messenger.adserver.AdServer;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.msngr.activities.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /** Robolectric installs no content provider of the manifest; Picasso needs its own. */
    public static void installPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** HomeActivity as the splash's start button opens it, with the loading dialog up. */
    public static ActivityController<HomeActivity> startHome() {
        installPicasso();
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

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
