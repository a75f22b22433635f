/*
 * Converts a nullable JSON array into a String array of its non-blank entries, returning an empty
 * array for null.
 */
@file:JvmName("JSONHelper")

package com.velrotor.reader.model.config

import org.json.JSONArray

fun toStringArray(jsonArray: JSONArray?): Array<String> {
    return jsonArray?.let { array ->
        (0 until array.length())
            .map { array.optString(it) }
            .filter { it.isNotBlank() }
    }?.toTypedArray() ?: arrayOf()
}
