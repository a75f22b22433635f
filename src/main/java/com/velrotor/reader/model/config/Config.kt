/*
 * Wraps a parsed JSON configuration and exposes its "settings" object and "navigation" array. When
 * either is missing or of the wrong type, it logs the error through L and substitutes an empty
 * value. The settings getter reads from the wrapped object on every access, so the put methods
 * write into the stored settings object when it exists. When it does not exist, they write into a
 * fresh empty object that is not kept, so settings must be present for a put to last.
 */
package com.velrotor.reader.model.config

import com.velrotor.reader.utilities.L
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Config(private val config: JSONObject) {

    // ---------------------------------------------------------------------------------------------
    // Getter
    // ---------------------------------------------------------------------------------------------

    val settings: JSONObject
        get() = try {
            config.getJSONObject("settings")
        } catch (e: JSONException) {
            L.error(TAG, e.message, e)
            JSONObject()
        }


    val navigation: Navigation
        get() = try {
            Navigation(config.getJSONArray("navigation"))
        } catch (e: JSONException) {
            L.error(TAG, e.message, e)
            Navigation(JSONArray())
        }


    /**
     * The settings kept for one user configuration key; an empty object when there are none.
     */
    fun forKey(key: String): JSONObject {
        // optJSONObject gives null both for a missing key and for a key holding a non-object value
        // such as a string, and either case falls back here.
        return settings.optJSONObject(key) ?: JSONObject()
    }


    // ---------------------------------------------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------------------------------------------

    override fun toString(): String {
        return config.toString()
    }

    fun putString(key: String, value: String) {
        try {
            settings.put(key, value)
        } catch (e: JSONException) {
            L.error(TAG, e.message, e)
        }
    }

    fun putBoolean(key: String, boolean: Boolean?) {
        try {
            // With org.json, putting a null value removes the key instead of storing a null, and
            // putInteger behaves the same way.
            settings.put(key, boolean)
        } catch (e: JSONException) {
            L.error(TAG, e.message, e)
        }
    }

    fun putInteger(key: String, integer: Int?) {
        try {
            settings.put(key, integer)
        } catch (e: JSONException) {
            L.error(TAG, e.message, e)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Companion object
    // ---------------------------------------------------------------------------------------------

    companion object {
        /**
         * Used as the log tag by every error path in this class.
         */
        private val TAG = Config::class.java.simpleName
    }

}
