package com.fentevo.worldex;

import android.os.Looper;

import com.fentevo.worldex.stub.CourierServer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server every test shares, started before the app's ApplicationUrls is first read
 * (its base URL is read once per Robolectric sandbox), and reset for each test.
 */
public final class TestServer {

    private static CourierServer server;

    private TestServer() {
    }

    public static synchronized CourierServer fresh() {
        if (server == null) {
            server = CourierServer.start(0);
            System.setProperty("worldex.baseUrl", server.baseUrl());
        }
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (server answers arrive on Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
