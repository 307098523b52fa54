package com.obvinia.hxz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.GroupApiServer;

/** Shared test plumbing: the group API stand-in on loopback and waiting for async-http's main-looper callbacks. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts a fresh stand-in (fresh seed data) and points HttpUtils at it. */
    public static GroupApiServer startServer() throws Exception {
        GroupApiServer server = GroupApiServer.start(0);
        // Set before any request is built, so every call goes to this server's loopback port.
        System.setProperty("hxz.server", server.baseUrl());
        return server;
    }

    /** Reads a reply of the stand-in directly, to compare the screen with the data it holds. */
    public static JsonObject fetch(GroupApiServer server, String path) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + path).openStream(),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Idles the paused main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // The limit is wall-clock time, because replies arrive from other threads. The sleep gives
        // them time to post to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // This runs what is due on the paused main looper. The condition is checked after each
            // pass, so one pass suffices when it already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
