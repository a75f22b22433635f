/*
 * Shows the app's name, version, package id and stored device id, and hides a debug panel that is
 * revealed by a swipe sequence on an overlay view. Touches on that overlay go to a
 * GestureDetector. Three confirmed single taps email the log files. Flings are recorded in
 * swipeDirections, and the right eight-swipe sequence calls revealDebugInfo. revealDebugInfo
 * builds an HTML page into debugInfoHtml, loads it into a WebView, and the button later emails
 * that same HTML. Whether the panel is shown is stored in the saved-instance bundle under
 * debugShowInfoKey, so it survives recreation.
 */
package com.velrotor.reader

import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.text.Html
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities
import com.velrotor.reader.fragments.dialogs.EasterEggDialog
import com.velrotor.reader.model.database.DatabaseHelper
import com.velrotor.reader.model.network.URLHelper
import com.velrotor.reader.providers.AdProviderFactory
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.utilities.ActivityUtility
import com.velrotor.reader.utilities.AdUtility
import com.velrotor.reader.utilities.DebugPrefsUtil
import com.velrotor.reader.utilities.L
import com.velrotor.reader.utilities.StringHelper
import com.velrotor.reader.utilities.User
import com.velrotor.reader.utilities.strings.Replace
import java.io.File
import java.util.Collections

class VersionActivity : BaseActivity() {
    private var debugInfoShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_version)

        val button = findViewById<Button>(R.id.button)
        // The button emails whatever debugInfoHtml holds at click time, which is only filled once
        // revealDebugInfo has run.
        button.setOnClickListener(SecretEmailOnClickListener())

        val appId = findViewById<TextView>(R.id.app_id)
        appId.text = packageName

        val applicationName = Application.getApplicationName()
        val versionCode = Application.getVersionCode()
        // The summary resource is formatted with three arguments in order: application name,
        // version code and a fixed version tag string.
        val versionSummary = resources.getString(R.string.preference_app_version_summary, applicationName, versionCode, "v2.17.03-1-gf1aa488")
        val versionTextView = findViewById<TextView>(R.id.version)
        versionTextView.text = versionSummary

        // Reads the stored unique id with a null default, so an unset id leaves the view without
        // text.
        val id = ReaderPreferenceUtilities.getString("preference_unique_id", null)
        val idView = findViewById<TextView>(R.id.device_id)
        idView.text = id

        val logoView = findViewById<ImageView>(R.id.velrotor_logo)
        logoView.setOnClickListener {
            // Show easter egg dialog.
            val ft = fragmentManager.beginTransaction()
            // Any dialog already shown under the same tag is removed in the same transaction, so
            // repeated logo taps keep only one instance.
            val prev: Fragment ? = fragmentManager.findFragmentByTag("dialog_velrotor")
            if (prev != null) {
                ft.remove(prev)
            }
            // Adding to the back stack lets Back pop this transaction and dismiss the dialog.
            ft.addToBackStack(null)

            // Create and show the dialog.
            EasterEggDialog().show(ft, "dialog_velrotor")
        }

        val overlayImageView = findViewById<View>(R.id.internal_overlay)
        // All gesture handling runs through this listener: taps count toward sending logs, and
        // flings feed the swipe history.
        overlayImageView.setOnTouchListener(gestureListener)

        // Must run before any revealDebugInfo call, because featuresText reads the list that this
        // fills.
        initFeatures()

        // Restore debug information
        debugInfoShown = ActivityUtility.getBoolean(intent, savedInstanceState, debugShowInfoKey, false)
        // The flag defaults to false. When it is true, the views are new after recreation, so the
        // panel and its HTML have to be rebuilt.
        if (debugInfoShown) {
            revealDebugInfo()
        }
        // Each new instance starts the tap count from zero.
        clickCount = 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save debug information
        outState.putBoolean(debugShowInfoKey, debugInfoShown)
    }

    /**
     * Sets the global debug flag and marks the panel as shown so onSaveInstanceState keeps it. It
     * then swaps the visible views, rebuilds debugInfoHtml and loads it into the WebView. It can
     * run more than once, and each run rebuilds the HTML from current values.
     */
    private fun revealDebugInfo() {
        DebugPrefsUtil.debugEnabled = true
        debugInfoShown = true

        findViewById<View>(R.id.content).visibility = View.VISIBLE
        findViewById<View>(R.id.internal_app_info).visibility = View.GONE

        var analyticsInfo = describeResource(R.string.google_analytics_property_id)
        val analyticsKey = DebugPrefsUtil.getAnalyticsKey()
        // Unless the key is "DEFAULT", the resource value is replaced by the override, under the
        // same heading built from the entry name. For example, google_analytics_property_id
        // becomes "google analytics property id" before StringHelper.capitalize.
        if ("DEFAULT" != analyticsKey) {
            L.debug(tag, "Using GA id ${analyticsKey}")
            val resourceName = resources.getResourceEntryName(R.string.google_analytics_property_id)
            val withSpaces = resourceName.replace("_".toRegex(), " ")
            analyticsInfo = String.format("<br/><b>%s:</b><br/>%s<br/>", StringHelper.capitalize(withSpaces), analyticsKey)
        }
        // The stored preference wins, and the configuration string resource is used only when none
        // is stored.
        val configuration = ReaderPreferenceUtilities.getString("configuration", Application.getAppContext().getString(R.string.configuration))
        val configuratorUrl = "https://configurator.publisher.example/configurations/${configuration}"
        val deepLinkUrl = "http://test.publisher.example/clh/index.php?prefix=${Application.getAppResources().getString(R.string.scheme)}&packageId=${Application.getAppContext().packageName}"

        // The result is kept in a field as well as displayed, because SecretEmailOnClickListener
        // sends this exact HTML by email.
        debugInfoHtml = "<!DOCTYPE HTML>" +
                "<html>" +
                "<body>" + describeResource(R.string.app_name) +
                "<br/><b>Generic version tag:</b><br/>" + "v2.17.03-1-gf1aa488" + "<br/>" + "<br/><b>Configuration:</b><br/>" + configuration + "<br/>" + analyticsInfo +
                "<br/><b>Template packages:</b><br/>" + buildTemplatePackagesText() +
                "<br/><b>Ads URL:</b><br/>" + AdUtility.getAdsUrl() +
                "<br/><br/><b>Available URL:</b><br/>" + getString(R.string.url_kiosk) +
                "<br/><br/><b>Authenticate URL:</b><br/>" + buildAuthenticateUrl() +
                "<br/><br/><b>Features:</b><br/>" + featuresText +
                "<br/><br/><b>Push notification registration id:</b><br/>" + CloudMessagingUtilities.getRegistrationId() +
                "<br/><br/><b>App configuration (" + configuration + ") :</b><br/>" + "<a href=\"" + configuratorUrl + "\">Open app configurator</a>" +
                "<br/><br/><b>Deep link examples:</b><br/>" + "<a href=\"" + deepLinkUrl + "\">Open deep-linking test page</a>" +
                "</body>" +
                "</html>"

        // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), so older devices skip
        // the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        val webView = findViewById<WebView>(R.id.webview)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Loads the page as inline data, with the MIME type from the text_html resource and UTF-8
        // as the encoding.
        webView.loadData(debugInfoHtml, resources.getString(R.string.text_html), org.apache.commons.io.Charsets.UTF_8.name())
    }

    /**
     * Builds one HTML entry from a string resource: a line break, then a bold heading made from
     * the entry name with underscores turned into spaces and passed through
     * StringHelper.capitalize, then the resource's value and a closing line break.
     */
    private fun describeResource(resId: Int): String {
        val endLine = "<br/>"
        var text = resources.getResourceEntryName(resId)
        text = text.replace(Regex("_"), " ")
        val sb = StringBuilder()
        sb.append(endLine)
        sb.append("<b>")
        text = StringHelper.capitalize(text)
        sb.append(text)
        sb.append(":</b><br/>")
        sb.append(resources.getString(resId))
        sb.append(endLine)
        return sb.toString()
    }

    // Returns a string summary of the enabled features
    private val featuresText: String
        get() {
            // Sorts the shared list in place, so the order in initFeatures does not matter. Each
            // name is followed by LINE_BREAK, and an empty list gives an empty string.
            Collections.sort(features)
            val sb = StringBuilder()
            for (item in features) {
                sb.append(item)
                sb.append(LINE_BREAK)
            }
            return sb.toString()
        }

    /**
     * Filled once per instance by initFeatures in onCreate and read only through featuresText.
     */
    private val features = ArrayList<String>()

    /**
     * Three entries are always added. The rest depend on boolean resources. For RSS, exactly one
     * label is added when rss_enabled is true: "Newsticker" if rss_cards_in_kiosk_opens_link is
     * true, otherwise "Live feed".
     */
    private fun initFeatures() {
        if (resources.getBoolean(R.bool.archive)) features.add("Archive")
        if (resources.getBoolean(R.bool.archive_search)) features.add("Archive search")

        features.add("Pictures in article view")
        if (Application.getAppResources().getBoolean(R.bool.enable_article_sharing)) features.add("Email and Social Sharing")
        features.add("Picture galleries in the article view")

        if (Application.getAppResources().getBoolean(R.bool.use_page_bar)) features.add("Horizontal Page Overview")
        if (Application.getAppResources().getBoolean(R.bool.use_bookmarks)) features.add("Bookmarks")
        if (Application.getAppResources().getBoolean(R.bool.show_enrichment_blinks)) features.add("Clickable Ads")

        if (Application.getAppResources().getBoolean(R.bool.auto_delete_enable)) features.add("Auto delete")
        if (Application.getAppResources().getBoolean(R.bool.auto_download_enable)) features.add("Automatic download")

        if (Application.getAppResources().getBoolean(R.bool.rss_enabled)) features.add(
            if (Application.getAppResources().getBoolean(R.bool.rss_cards_in_kiosk_opens_link))
                "Newsticker"
            else
                "Live feed")

        if (Application.getAppResources().getBoolean(R.bool.use_cloud_messaging)) features.add("Push Notifications")
        if (Application.getAppResources().getBoolean(R.bool.rate_this_app_enabled)) features.add("Rate this app")
        // A missing provider class, whether it returns null or throws ClassNotFoundException, just
        // leaves that SDK out of the list.
        try {
            if (AdProviderFactory.getCxenseProviderClass() != null)
                features.add("Cxense SDK integration")
        } catch (e: ClassNotFoundException) {
            // ignore
        }

        try {
            if (AdProviderFactory.getAdtechProviderClass() != null)
                features.add("Adtech SDK integration")
        } catch (e: ClassNotFoundException) {
            // ignore
        }
    }

    private fun buildAuthenticateUrl(): String {
        // CUSTOMER, CATALOG and EXTRAS are filled with empty strings, and a stored password is
        // masked, because the URL is shown and sent by email. The other placeholders take the
        // current user values.
        return URLHelper.fillPlaceholders(Replace.from(Application.getAppResources().getString(R.string.url_authenticate)))
            .put("CUSTOMER", "")
            .put("CATALOG", "")
            .put("EMAIL", User.getEmail())
            .put("PASSWORD", if (User.getPassword().isNullOrEmpty()) "" else "********")
            .put("SUBSCRIPTION", User.getSubscriptionNumber())
            .put("VOUCHER", User.getVoucher())
            .put("EXTRAS", "")
            .format().toString()
    }

    /**
     * Does nothing when external storage is unavailable and getExternalFilesDir returns null. Only
     * log files that exist and are readable are attached, so the chooser can still open with an
     * empty attachment list.
     */
    private fun sendLogFiles() {
        val externalDir = Application.getAppContext().getExternalFilesDir(null)
        if (externalDir != null) {
            val current = File(externalDir.absolutePath + "/current.log")
            val previous = File(externalDir.absolutePath + "/previous.log")

            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_EMAIL, (arrayOf(resources.getString(R.string.supportEmail))))
            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " logs")

            val uriList = ArrayList<Uri>()
            // Files are shared as content URIs. The authority, package name plus ".fileprovider",
            // must match a FileProvider declared for this package, or getUriForFile throws.
            if (current.exists() && current.canRead()) uriList.add(FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".fileprovider", current))
            if (previous.exists() && previous.canRead()) uriList.add(FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".fileprovider", previous))

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)

            // Create and fire off chooser
            startActivity(Intent.createChooser(intent, "Send log files..."))
        }
    }

    /**
     * Counts confirmed single taps. It goes back to zero on the third tap and at each onCreate.
     */
    private var clickCount = 0
    /**
     * Lazy so that the detector is created after construction, when the activity can serve as its
     * context.
     */
    private val gestureDetector by lazy { GestureDetector(this, MyGestureDetector()) }
    /**
     * Passes every overlay touch to the detector and returns the detector's result as the handled
     * flag.
     */
    private val gestureListener by lazy { View.OnTouchListener { v, event -> gestureDetector.onTouchEvent(event) } }

    private enum class Direction {
        Up,
        Down,
        Left,
        Right
    }

    /**
     * History of recognized flings. It is cleared only when the full sequence matches, so it keeps
     * growing until then.
     */
    private val swipeDirections = ArrayList<Direction>()

    private inner class MyGestureDetector : GestureDetector.SimpleOnGestureListener() {

        // Returning true claims the gesture. Without it the detector would not get the later
        // events that taps and flings need.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        // Runs only after a double tap has been ruled out. Taps one and two just show the count.
        // The third resets the count to zero and calls sendLogFiles.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            ++clickCount
            Toast.makeText(this@VersionActivity, "${clickCount} click(s)", Toast.LENGTH_SHORT).show()
            if (clickCount >= 3) {
                clickCount = 0
                sendLogFiles()
            }
            return true;
        }

        // The faster axis decides whether the fling counts as horizontal or vertical. On that
        // axis, the travel must exceed MIN_SWIPE_DISTANCE and the speed must exceed
        // MIN_SWIPE_VELOCITY. For example, x from 500 to 200 with velocityX -1200 and velocityY
        // 100 records Left. Only a Right fling triggers the sequence check, because the sequence
        // ends in Right. Errors are printed and the fling is still reported as handled.
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            try {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // right to left swipe
                    if (e1.x - e2.x > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_VELOCITY) {
                        swipeDirections.add(Direction.Left)
                    } else if (e2.x - e1.x > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_VELOCITY) {
                        swipeDirections.add(Direction.Right)
                        checkSecretSequence()
                    }
                } else {
                    // bottom to top swipe
                    if (e1.y - e2.y > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_VELOCITY) {
                        swipeDirections.add(Direction.Up)
                    } else if (e2.y - e1.y > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_VELOCITY) {
                        swipeDirections.add(Direction.Down)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        // Needs at least eight entries and compares only the last eight with Up, Up, Down, Down,
        // Left, Right, Left, Right, so earlier wrong swipes do not block a later match.
        private fun checkSecretSequence() {
            // check secret sequence
            if (swipeDirections.size > 7 && swipeDirections[swipeDirections.size - 8] == Direction.Up && swipeDirections[swipeDirections.size - 7] == Direction.Up && swipeDirections[swipeDirections.size - 6] == Direction.Down && swipeDirections[swipeDirections.size - 5] == Direction.Down && swipeDirections[swipeDirections.size - 4] == Direction.Left && swipeDirections[swipeDirections.size - 3] == Direction.Right && swipeDirections[swipeDirections.size - 2] == Direction.Left && swipeDirections[swipeDirections.size - 1] == Direction.Right) {
                // Secret sequence accepted!
                swipeDirections.clear()
                revealDebugInfo()
            }
        }
    }

    /**
     * Stays null until revealDebugInfo runs.
     */
    private var debugInfoHtml: String ? = null

    /**
     * Sends the debug HTML as styled text through Html.fromHtml, with the MIME type taken from the
     * text_html resource. If no activity can handle the intent, a toast is shown instead of
     * crashing.
     */
    private inner class SecretEmailOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = getString(R.string.text_html)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug data from " + resources.getString(R.string.app_name))
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(debugInfoHtml))
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this@VersionActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * For each template package, writes folder id and hash joined by a slash, then the URL and the
     * path on separate lines, then a blank line. With no packages the result is empty.
     */
    private fun buildTemplatePackagesText(): String {
        val templatePackages = DatabaseHelper.getInstance(Application.getAppContext()).getTemplatePackages()
        val sb = StringBuilder()
        for (tp in templatePackages) {
            sb.append(tp.getFolderId())
            sb.append("/")
            sb.append(tp.getHash())
            sb.append("<br/>")
            sb.append(tp.getUrl())
            sb.append("<br/>")
            sb.append(tp.getPath())
            sb.append("<br/>")
            sb.append("<br/>")
        }
        return sb.toString()
    }

    /**
     * Fling velocities from GestureDetector are in pixels per second. A distance threshold of 0
     * means any movement in the fling direction passes. debugShowInfoKey is both the bundle key
     * saved in onSaveInstanceState and the key read back in onCreate.
     */
    companion object {
        private val MIN_SWIPE_DISTANCE = 0
        private var MIN_SWIPE_VELOCITY = 150

        var debugShowInfoKey = "com.velrotor.reader.debug_show_info"
            private set
        private var LINE_BREAK = "<br/>"
        private val tag = VersionActivity::class.java.simpleName
    }
}
