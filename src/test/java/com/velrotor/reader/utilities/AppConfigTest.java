/*
 * Tests the app configuration. AppConfig starts from a bundled asset. updateConfigFromServer asks
 * the test server's /app/settings with the app version and the stored configuration id, and
 * returns true only when new settings come back. New settings are saved to a file that a reset
 * instance reads again, their id is stored in preferences, and a setting named like a string
 * resource replaces that resource's value. Build-config mode keeps the asset and ignores updates,
 * and test mode sends a marked version. Further tests check that a published configuration shapes
 * the kiosk at launch and that a later onCreate schedules the automatic download, and that
 * rotation reaches Screen.
 */
package com.velrotor.reader.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.receivers.AutoDownloadReceiver;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.storage.InternalStorage;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * The test content server from TestSupport.setUp; its requests list holds each request path
     * with its query string.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    /**
     * Scans from the newest request back for the last /app/settings call, holding the list's lock
     * so appends made under that lock can't race the scan. It returns an empty string when there
     * is none, so the contains checks fail instead of throwing.
     */
    private String lastSettingsRequest() {
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (server.requests.get(i).startsWith("/app/settings")) {
                    return server.requests.get(i);
                }
            }
        }
        return "";
    }

    @Test
    public void updatesFromServerSavesAndReloads() {
        // the bundled asset before any update
        assertEquals("[\"morning\",\"weekend\"]", AppConfig.getConfig().getSettings().optJSONArray("titles").toString());
        assertFalse(AppConfig.getConfig().getSettings().has("rss_url"));

        // No id is stored yet, so the first request sends configuration=default and the reply is
        // new settings.
        assertTrue(AppConfig.updateConfigFromServer());
        assertTrue(lastSettingsRequest().contains("configuration=default"));
        // The trailing & makes the check fail for a longer version such as 4.2-test.
        assertTrue(lastSettingsRequest().contains("version=4.2&"));
        assertEquals("cfg-7", ReaderPreferenceUtilities.getString("configuration", null));
        assertTrue(AppConfig.getConfig().getSettings().has("rss_url"));
        // a setting with a resource's name replaces the bundled value
        assertEquals("http://127.0.0.1:8642/rss?feed=news", Application.getAppResources().getString(R.string.rss_url));

        // the saved file is what a new start reads
        AppConfig.resetInstance();
        assertTrue(AppConfig.getConfig().getSettings().has("rss_url"));

        // the server reports no change for the id now stored
        assertFalse(AppConfig.updateConfigFromServer());
        assertTrue(lastSettingsRequest().contains("configuration=cfg-7"));
    }

    @Test
    public void buildConfigModeKeepsTheAsset() {
        AppConfig.updateConfigFromServer();
        assertEquals("http://127.0.0.1:8642/rss?feed=news", Application.getAppResources().getString(R.string.rss_url));
        // commit writes the flag synchronously, so the reset right after already sees build-config
        // mode.
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit().putBoolean("build_config_mode", true).commit();
        AppConfig.resetInstance();
        // In build-config mode the saved server file is ignored and the bundled asset is loaded.
        assertFalse(AppConfig.getConfig().getSettings().has("rss_url"));
        // the resources drop the server's values with it
        assertEquals("http://127.0.0.1:8642/rss", Application.getAppResources().getString(R.string.rss_url));

        // In this mode an update returns false and leaves the stored id untouched.
        ReaderPreferenceUtilities.putString("configuration", "old");
        assertFalse(AppConfig.updateConfigFromServer());
        assertEquals("old", ReaderPreferenceUtilities.getString("configuration", null));
    }

    @Test
    public void testModeSendsTheTestVersion() {
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit().putBoolean("test_mode", true).commit();
        assertTrue(AppConfig.updateConfigFromServer());
        // Test mode adds -test to the version; this request also carries an empty configuration
        // value.
        assertTrue(lastSettingsRequest().contains("version=4.2-test&configuration=&"));
        assertEquals("cfg-test", ReaderPreferenceUtilities.getString("configuration", null));
        // A length above zero shows that the update wrote the configuration file to internal
        // storage.
        assertTrue(new InternalStorage().getFile(Application.getAppContext().getString(R.string.app_config_file)).length() > 0);
    }

    @Test
    public void theServersConfigurationDecidesTheKioskOfThatStart() throws Exception {
        // publish sets what the server returns for id cfg-9: one title, the title grid shown,
        // automatic download on and a single kiosk navigation entry.
        server.publish("cfg-9", new JSONObject("{\"settings\": {\"titles\": [\"weekend\"], \"show_title_grid\": true, \"auto_download_enable\": true},"
                + " \"navigation\": [{\"id\": \"kiosk\", \"type\": \"kiosk\"}]}"));
        // Starts whatever activity the launcher intent names, so the app's real entry point is
        // tested; the cast holds only if that start screen is a KioskActivity.
        Intent launch = Application.getAppContext().getPackageManager().getLaunchIntentForPackage(Application.getAppContext().getPackageName());
        KioskActivity kiosk = (KioskActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // waitFor polls until the kiosk reports it has loaded, so the tabs are read only after the
        // content arrived.
        TestSupport.waitFor(kiosk::isLoaded);
        TabLayout tabs = (TabLayout) kiosk.findViewById(R.id.kiosk_tabs);
        // Two tabs: the title grid turned on by show_title_grid and one tab for the single
        // published title.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Titles", tabs.getTabAt(0).getText().toString());
        assertEquals("Weekend 12.12.2026", tabs.getTabAt(1).getText().toString());
        // The launch itself fetched and stored cfg-9.
        assertEquals("cfg-9", ReaderPreferenceUtilities.getString("configuration", null));

        // the next start schedules the automatic download that the configuration turns on
        AlarmManager alarms = (AlarmManager) Application.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // The launch alone scheduled no alarm.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Calling onCreate again stands for the next start: it reads the saved configuration with
        // automatic download on and schedules an alarm whose pending intent targets
        // AutoDownloadReceiver.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AutoDownloadReceiver.class.getName(),
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theResourcesFollowARotation() {
        // The default qualifiers give a portrait screen, so Screen starts out not in landscape.
        ActivityController<KioskActivity> kiosk = Robolectric.buildActivity(KioskActivity.class).setup();
        assertFalse(Screen.isLandscape());
        // "+land" adds landscape to the current qualifiers, and configurationChange hands the new
        // configuration to the activity, after which Screen reports landscape.
        RuntimeEnvironment.setQualifiers("+land");
        kiosk.configurationChange();
        assertTrue(Screen.isLandscape());
    }
}
