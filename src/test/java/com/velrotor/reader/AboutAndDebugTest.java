/*
 * Robolectric tests of the about screen and the debug settings screen, run against a stub content
 * server started in setUp. They check the ids and version shown, a swipe gesture that reveals
 * debug information and a triple tap that shares the log file, then the debug settings: adding
 * typed configuration values, reloading the configuration, sending a test push and listing stored
 * purchases.
 */
package com.velrotor.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.User;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndDebugTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    /**
     * Sends a down at the start point, one move at the midpoint halfway through the duration, and
     * an up at the end point, all to the same view.
     */
    private static void touch(View view, float x1, float y1, float x2, float y2, long duration) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + duration / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + duration, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void aboutShowsTheIdsAndRevealsDebugInfoAndSendsLogs() throws Exception {
        User.saveCredentials("reader@example.com", "pass-word-7");
        VersionActivity about = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertEquals("com.velrotor.reader", ((TextView) about.findViewById(R.id.app_id)).getText().toString());
        assertEquals("Velrotor Reader version 42 (v2.17.03-1-gf1aa488)", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // the device's id is made at the app's first start
        String id = ((TextView) about.findViewById(R.id.device_id)).getText().toString();
        // 36 is the length of a random UUID's string form, which UDID.generate returns, and the
        // same value must be stored under the preference key.
        assertEquals(36, id.length());
        assertEquals(id, ReaderPreferenceUtilities.getString("preference_unique_id", null));
        assertEquals(View.GONE, about.findViewById(R.id.content).getVisibility());

        View overlay = about.findViewById(R.id.internal_overlay);
        // Up, up, down, down, left, right, left, right: each row is a unit direction scaled to a
        // 150 pixel swipe from (200, 300); after the whole sequence the hidden content must be
        // visible.
        float[][] swipes = {{0, -1}, {0, -1}, {0, 1}, {0, 1}, {-1, 0}, {1, 0}, {-1, 0}, {1, 0}};
        for (float[] swipe : swipes) {
            touch(overlay, 200, 300, 200 + swipe[0] * 150, 300 + swipe[1] * 150, 40);
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.content).getVisibility());
        String listing = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadData().data;
        // The debug listing is read from the HTML last loaded into the web view.
        assertTrue(listing, listing.contains("Adtech SDK integration") && listing.contains("/kiosk?titles="));
        assertFalse(listing.contains("Cxense"));
        // the authenticate URL shown and sent by email holds no password
        assertTrue(listing, listing.contains("email=reader") && !listing.contains("pass-word-7"));

        // with the debug information shown, the app's log lines go to the log file
        Robolectric.buildActivity(KioskActivity.class).setup();
        // Starting the kiosk makes the app write log lines; waitFor polls until the file in the
        // external files folder contains the stub server's kiosk URL.
        File log = new File(about.getExternalFilesDir(null), "current.log");
        TestSupport.waitFor(() -> log.exists() && FileUtils.readFileToString(log, "UTF-8").contains("Available: http://127.0.0.1:8642/kiosk?"));
        // Three separate taps at one point; idling past the double-tap timeout after each keeps
        // any two from counting as a double tap.
        for (int i = 0; i < 3; i++) {
            touch(overlay, 100, 100, 100, 100, 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        }
        // The taps must open a chooser wrapping a send intent whose first stream is the log file,
        // exposed through the app's file provider.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<?> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.velrotor.reader.fileprovider/logs/current.log", files.get(0).toString());
    }

    @Test
    public void aboutOpensRevealedByIntent() {
        // Starting with the debug extra set must show the content without any gesture.
        Intent intent = new Intent(Application.getAppContext(), VersionActivity.class).putExtra(VersionActivity.Companion.getDebugShowInfoKey(), true);
        VersionActivity about = Robolectric.buildActivity(VersionActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.content).getVisibility());
    }

    /**
     * Starts the debug settings screen and returns the preference fragment placed in its
     * container.
     */
    private static PreferenceFragment settings() {
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Calls the click listener directly, so a preference without one fails here with a
        // NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static void addSetting(PreferenceFragment fragment, String key, String value) {
        click(fragment, "add_setting");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.add_setting_key)).setText(key);
        ((EditText) dialog.findViewById(R.id.add_setting_value)).setText(value);
        // Confirms the dialog and runs the main looper's queued work so the value is saved before
        // the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugSettingsDefaultsAndAddedSettings() throws Exception {
        PreferenceFragment fragment = settings();
        assertEquals("http://127.0.0.1:8642/rss", ((EditTextPreference) fragment.findPreference("rss_url")).getText());

        // A last-downloaded marker is planted so the test can show that changing rss_url clears
        // it.
        ReaderPreferenceUtilities.putString("com.velrotor.reader.full_rss_xml_last_downloaded_key" + FullRSS.getKeySuffix(), "1");
        addSetting(fragment, "rss_url", "http://127.0.0.1:8642/rss?feed=2");
        JSONObject settings = AppConfig.getConfig().getSettings();
        assertEquals("http://127.0.0.1:8642/rss?feed=2", settings.getString("rss_url"));
        assertEquals(null, ReaderPreferenceUtilities.getString("com.velrotor.reader.full_rss_xml_last_downloaded_key" + FullRSS.getKeySuffix(), null));

        // typed by value; an empty key or value saves nothing
        addSetting(fragment, "flag", "true");
        addSetting(fragment, "count", "12");
        addSetting(fragment, "name", "12a");
        addSetting(fragment, "", "x");
        addSetting(fragment, "empty", "");
        assertEquals(Boolean.TRUE, settings.get("flag"));
        assertEquals(12, settings.get("count"));
        assertEquals("12a", settings.get("name"));
        assertFalse(settings.has("empty"));

        // the key field offers the configuration's keys and the bool resources' names
        click(fragment, "add_setting");
        // Collects every suggestion offered by the key field's adapter.
        AutoCompleteTextView keys = (AutoCompleteTextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.add_setting_key);
        ArrayList<String> offered = new ArrayList<>();
        for (int i = 0; i < keys.getAdapter().getCount(); i++) {
            offered.add((String) keys.getAdapter().getItem(i));
        }
        assertTrue(offered.contains("is_tablet") && offered.contains("titles") && offered.contains("flag"));
    }

    @Test
    public void reloadPushAndDeletePurchases() throws Exception {
        // A fixed device id is stored before the server is contacted.
        ReaderPreferenceUtilities.putString("preference_unique_id", "test-device");
        PreferenceFragment fragment = settings();
        click(fragment, "reload_configuration");
        // Reloading runs in the background; the toast marks its end, after which the configuration
        // value is stored under its key.
        TestSupport.waitFor(() -> "Configuration reloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cfg-7", ReaderPreferenceUtilities.getString("configuration", null));

        click(fragment, "send_plain_text_push");
        // Advances the main looper 600 ms so delayed work from the click can run, then waits for
        // the stub server to receive the push request carrying the app id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitFor(() -> server.requests.toString().contains("/push/test#vl_app_id=com.velrotor.reader"));

        click(fragment, "delete_purchase");
        // The purchase dialog opens asynchronously; its message lists the counts of the three
        // purchase records.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Purchase history:2\nPurchase item: 1\nPurchase log: 3", message.getText().toString());
    }
}
