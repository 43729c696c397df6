/*
 * Base class for Robolectric tests that drive the app through its screens as a user would. Before
 * each test it creates a backend by reflection and points the JVM's HTTP proxy at its port, so the
 * app's requests reach it. It also copies System.out into a buffer and counts Volley requests
 * between queued and finished. settle spins the main looper until that count drops to zero, and
 * follow, launch and signIn chain activities through it. The remaining helpers type, click and
 * read texts, snackbars, dialogs and the last OTP printed.
 */
package brabevik.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brabevik.recharge.app.BrabevikApplication;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.ui.SplashScreen;

/**
 * Runs the app under Robolectric against a fresh backend stand-in (stubs/RechargeBackend.java)
 * that the app reaches through the JVM's proxy settings, as a user would: from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Held as Object and called by reflection because the backend class is loaded by name from the
     * default package, which a named package cannot import.
     */
    private Object backend;
    /**
     * Number of requests queued but not yet finished; zero means nothing is in flight.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Collects everything printed during the test, so lastOtp can search the backend's console
     * output.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream originalOut;

    @Before
    public void startBackend() throws Exception {
        originalOut = System.out;
        // The tee keeps output visible on the real console while the buffer records it; autoflush
        // writes each println through at once.
        System.setOut(new PrintStream(new TeeStream(originalOut, console), true));
        // Built with 0, then asked for port(), so the listening port is read back rather than
        // fixed.
        backend = Class.forName("RechargeBackend").getConstructor(int.class).newInstance(0);
        int port = (int) backend.getClass().getMethod("port").invoke(backend);
        // HttpURLConnection honours these properties, so requests to the app's host name go to the
        // local backend.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // getRequestQueue is not public, so it is opened by reflection to attach the event
        // listener.
        java.lang.reflect.Method queue = BrabevikApplication.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.invoke(BrabevikApplication.getInstance())).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    @After
    public void stopBackend() throws Exception {
        // Restores stdout before stopping the backend, so the stop does not write into the
        // captured stream.
        System.setOut(originalOut);
        backend.getClass().getMethod("stop").invoke(backend);
    }

    /** Runs the main looper until every request sent has been answered and handled. */
    protected void settle() {
        // 15-second deadline for all outstanding requests.
        long end = System.currentTimeMillis() + 15000;
        do {
            // Runs the queued main-thread tasks, including the Volley deliveries that call the
            // app's listeners.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling so callbacks have run; a callback that sends a new request
            // raises the count and the loop keeps going.
            if (pending.get() == 0) return;
            try {
                // Short pause so Volley's network threads can make progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no answer from the backend");
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so a second call moves on to the next one or
        // null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, next != null);
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        // setup drives create, start and resume, then settle answers the requests the new screen
        // sent on start.
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return activity;
    }

    /** Launches the app and lets the splash screen pass; answers the screen it opens. */
    protected <T extends Activity> T launch() throws ClassNotFoundException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the clock 5 seconds, past the splash screen's delay, so it starts its next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return follow(splash);
    }

    /** Signs in from the launcher, chooses the PIN 1234 and reaches home. */
    protected HomeRecharge signIn(String username, String password) throws ClassNotFoundException {
        Activity signIn = launch();
        type(signIn, R.id.txtUserName, username);
        type(signIn, R.id.txtPassword, password);
        click(signIn, R.id.btnSignIn);
        Activity pin = follow(signIn);
        type(pin, R.id.txtPin, "1234");
        type(pin, R.id.txtConfirmPin, "1234");
        click(pin, R.id.btnSubmit);
        return follow(pin);
    }

    /** Taps the home tile at the given position and answers the screen it shows. */
    protected View openTile(HomeRecharge home, int position) {
        GridView grid = home.findViewById(R.id.gridview);
        // performItemClick needs a view, so one is built from the grid's adapter for that
        // position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        // Clicks are resolved from the content view, so the id is searched within the activity's
        // layout.
        click(activity.findViewById(android.R.id.content), id);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text the user sees below the given view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected String snackbar(Activity activity) {
        // Returns null when no snackbar is showing.
        TextView snackbar = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    /** The message of the dialog shown last. */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The last OTP that the backend sent, as its console shows it. */
    protected String lastOtp() {
        // The last match wins, e.g. "OTP 1111 … OTP 2222" gives "2222"; null if none was printed.
        Matcher matcher = Pattern.compile("OTP (\\d+)").matcher(console.toString());
        String otp = null;
        while (matcher.find()) otp = matcher.group(1);
        return otp;
    }

    /**
     * Only the single-byte write is overridden, so array writes go through OutputStream's default,
     * which calls it once per byte.
     */
    private static class TeeStream extends OutputStream {
        private final OutputStream first, second;

        TeeStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            first.write(b);
            second.write(b);
        }
    }
}
