package ru.gallarex.discount;

import android.content.Context;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ru.gallarex.discount.model.api.ApiModule;
import ru.gallarex.discount.presenter.SignInPresenter;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.AcAuthentication;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the backend stand-in on 127.0.0.1 with the app's addresses pointed at it, a wait that runs the main
 * looper while the app's requests come back, and a sign-in through the app's own presenter and login screen.
 */
public class Backend extends ExternalResource {

    public StubServer server;
    public String url;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        url = "http://127.0.0.1:" + server.port();
        ApiModule.baseUrl = url;
        Api.baseUrl = url;
        Api.apiBaseUrl = url;
    }

    @Override
    protected void after() {
        server.stop();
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
