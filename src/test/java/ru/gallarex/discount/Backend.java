package ru.gallarex.discount;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.gallarex.discount.model.api.ApiModule;
import ru.gallarex.discount.presenter.SignInPresenter;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.AcAuthentication;
import ru.gallarex.discount.view.activity.AcDiscountNear;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the backend stand-in on 127.0.0.1 with the app's addresses pointed at it, a wait that runs the main
 * looper while the app's requests come back, a sign-in through the app's own presenter and login screen, what the
 * stand-in prints on its console, and reads and writes of its data outside the app.
 */
public class Backend extends ExternalResource {

    public StubServer server;
    public String url;

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Override
    protected void before() throws Throwable {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }

            @Override
            public void write(byte[] buf, int off, int len) {
                stdout.write(buf, off, len);
                synchronized (console) {
                    console.write(buf, off, len);
                }
            }
        }, true));
        server = StubServer.start(0);
        url = "http://127.0.0.1:" + server.port();
        ApiModule.baseUrl = url;
        Api.baseUrl = url;
        Api.apiBaseUrl = url;
        AcDiscountNear.directionsBaseUrl = url;
    }

    @Override
    protected void after() {
        server.stop();
        System.setOut(stdout);
        // A request still running on a background thread would read the preferences from this test's application
        // after they are dropped below, and the next test would start with them; so its end is awaited first.
        long end = System.currentTimeMillis() + 5000;
        while (busyInBackground() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The app keeps its preferences and its notification helper in static fields; the next test has a new
        // application, so they are dropped here and made again from it.
        try {
            for (Class<?> owner : new Class<?>[]{PrefsHelper.class, NotificationHelper.class}) {
                Field field = owner.getDeclaredField(owner == PrefsHelper.class ? "prefs" : "instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean busyInBackground() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("ru.gallarex.")
                            || frame.getClassName().startsWith("com.squareup.okhttp.") || frame.getClassName().startsWith("retrofit.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** What the stand-in has printed since the test began: a line per request, the SMS it would send, ... */
    public String log() {
        synchronized (console) {
            return console.toString();
        }
    }

    /** Reads the stand-in's JSON at path as the signed-in user, outside the app. */
    public JsonObject get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
            c.setRequestProperty("Authorization", "bearer " + PrefsHelper.getString2(context(), "AUTH_TOKEN"));
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Prepares data on the stand-in as the signed-in user, outside the app; it must answer 200. */
    public void post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "bearer " + PrefsHelper.getString2(context(), "AUTH_TOKEN"));
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Every view of the type in the tree under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs in as the login screen does (its presenter, its callback that stores the session). */
    public static void signIn(String phone, String password) {
        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class).create().get();
        SignInPresenter presenter = new SignInPresenter();
        presenter.attachView(screen);
        presenter.signIn(phone, password);
        await(() -> PrefsHelper.getString2(context(), "AUTH_TOKEN") != null);
    }
}
