/*
 * Stand-in for the Anko helpers that the settings screen calls (Anko is not served here):
 * doAsync runs the task on a background thread, startActivity starts an activity with extras.
 */
package org.jetbrains.anko

import android.app.Fragment
import android.content.Intent
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = executor.submit<Unit> { task() }

inline fun <reified T : android.app.Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(activity, T::class.java)
    for ((key, value) in params) {
        when (value) {
            is Boolean -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value?.toString())
        }
    }
    startActivity(intent)
}
