/*
 * Provides a developer settings screen that edits the running app's configuration and triggers
 * test actions such as sending a push, reloading the server configuration and querying purchase
 * counts. The activity hosts a preference fragment, which loads its items from XML, presets them
 * from same-named resources, unlocks them on debug, internal or test builds and attaches click
 * handlers. Each stored preference change is mirrored into AppConfig and may start side effects
 * keyed on the preference name. Changes the fragment reports set a flag on the activity, so going
 * back then returns RESULT_OK to the caller. The nested click listeners run their network calls on
 * worker threads and report back through toasts, logs or dialogs.
 */
package com.velrotor.reader

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.PreferenceGroup
import android.preference.PreferenceScreen
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Toast

import com.velrotor.reader.activityhelper.ArticleDataHolder
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities
import com.velrotor.reader.model.content.Catalog
import com.velrotor.reader.model.content.FullRSS
import com.velrotor.reader.model.database.DatabaseHelper
import com.velrotor.reader.model.network.AuthenticationFactory
import com.velrotor.reader.model.network.URLHelper
import com.velrotor.reader.providers.AdProviderFactory
import com.velrotor.reader.receivers.AutoDownloadReceiver
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.utilities.AppConfig
import com.velrotor.reader.utilities.DebugPrefsUtil
import com.velrotor.reader.utilities.L
import com.velrotor.reader.utilities.StringHelper
import com.velrotor.reader.utilities.TrackingUtilities
import com.velrotor.reader.utilities.UserConfig
import com.velrotor.reader.utilities.android.ShortcutHelper
import com.velrotor.reader.utilities.image.Utils
import com.velrotor.reader.utilities.AdUtility
import com.velrotor.reader.utilities.network.OkHttpClientFactory
import com.velrotor.reader.utilities.network.RemoveTemplatePackageTask
import com.velrotor.reader.utilities.statistic.GoogleTagManagerTracker

import java.io.IOException
import java.util.ArrayList
import java.util.HashSet

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONException

/**
 * Hosts DebugSettingsFragment in R.id.container and reports to its caller whether settings were
 * changed while it was open.
 */
class DebugSettingsActivity : BaseActivity() {
    /**
     * Held in memory only; the fragment sets it through setSettingsChanged and onBackPressed reads
     * it.
     */
    private var settingsChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_settings)
        val toolbar: Toolbar = setupToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.debug_title)
        // The toolbar's up arrow goes through onBackPressed, so it sets the same result and plays
        // the same exit animation as the hardware back key.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View){
                onBackPressed()
            }
        })

        // After a recreation the FragmentManager restores the existing fragment, so one is added
        // only on a fresh start to avoid stacking two copies in the container.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, DebugSettingsFragment())
                    .commit()
        }
    }

    /**
     * The result is set only when a change was flagged; otherwise whatever result was already set
     * stays in place.
     */
    override fun onBackPressed() {
        if(settingsChanged){
            setResult(Activity.RESULT_OK)
        }

        super.onBackPressed()
        // Called after super.onBackPressed has finished the activity, so this slide-out animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    /**
     * The fragment calls this with true after saving a setting; nothing in this class sets it back
     * to false.
     */
    fun setSettingsChanged(changed: Boolean){
        settingsChanged = changed
    }

    /**
     * Builds the screen from R.xml.preferences_debug and listens for changed preferences through
     * DebugPrefsUtil, from onCreate until onDestroy.
     */
    class DebugSettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        private lateinit var res: Resources

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Must be assigned before loadDefaultsRecursively and setupPushPreferences, because
            // both read resources from it.
            res = Application.getVR()
            addPreferencesFromResource(R.xml.preferences_debug)

            // Presets run before the change listener is registered at the end of onCreate, so
            // values written here do not reach onSharedPreferenceChanged through that
            // registration.
            loadDefaultsRecursively(preferenceScreen)

            // On other builds the items keep whatever enabled state the XML gives them.
            if (isDebugMode()) {
                enableRecursively(preferenceScreen)
            }
            setupPushPreferences()
            setupDeletePurchase()
            setupAddSetting()
            setupReloadConfiguration()

            findPreference("open_konami_menu").setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // Opens VersionActivity with its debug-info extra set to true; returning true
                    // marks the click as handled.
                    startActivity<VersionActivity>(VersionActivity.debugShowInfoKey to true)

                    return true
                }
            })

            // Paired with the unregister call in onDestroy; from here on onSharedPreferenceChanged
            // receives changes.
            DebugPrefsUtil.registerPreferenceListener(activity, this)
        }

        private fun setupDeletePurchase() {
            findPreference("delete_purchase").setOnPreferenceClickListener(
                    DebugSettingsActivity.DeletePurchases())
        }

        private fun setupAddSetting() {
            findPreference("add_setting").setOnPreferenceClickListener(AddSetting())
        }

        private fun setupReloadConfiguration() {
            findPreference("reload_configuration").setOnPreferenceClickListener(ReloadConfiguration())
        }

        /**
         * Walks categories and screens depth first and enables only the leaf items; a group's own
         * enabled flag is left unchanged. Other PreferenceGroup types are treated as leaves.
         */
        private fun enableRecursively(preference: Preference) {
            if (preference is PreferenceCategory || preference is PreferenceScreen) {
                val group = preference as PreferenceGroup
                val count = group.preferenceCount

                // With zero children the range 0..-1 is empty, so an empty group is simply
                // skipped.
                for (i in 0..count - 1) {
                    val child = group.getPreference(i)
                    enableRecursively(child)
                }
            } else {
                preference.isEnabled = true
            }
        }

        /**
         * Presets each checkbox and text item from a resource with the same name as its key,
         * looked up at runtime. For example, a checkbox with key "test_mode" takes the value of a
         * bool resource named test_mode if the package defines one.
         */
        private fun loadDefaultsRecursively(preference: Preference) {
            if (preference is PreferenceCategory || preference is PreferenceScreen) {
                val group = preference as PreferenceGroup
                val count = group.preferenceCount

                for (i in 0..count - 1) {
                    val child = group.getPreference(i)
                    loadDefaultsRecursively(child)
                }

            } else {
                if (preference is CheckBoxPreference) {
                    // getIdentifier returns 0 when no resource of that name and type exists, so
                    // the positive check below skips keys that have no default.
                    val checkboxKey = res.getIdentifier(preference.key, "bool", Application.getAppContext().packageName)
                    if (checkboxKey > 0) {
                        val defaultValue = res.getBoolean(checkboxKey)
                        preference.isChecked = defaultValue
                    }
                }
                if (preference is EditTextPreference) {
                    // The lookup uses the string resource type, so only string resources can
                    // preset text items.
                    val key = res.getIdentifier(preference.key, "string", Application.getAppContext().packageName)
                    if (key > 0) {
                        val defaultValue = res.getString(key)
                        preference.text = defaultValue
                    }
                }
            }
        }

        /**
         * Attaches the three test-push handlers only when cloud messaging is switched on in
         * resources; otherwise the whole push category is disabled and no handler is set.
         */
        private fun setupPushPreferences() {
            val pushCategory = findPreference("push_category_debug") as PreferenceCategory

            if (!res.getBoolean(R.bool.use_cloud_messaging)) {
                pushCategory.isEnabled = false
            } else {
                val sendPlainTextPush = findPreference("send_plain_text_push")
                // An empty URL sends a push with a message only.
                sendPlainTextPush.onPreferenceClickListener = SendTestPushMessage("", "Testing \u00dcbercool bl\u00e5b\u00e6rgr\u00f8d!")

                val sendHttpLinkPush = findPreference("send_http_link_push")
                sendHttpLinkPush.onPreferenceClickListener = SendTestPushMessage("http://www.reader.example", "Click here to open reader.example in a browser")

                val sendDeepLinkPush = findPreference("send_deep_link_push")
                // Builds an intent URI from the app's scheme resource and package name, with the
                // extras argument=open and page=1.
                val deepLink = "intent://reader/#Intent;scheme=${Application.getVR().getString(R.string.scheme)}" +
                        ";package=${Application.getAppContext().packageName};S.argument=open;S.page=1;end"
                // The message names the user's countries joined with commas, for example "de,at"
                // for two countries.
                val deepMessage = "Click here to open the latest catalog from ${StringHelper.join(UserConfig.getCountries(), ",")} on page 1"
                sendDeepLinkPush.onPreferenceClickListener = SendTestPushMessage(deepLink, deepMessage)
            }
        }

        /**
         * Empties the stored configuration and then fetches a new one from the server on a
         * background thread, reporting the outcome in a toast.
         */
        private inner class ReloadConfiguration : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {

                // Runs on the UI thread before the task is started, so it is cleared before
                // updateConfigFromServer runs.
                ReaderPreferenceUtilities.putString("configuration", "")

                object : AsyncTask<Void, Void, Boolean>() {
                    override fun doInBackground(vararg objects: Void): Boolean? {
                        // The Boolean returned here becomes the result of onPostExecute and picks
                        // which of the two toasts is shown.
                        return AppConfig.updateConfigFromServer()
                    }

                    override fun onPostExecute(result: Boolean) {
                        if (result) {
                            Toast.makeText(Application.getAppContext(), "Configuration reloaded", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(Application.getAppContext(), "Configuration NOT reloaded", Toast.LENGTH_SHORT).show()
                        }
                    }
                }.execute()
                return true
            }
        }

        // Lets the user type a key and value that is added to the configuration of the running app
        private inner class AddSetting : Preference.OnPreferenceClickListener {
            /**
             * Builds the dialog from R.layout.add_setting; the key field suggests known keys as
             * the user types.
             */
            override fun onPreferenceClick(preference: Preference): Boolean {
                val context = preference.context

                val builder = AlertDialog.Builder(context)
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.add_setting, null)
                val keyTextView = view.findViewById(R.id.add_setting_key) as AutoCompleteTextView
                // Suggestions are a snapshot taken when the dialog opens and come from
                // getKnownKeys.
                keyTextView.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, ArrayList(getKnownKeys())))
                val valueEditText = view.findViewById(R.id.add_setting_value) as EditText
                builder.setTitle("Add a configuration to the running app")
                        .setView(view)
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            // The positive button closes the dialog whether or not anything was
                            // saved.
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val key = keyTextView.text.toString()
                                val value = valueEditText.text.toString()

                                // If either field is empty nothing is saved and no toast appears.
                                if (key.length > 0 && value.length > 0) {
                                    saveSetting(key, value)

                                    // The matching is exact, so only the exact key "rss_url"
                                    // triggers the removal below.
                                    if ("rss_url" == key) {
                                        // Removes the stored preference whose name is this fixed
                                        // prefix plus FullRSS.getKeySuffix().
                                        ReaderPreferenceUtilities.removePreference(
                                                "com.velrotor.reader.full_rss_xml_last_downloaded_key" +
                                                        FullRSS.getKeySuffix())
                                    }

                                    Toast.makeText(Application.getAppContext(), "Key and value saved", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, id: Int) {

                            }
                        })
                builder.create().show()

                return true
            }

            /**
             * Merges three sources: constant values declared in AppConfig, the keys already
             * present in the current configuration's settings and the field names of R.bool. The
             * set removes duplicates, so a key found in more than one source is suggested once.
             */
            private fun getKnownKeys(): Set<String> {
                val keys = collectConstantNames(AppConfig::class.java)
                val existingKeys = AppConfig.getConfig().settings.keys()
                while (existingKeys.hasNext()) {
                    val key = existingKeys.next()
                    if (!keys.contains(key)) {
                        keys.add(key)
                    }
                }
                keys.addAll(collectConstantNames(R.bool::class.java))
                return keys
            }

            /**
             * Picks the stored type from the text. Exactly "true" or "false" becomes a boolean.
             * Text that Integer.parseInt accepts becomes an integer, so "42" is stored as 42.
             * Anything else is stored as a string, for example "4.2", " 42" or "2147483648", which
             * overflows int.
             */
            private fun saveSetting(key: String, value: String) {
                val config = AppConfig.getConfig()
                // The match is case-sensitive, so "True" is not a boolean; parseInt then fails and
                // it is saved as the string "True".
                if ("true" == value || "false" == value) {
                    config.putBoolean(key, "true" == value)
                } else {
                    try {
                        val i = Integer.parseInt(value)
                        config.putInteger(key, i)
                    } catch (e: NumberFormatException) {
                        config.putString(key, value)
                    }

                }
                // Flags the activity so that going back returns RESULT_OK; if the fragment is no
                // longer attached, the flag is skipped.
                val acivity = activity as DebugSettingsActivity?
                acivity?.setSettingsChanged(true)
            }

            /**
             * For String-typed fields the static value is collected, since get(null) reads static
             * fields. Other fields count only if declared in a class whose name starts with
             * com.velrotor.reader.R, and then their names are collected. The int fields of R.bool
             * are collected this way.
             */
            private fun collectConstantNames(fieldsClass: Class<*>): MutableSet<String> {
                val fields = fieldsClass.declaredFields
                val names = HashSet<String>(fields.size)
                for (i in fields.indices) {
                    val field = fields[i]
                    // isAssignableFrom also matches fields whose declared type is a supertype of
                    // String, such as Object or CharSequence.
                    if (field.type.isAssignableFrom(String::class.java)) {
                        try {
                            names.add(field.get(null) as String)
                        } catch (e: IllegalAccessException) {
                            L.error(logTag, e.message, e)
                        }

                    } else if (field.declaringClass.name.startsWith("com.velrotor.reader.R")) {
                        val name = field.name
                        if (!TextUtils.isEmpty(name)) {
                            names.add(name)
                        }
                    }
                }
                return names
            }
        }

        /**
         * Unregisters before super.onDestroy, matching the registration made in onCreate.
         */
        override fun onDestroy() {
            DebugPrefsUtil.unregisterPreferenceListener(activity, this)
            super.onDestroy()
        }

        /**
         * Runs for each changed key seen by the listener. The checks are separate ifs, so a key
         * can pass a type branch and also a key-specific branch below.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // A key that is not on this screen gives null; null fails every is check, so only the
            // key-specific branches can then act.
            val preference = findPreference(key)

            val activity = activity as DebugSettingsActivity?

            if (preference is CheckBoxPreference) {
                // Mirrors the checkbox into the running configuration under the same key.
                val value = preference.isChecked
                AppConfig.getConfig().putBoolean(preference.key, value)

                // Turning test mode on or off also reloads the configuration from the server,
                // which shows a toast with the outcome.
                if ("test_mode" == preference.key) {
                    ReloadConfiguration().onPreferenceClick(preference)
                }

                // Drops the AppConfig instance, so the next AppConfig call builds a new one.
                if ("build_config_mode" == preference.key) {
                    AppConfig.resetInstance()
                    activity?.setSettingsChanged(true)
                }
            }

            if (preference is EditTextPreference) {
                // Every text change is written to AppConfig as a string and counts as a settings
                // change.
                val value = preference.text
                AppConfig.getConfig().putString(preference.key, value)
                activity?.setSettingsChanged(true)
            }

            if (preference is ListPreference) {
                // Shows the chosen entry's label as the summary, so the screen displays the
                // current choice.
                preference.summary = preference.entry
            }

            if (key == "language") {
                Application.updateLanguage(Application.getVR())
                // Shortcuts are only refreshed on Android 7.1 (API 25) and above, where app
                // shortcuts exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    ShortcutHelper.updateShortcuts()
                }
            }

            // Needs the activity as context; if the fragment is detached nothing happens. The old
            // schedule is cancelled before a new AutoDownloadReceiver is created.
            if (key == "auto_download_frenzy" && activity != null) {
                AutoDownloadReceiver.cancelAutoDownload(activity)
                AutoDownloadReceiver(activity)

            }

            if (key == "dynamic_stage_server") {
                // Clear article data and delete all template packages
                ArticleDataHolder.getInstance().clear()

                // Passing null for all three arguments; one RemoveTemplatePackageTask is built and
                // started for each catalog's customer and folder. With no catalogs no task starts,
                // but both toasts still appear.
                val catalogs = DatabaseHelper.getInstance(Application.getAppContext()).getCatalogs(null, null, null)
                catalogs.map {
                    RemoveTemplatePackageTask(it.customer, it.folder)
                }.forEach{
                    it.execute()
                }

                Toast.makeText(Application.getAppContext(), "Deleting all template packages. Please wait!", Toast.LENGTH_SHORT).show()
                object : AsyncTask<Void, Void, Void>() {
                    override fun doInBackground(vararg params: Void?): Void? {
                        return null
                    }

                    override fun onPostExecute(result: Void?) {
                        Toast.makeText(Application.getAppContext(), "Done deleting!", Toast.LENGTH_SHORT).show()
                    }
                }.execute()
            }

            if (key == "ad_provider") {
                // Each check only looks up the provider's constructor through reflection to see
                // whether that provider class can be used; no instance is created. Any exception,
                // including a missing constructor, leads to a toast saying the module is not in
                // the app.
                if (DebugPrefsUtil.isAdProviderMatch(Application.getAppContext(), "ADTECH")) {
                    try {
                        // The Adtech and DFP lookups expect a (Context, Catalog) constructor,
                        // while the Cxense lookup expects a (Context) one.
                        AdProviderFactory.getAdtechProviderClass().getDeclaredConstructor(Context::class.java, Catalog::class.java)
                    } catch (ex: Exception) {
                        L.debug(logTag, "No AdtechAdProvider")
                        Toast.makeText(Application.getAppContext(), "Adtech module not in this app", Toast.LENGTH_SHORT).show()
                    }
                }
                if (DebugPrefsUtil.isAdProviderMatch(Application.getAppContext(), "CXENSE")) {
                    try {
                        AdProviderFactory.getCxenseProviderClass().getDeclaredConstructor(Context::class.java)
                    } catch (ex: Exception) {
                        L.debug(logTag, "No CxenseAdProvider")
                        Toast.makeText(Application.getAppContext(), "Cxense module not in this app", Toast.LENGTH_SHORT).show()
                    }
                }
                if (DebugPrefsUtil.isAdProviderMatch(Application.getAppContext(), "DFP")) {
                    try {
                        AdProviderFactory.getDfpProviderClass().getDeclaredConstructor(Context::class.java, Catalog::class.java)
                    } catch (ex: Exception) {
                        L.debug(logTag, "No DfpAdProvider")
                        Toast.makeText(Application.getAppContext(), "DFP module not in this app", Toast.LENGTH_SHORT).show()
                    }
                }
                // The ad configuration is downloaded in the background after any change of this
                // key, whichever provider was chosen; an IOException is only logged.
                doAsync {
                    try {
                        AdUtility.downloadAdConfiguration(AdUtility.getAdConfigurationUrl())
                    } catch (ioe: IOException) {
                        L.error(logTag, ioe.message, ioe)
                    }
                }
            }

            if (key == "authentication_provider") {
                // Lets the next use of AuthenticationFactory pick up the newly chosen provider.
                AuthenticationFactory.getInstance().resetProvider()
            }

            // Either of the two rate-dialog thresholds changing clears the stored rating state
            // below.
            if (key == "rate_this_app_days_until" ||
                    key == "rate_this_app_launches_until") {
                // Reset Rate This App Dialogue
                val prefs = Application.getAppContext().getSharedPreferences("app_rater", Context.MODE_PRIVATE)
                // Removing these three entries makes the rate dialog's counters start over.
                // apply() writes asynchronously.
                val editor = prefs.edit()
                editor.remove("do_not_show_again")
                editor.remove("date_first_launch")
                editor.remove("launch_count")
                editor.apply()
            }

            // Only trackers that are GoogleTagManagerTracker instances are refreshed; other
            // trackers are left alone.
            if (key == "analytics_key") {
                TrackingUtilities.getInstance().trackers
                        .filterIsInstance<GoogleTagManagerTracker>()
                        .forEach { it.refresh() }
            }
        }

        /**
         * True if any one of the three build flags holds; the result decides in onCreate whether
         * every item is enabled.
         */
        private fun isDebugMode(): Boolean {
            return Application.isDebuggable() || Application.isInternalBuild() || Application.isTestBuild()
        }
    }

    /**
     * Posts a form to the test-push endpoint asking the server to push the given message and URL
     * to this device's registration token.
     */
    class SendTestPushMessage(val url: String, val message: String) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            // Handler() binds to the calling thread's looper, the main thread for a preference
            // click, so the delayed runnable starts there 500 ms later.
            val context = preference.context

            // Send the push after a short delay
            Handler().postDelayed({
                // The blocking OkHttp call runs on a new thread, because network calls are not
                // allowed on the main thread.
                Thread() {
                    val resources = Application.getVR()
                    var response: Response? = null
                    val client = OkHttpClientFactory.getClient()
                    val endpoint = resources.getString(R.string.url_send_test_push)

                    // Identifies the app by package name and version name, names the platform and
                    // carries the cloud-messaging registration token as the target.
                    val formBody = FormBody.Builder()
                            .add("vl_app_id", Application.getAppContext().packageName)
                            .add("vl_app_version", Application.getVersionName())
                            .add("vl_platform", "android")
                            .add("token", CloudMessagingUtilities.getRegistrationId())
                            .add("message", message)
                            .add("url", url).build()
                    val request = Request.Builder()
                            .url(endpoint)
                            .post(formBody)
                            .build()
                    // An IOException is logged together with the endpoint; it is not reported in
                    // the UI.
                    try {
                        response = client.newCall(request).execute()
                        L.debug(logTag, "Push response: " + response!!.body().string())
                    } catch (e: IOException) {
                        L.error(logTag, context.getString(R.string.log_debug_url, endpoint))
                        L.error(logTag, "IOException: " + e.message, e)
                    } finally {
                        // Runs on success and on failure; response is still null if execute threw.
                        Utils.closeQuietly(response)
                    }
                }.start()
            }, 500)

            // Shown right away, before the delayed request has run, so it does not confirm that
            // the push was sent.
            Toast.makeText(context, "Trying to send a push message", Toast.LENGTH_LONG).show()
            return true
        }
    }

    /**
     * Fetches purchase counts from the server on a worker thread and shows them in a dialog on the
     * main thread.
     */
    class DeletePurchases : Preference.OnPreferenceClickListener {
        /**
         * JSON field names read from the first three objects of the server's array, in this order:
         * history, item, log.
         */
        val purchaseHistoryKey = "market_purchase_history"
        val purchaseItemKey = "market_purchase_item"
        val purchaseLogKey = "market_purchase_log"

        override fun onPreferenceClick(preference: Preference): Boolean {
            val context = preference.context
            // Created on the clicking thread so that post runs the dialog code on that thread's
            // looper, the main thread for a click.
            val mHandler = Handler()
            Thread() {
                val data = fetchPurchaseData()
                try {
                    // A null array, when the fetch failed, shows nothing and logs nothing here
                    // beyond what fetchPurchaseData logged.
                    data?.let {
                        // Needs at least three objects, each with an int under its key. For
                        // example,
                        // [{"market_purchase_history":3},{"market_purchase_item":1},{"market_purchase_log":0}]
                        // shows 3, 1 and 0. A missing index or field throws JSONException, which
                        // is logged, and no dialog appears.
                        val history = data.getJSONObject(0).getInt(purchaseHistoryKey)
                        val item = data.getJSONObject(1).getInt(purchaseItemKey)
                        val log = data.getJSONObject(2).getInt(purchaseLogKey)

                        // The dialog cannot be cancelled with back or an outside tap; only OK
                        // closes it.
                        mHandler.post {
                            AlertDialog.Builder(context)
                                    .setTitle("Response from server")
                                    .setMessage("Purchase history:" + history +
                                            "\nPurchase item: " + item +
                                            "\nPurchase log: " + log
                                    )
                                    .setIcon(R.drawable.ic_error_24dp)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok) { dialog, id -> dialog.cancel() }
                                    .create().show()
                        }
                    }
                } catch (e: JSONException) {
                    L.error(logTag, "JSONException: " + e.message, e)
                }
            }.start()
            return true
        }

        /**
         * Returns null whenever the request, its status check or parsing fails; each failure type
         * is logged with its message.
         */
        private fun fetchPurchaseData(): JSONArray? {
            var json: JSONArray? = null
            val resources = Application.getVR()

            val baseUrl = resources.getString(R.string.url_delete_purchase)
            // The URL comes from a string resource and passes through URLHelper.expandUrl before a
            // plain GET request is sent.
            val url = URLHelper.expandUrl(baseUrl)

            val client = OkHttpClientFactory.getClient()
            val request = Request.Builder()
                    .url(url)
                    .build()

            var response: Response? = null
            try {
                response = client.newCall(request).execute()
                // A non-2xx status is turned into an IOException so it takes the same logging path
                // as a network failure.
                if (!response!!.isSuccessful) throw IOException("Unexpected code " + response)

                val jsonData = response.body().string()
                // The body must be a JSON array at the top level; an object or other text throws
                // JSONException.
                json = JSONArray(jsonData)
            } catch (ioe: IOException) {
                L.error(logTag, "IOException: " + ioe.message, ioe)
            } catch (je: JSONException) {
                L.error(logTag, "JSONException: " + je.message, je)
            } catch (ise: IllegalStateException) {
                L.error(logTag, "IllegalStateException: " + ise.message, ise)
            } finally {
                // Closes the response on every path, including when it is still null because
                // execute threw.
                Utils.closeQuietly(response)
            }
            return json
        }
    }

    companion object {
        /**
         * Shared by the fragment and all nested listener classes as their logging tag.
         */
        private val logTag = DebugSettingsActivity::class.java.simpleName
    }
}
