/*
 * Turns activity start and stop calls into delayed application start and stop events. A counter
 * tracks started activities. Each start posts startApplication after 2000 ms, while a stop that
 * brings the count to zero schedules stopApplication after 2000 ms. A start cancels a pending
 * stop, so a quick switch between activities is not reported as the app stopping. The last tracked
 * version code is read once, and the first-launch and version-changed flags are derived from it.
 */
package com.velrotor.reader.utilities;

import android.os.Handler;

import com.velrotor.reader.Application;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;

public class ApplicationTrackerHelper {
    private int activityCount = 0;
    /**
     * Read only in the constructor. Writes made by onStarted don't update it, so within one
     * process firstEver stays true after the first launch.
     */
    private final int latestVersionCode;
    private Runnable pendingRunnable;

    private static ApplicationTrackerHelper instance;

    /**
     * Bound to the looper of the thread that first calls getInstance, so that thread must have a
     * looper.
     */
    private final Handler handler = new Handler();

    private static final String tag = ApplicationTrackerHelper.class.getSimpleName();

    private ApplicationTrackerHelper() {
        latestVersionCode = ReaderPreferenceUtilities.getInt("latest_tracked_version_code", 0);
    }

    public static ApplicationTrackerHelper getInstance() {
        // Double-checked locking pattern.
        if (instance == null) {
            synchronized (ApplicationTrackerHelper.class) {
                if (instance == null) {
                    instance = new ApplicationTrackerHelper();
                }
            }
        }

        return instance;
    }

    public void onStarted(final AbstractTracker.StartingMethods startingMethod) {
        // For a fresh install the stored code is 0: firstEver is true, versionChanged is true, and
        // the current code is saved for the next process.
        final boolean firstEver = latestVersionCode == 0;
        final int currentVersionCode = Application.getVersionCode();
        final boolean versionChanged = latestVersionCode != currentVersionCode;

        if (versionChanged) {
            ReaderPreferenceUtilities.putInt("latest_tracked_version_code", currentVersionCode);
        }

        activityCount++;
        // Cancels a stop scheduled by onStopped, if its 2000 ms have not run out yet.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrackingUtilities.getInstance().startApplication(firstEver, startingMethod, versionChanged);
            }
        }, 2000);

    }

    public void onStopped() {
        activityCount--;
        // Clamped to 0 so a stop without a matching start cannot push the counter negative. A
        // later start would then miscount.
        if (activityCount < 1) {
            activityCount = 0;
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    TrackingUtilities.getInstance().stopApplication();
                }
            };
            handler.postDelayed(pendingRunnable, 2000);
        }
    }
}
