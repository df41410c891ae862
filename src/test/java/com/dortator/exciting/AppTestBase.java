package com.dortator.exciting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrania.dortatorFramework.IntroActivity;
import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.dortatorFramework.MoreActivity;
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

    /** True while a thread other than this one runs the app's code (ptyApi's threads, AsyncTasks) or has just started. */
    protected static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            ThreadGroup g = e.getKey().getThreadGroup(); // a thread just started shows no frames yet; the native RenderThread (a daemon) never does
            if (e.getValue().length == 0 && g != null && !g.getName().equals("system") && !e.getKey().isDaemon()) return true;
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
    protected Intent launch(String userId, String password, Intent intro) {
        if (userId != null) {
            app.appConfig.set("userId", userId);
            app.appConfig.set("userPassword", password);
        }
        Activity a = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the app from IntroActivity (with intent i, or none) and returns the screen it opens next. */
    protected <T extends Activity> T launch(Intent i) {
        return open(launch(null, null, i));
    }

    /** Starts the app as userId (a new device guest when null), taps MainActivity's top right and returns the settings it opens. */
    protected MoreActivity openMore(String userId, String password) {
        MainActivity main = open(launch(userId, password, null));
        main.findViewById(R.id.layoutTopRight).performClick();
        return next(main);
    }

    /** Builds and shows the activity that a started last, once its answers are in. */
    protected <T extends Activity> T next(Activity a) {
        return open(shadowOf(a).getNextStartedActivity());
    }

    /** Starts the screen that an intent names and waits for its answers. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent i) {
        android.webkit.CookieSyncManager.createInstance(app); // a host WebView allows getInstance(); Robolectric needs this first
        try {
            T a = (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass until cond holds (pictures load on their own threads); false after 10 s. */
    protected boolean await(java.util.function.BooleanSupplier cond) {
        for (int n = 0; n < 100 && !cond.getAsBoolean(); n++) advance(100);
        return cond.getAsBoolean();
    }

    /** The texts that a dialog (or any view tree) shows, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** A finger pulls the list down; the spinner's animation ends as the host's drawing would end it, which starts the refresh. */
    protected void pull(android.support.v4.widget.SwipeRefreshLayout sw) {
        long t = android.os.SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) sw.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        sw.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(sw.isRefreshing());
        advance(300);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(sw.getChildAt(1), "onAnimationEnd"); // Robolectric draws no frames
        settle();
    }

    /** The host's media store: two internal ringtones "Tone 1" and "Tone 2"; every picture is the file at picture. */
    public static class HostMedia extends android.content.ContentProvider {
        public static String picture;

        @Override public boolean onCreate() { return true; }

        @Override public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            if (uri.getPath().contains("/images/")) c.addRow(new Object[]{picture});
            for (int i = 1; uri.getPath().startsWith("/internal/audio/") && i <= 2; i++) {
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) row[k] = cols[k].equals("_id") ? i : cols[k].startsWith("\"") ? uri.toString() : "Tone " + i;
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(android.net.Uri uri) { return null; }

        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }

        @Override public int delete(android.net.Uri uri, String sel, String[] args) { return 0; }

        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String sel, String[] args) { return 0; }
    }
}
