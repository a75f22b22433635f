package com.velrotor.reader.utilities;

import android.preference.PreferenceManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.storage.InternalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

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

        assertTrue(AppConfig.updateConfigFromServer());
        assertTrue(lastSettingsRequest().contains("configuration=default"));
        assertTrue(lastSettingsRequest().contains("version=4.2&"));
        assertEquals("cfg-7", ReaderPreferenceUtilities.getString("configuration", null));
        assertTrue(AppConfig.getConfig().getSettings().has("rss_url"));
        // a setting with a resource's name replaces the bundled value
        assertEquals("http://127.0.0.1:8642/rss", Application.getAppResources().getString(R.string.rss_url));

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
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit().putBoolean("build_config_mode", true).commit();
        AppConfig.resetInstance();
        assertFalse(AppConfig.getConfig().getSettings().has("rss_url"));

        ReaderPreferenceUtilities.putString("configuration", "old");
        assertFalse(AppConfig.updateConfigFromServer());
        assertEquals("old", ReaderPreferenceUtilities.getString("configuration", null));
    }

    @Test
    public void testModeSendsTheTestVersion() {
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit().putBoolean("test_mode", true).commit();
        assertTrue(AppConfig.updateConfigFromServer());
        assertTrue(lastSettingsRequest().contains("version=4.2-test&configuration=&"));
        assertEquals("cfg-test", ReaderPreferenceUtilities.getString("configuration", null));
        assertTrue(new InternalStorage().getFile(Application.getAppContext().getString(R.string.app_config_file)).length() > 0);
    }
}
