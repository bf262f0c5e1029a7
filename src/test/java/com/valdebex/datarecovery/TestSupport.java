package com.valdebex.datarecovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.entity.Userentity;
import com.valdebex.datarecovery.util.SharedUtil;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the tests share: the stubs server on the port of the setting, waiting, logging in. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stubs server at the port of the setting api_base_url, unless it already runs. */
    public static void startServer() throws IOException {
        if (server == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
            try {
                server = StubServer.start(Uri.parse(url).getPort());
            } catch (BindException alreadyRunning) {
                // the server of the README command, or of another test class loader, answers
            }
        }
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Logs a phone number in at the server, as LoginActivity does, and stores the user. */
    public static String login(String phone) throws IOException {
        startServer();
        Userentity user = ApiRetrofit.getInstance().getApiService()
                .login(phone, RuntimeEnvironment.getApplication().getString(R.string.joinType)).toBlocking().first();
        SharedUtil.putString("userID", user.getInfo().getUserID());
        SharedUtil.putString("phonenumber", phone);
        return user.getInfo().getUserID();
    }

    /** The activity the given one started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
