/*
 * Publishes one dynamic launcher shortcut with the id "kiosk" that opens the app's launch
 * activity, labelled from the current resources, so calling it again after a language change
 * relabels it.
 */
package com.velrotor.reader.utilities.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

import java.util.Collections;

/**
 * The app's launcher shortcut, labelled in the current language.
 */
public final class ShortcutHelper {

    private ShortcutHelper() {
    }

    @TargetApi(25)
    public static void updateShortcuts() {
        Context context = Application.getAppContext();
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        Intent kiosk = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without the shortcut service or a launch intent, the existing shortcuts are left as they
        // are.
        if (shortcuts == null || kiosk == null) {
            return;
        }
        ShortcutInfo latest = new ShortcutInfo.Builder(context, "kiosk")
                .setShortLabel(Application.getAppResources().getString(R.string.shortcut_kiosk))
                .setIntent(kiosk.setAction(Intent.ACTION_VIEW))
                .build();
        // This replaces all dynamic shortcuts with the single one.
        shortcuts.setDynamicShortcuts(Collections.singletonList(latest));
    }
}
