package com.fentevo.worldex;

import android.os.Looper;

import com.fentevo.worldex.stub.CourierServer;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

    public interface Change {
        void apply(JSONObject data) throws Exception;
    }

    /** Reloads the server's state from a copy of its data file with that change (the next fresh() undoes it). */
    public static void changed(Change change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/courier-data.json")), StandardCharsets.UTF_8));
        change.apply(data);
        Path copy = Files.createTempFile("courier-data", ".json");
        Files.write(copy, data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("worldex.stubData", copy.toString());
        try {
            server.reset();
        } finally {
            System.clearProperty("worldex.stubData");
            Files.delete(copy);
        }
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
