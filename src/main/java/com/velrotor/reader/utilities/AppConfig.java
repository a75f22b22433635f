/*
 * Keeps the app's configuration in a single instance created when the class loads. The instance
 * starts from a saved JSON file in internal storage, or from the bundled asset of the same name
 * when that file is absent, empty, unreadable or ignored in build config mode.
 * updateConfigFromServer fetches settings and, when the server reports a change, replaces the
 * config, invalidates the resources cache, saves the file and stores the returned configuration
 * id. resetInstance rebuilds the instance from disk.
 */
package com.velrotor.reader.utilities;

import android.content.res.Resources;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.config.Config;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.storage.InternalStorage;
import com.velrotor.reader.utilities.strings.Replace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private static final String tag = AppConfig.class.getSimpleName();

    /**
     * Created eagerly, so the file read in the constructor happens on whichever thread first
     * touches this class.
     */
    private static AppConfig instance = new AppConfig();

    /**
     * Replaced in place by updateConfigFromServer. resetInstance replaces the whole holder
     * instead.
     */
    private Config config;


    public static Config getConfig() {
        return instance.config;
    }


    /**
     * Loads the saved config file, or the bundled default config when there is none
     */
    private AppConfig() {

        // Uses the same string resource as the asset name in loadDefaultConfig, so the saved file
        // and the bundled default share one name.
        File configFile = new InternalStorage().getFile(Application.getAppContext().getString(R.string.app_config_file));

        // A zero-length file counts as missing. Build config mode always uses the bundled default,
        // even when a saved file exists.
        if (configFile.exists() && configFile.length() > 0
                && !DebugPrefsUtil.isBuildConfigMode()) {

            try {

                String jsonString = FileUtils.readFileToString(configFile, Charsets.UTF_8.name());
                config = new Config(new JSONObject(jsonString));

            } catch (Exception e) {
                L.error(tag, e.getMessage(), e);
                config = new Config(loadDefaultConfig());
            }

        } else {
            config = new Config(loadDefaultConfig());
        }
    }


    /**
     * Never returns null. If the asset cannot be opened or read, the text stays empty and the JSON
     * parse fails, so an empty object is returned. Config is then built from no settings.
     */
    private JSONObject loadDefaultConfig() {
        String jsonString = "";

        try {
            InputStream in = Application.getAppContext().getAssets().open(Application.getAppContext().getString(R.string.app_config_file));

            if (in != null) {

                try {
                    jsonString = IOUtils.toString(in, Charsets.UTF_8.name());
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (IOException e) {

            L.error(tag, e.getMessage(), e);
        }

        JSONObject json;

        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            L.error(tag, e.getMessage(), e);
            json = new JSONObject();
        }

        return json;
    }


    /**
     * Returns true if the configuration was changed
     */
    public static boolean updateConfigFromServer() {

        // With no connection, no request is made and the method returns false.
        if (NetworksUtility.isConnected()) {
            Response response = null;

            try {
                Resources resources = Application.getAppResources();
                String url;
                // Test mode removes "-debug" from the version name and appends "-test", so
                // "4.1-debug" becomes "4.1-test". It also fills the configuration placeholder with
                // nothing. Otherwise the stored configuration id is sent, falling back to the
                // resource default.
                if(DebugPrefsUtil.isTestMode()) {

                    url = URLHelper.fillPlaceholders(Replace.from(Application.getAppContext().getString(R.string.url_app_settings)))
                            .put("VERSION", Application.getVersionName().replaceAll("-debug", "")  + "-test")
                            .put("CONFIGURATION", "")
                            .format().toString();

                } else {
                    url = URLHelper.fillPlaceholders(Replace.from(Application.getAppContext().getString(R.string.url_app_settings)))
                            .put("CONFIGURATION", ReaderPreferenceUtilities.getString("configuration", Application.getAppContext().getString(R.string.configuration)))
                            .format().toString();
                }
                Request.Builder builder = new Request.Builder().url(url);
                // noCache makes OkHttp revalidate with the server instead of answering from its
                // response cache, so a stale cached reply cannot hide a change.
                builder.cacheControl(new CacheControl.Builder().noCache().build());
                response = URLHelper.executeRequest(builder.build());
                String reply = StreamHandling.readString(response.body().byteStream());
                JSONObject json = new JSONObject(reply);

                String configuration = json.optString("configuration");

                // All three conditions must hold. A successful reply with changed false returns
                // false without touching the config, and so does any reply in build config mode.
                if (json.optBoolean("success") && json.optBoolean("changed")
                        && !DebugPrefsUtil.isBuildConfigMode()) {
                    L.debug(tag, "Got new config version: " + configuration);
                    // The config is replaced before saveConfig runs, because saveConfig writes
                    // whatever instance.config holds.
                    instance.config = new Config(json.getJSONObject("settings"));

                    // Resource values cached from the old config are dropped, so later reads use
                    // the new settings.
                    if (resources instanceof VolatileResources) {
                        ((VolatileResources)resources).invalidate();
                    }

                    saveConfig();
                    // Stored only after a change is applied. The next non-test request sends this
                    // id as its configuration.
                    ReaderPreferenceUtilities.putString("configuration", configuration);

                    return true;
                }

            } catch (IOException | JSONException e) {

                L.error(tag, e.getMessage(), e);

            } finally {
                // Runs on every path, including the early return true and a caught exception.
                Utils.closeQuietly(response);
            }
        }

        return false;
    }


    /**
     * Writes the text of the current config to the file the constructor reads. A write failure is
     * only logged, so the old file stays in place.
     */
    public static void saveConfig() {

        File configFile = new InternalStorage().getFile(Application.getAppContext().getString(R.string.app_config_file));

        try {

            FileUtils.writeStringToFile(configFile, instance.config.toString(), Charsets.UTF_8.name());

        } catch (IOException e) {

            L.error(tag, e.getMessage(), e);
        }
    }


    /**
     * Re-runs the constructor, so the config comes from the saved file again, or from the bundled
     * default.
     */
    public static void resetInstance() {
        instance = new AppConfig();

        // As after a server update, resources read afterwards see the new config.
        Resources resources = Application.getAppResources();
        if (resources instanceof VolatileResources) {
            ((VolatileResources) resources).invalidate();
        }
    }

}
