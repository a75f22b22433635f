package com.velrotor.reader;

import android.os.Looper;

import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.User;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the content server stand-in, and process-wide state of the app that
 * outlives one test's application.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the content server with its data file's configuration and gives the app a fresh
     * database and configuration and no stored user.
     */
    public static ContentServer setUp() throws Exception {
        Field database = DatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        AppConfig.resetInstance();
        // the user's preferences are opened once a process
        User.clearCredentials();
        ContentServer server = ContentServer.start();
        server.publish(null, null);
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.call());
    }
}
