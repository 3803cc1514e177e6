package com.renverex;

import android.content.Context;
import android.os.Looper;

import app.prefs.UserSessionStore;

import com.renverex.network.LoginResponse;
import com.renverex.network.RetrofitClient;

import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubs.BackendServer;

/** Starts the stand-in backend once per JVM on a free loopback port and points ApiConfig at it. */
public final class TestBackend {
    private static BackendServer server;
    private static final AtomicInteger nextMobile = new AtomicInteger((int) (System.nanoTime() % 100000));

    public static synchronized void start() {
        if (server == null) {
            server = BackendServer.start(0, Paths.get("stubs/data.json"));
            System.setProperty("renverex.api.url", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    /** A mobile number no test has used yet. */
    public static String newMobile() {
        return String.format("98%08d", nextMobile.incrementAndGet());
    }

    /** Registers a user through the app's own API client and stores its session as login does. */
    public static String loggedInUser(String name, String password) throws Exception {
        start();
        String mobile = newMobile();
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("mobile", mobile);
        body.put("password", password);
        body.put("firebase_token", "");
        LoginResponse reply = ((retrofit2.Response<LoginResponse>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> RetrofitClient.INSTANCE.getApiService().register(body, cont))).body();
        Context context = RuntimeEnvironment.getApplication();
        new UserSessionStore(context).saveUserSession(reply.getData().getUserId(), name, mobile, reply.getData().getBalance());
        return mobile;
    }

    /** Credits the wallet as a successful UPI deposit does (create_deposit.php). */
    public static void fund(String mobile, int amount) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("amount", String.valueOf(amount));
        body.put("utr", "T" + System.nanoTime());
        body.put("status", "success");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> RetrofitClient.INSTANCE.getApiService().createDeposit(body, cont));
    }

    /** Runs what was posted to the main looper until cond holds (network calls run on other threads), at most 10 s. */
    public static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** Moves the default zone so that the local time of day is about hour:00; the caller restores the zone. */
    public static void clockAt(int hour) {
        LocalTime utc = LocalTime.now(ZoneOffset.UTC);
        int minutes = Math.floorMod(hour * 60 - (utc.getHour() * 60 + utc.getMinute()), 1440);
        if (minutes > 720) {
            minutes -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
    }

    private TestBackend() {
    }
}
