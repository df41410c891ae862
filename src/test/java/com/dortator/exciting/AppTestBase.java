package com.dortator.exciting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrania.platyFramework.ptyUncaughException;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;

/** Starts the app against the server stand-in and waits for the app's own threads and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MyApplication app;
    protected ApiServer server;
    protected final List<Throwable> uncaught = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class); // the host installs the manifest's provider
        server = ApiServer.start();
        server.setEncodeKey(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("platyEncodeKey"));
        app.setApiUrl(server.url());
        app.api.setApiUrl(server.url());
        ptyUncaughException.uncaugherUrl = server.url() + "/app/crash/";
        // The app's handler ends the JVM; a test records the exception and fails instead.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
        assertTrue("uncaught: " + uncaught, uncaught.isEmpty());
    }

    /** True while a thread other than this one runs the app's code (ptyApi's threads, AsyncTasks). */
    protected static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement s : e.getValue()) {
                if (s.getClassName().startsWith("com.jalrania") || s.getClassName().startsWith("com.dortator")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the app's threads are done and nothing is left to run now. */
    protected void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = appThreadsBusy() ? 0 : quiet + 1;
            try { Thread.sleep(15); } catch (InterruptedException ignored) { }
        }
    }

    /** Lets time pass on the main looper (delayed posts run), settling the app's threads as it goes. */
    protected void advance(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** The texts that a screen shows, in layout order. */
    public static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Runs IntroActivity (after a saved login when userId is given) until it opens its next screen; returns that intent. */
    protected android.content.Intent launch(String userId, String password, android.content.Intent intro) {
        if (userId != null) {
            app.appConfig.set("userId", userId);
            app.appConfig.set("userPassword", password);
        }
        Activity a = Robolectric.buildActivity(com.jalrania.dortatorFramework.IntroActivity.class, intro).setup().get();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the screen that an intent names and waits for its answers. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(android.content.Intent i) throws Exception {
        android.webkit.CookieSyncManager.createInstance(app); // a host WebView allows getInstance(); Robolectric needs this first
        T a = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        settle();
        return a;
    }

    /** Lets time pass until cond holds (pictures load on their own threads); false after 10 s. */
    protected boolean await(java.util.function.BooleanSupplier cond) {
        for (int n = 0; n < 100 && !cond.getAsBoolean(); n++) advance(100);
        return cond.getAsBoolean();
    }

    /** The texts that a view and its children show, in layout order. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }
}
