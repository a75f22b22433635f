package com.velrotor.reader;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.ApplicationTrackerHelper;

/**
 * The base of the app's screens: reports the app's start and stop to the analytics.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        boolean deepLink = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
        ApplicationTrackerHelper.getInstance().onStarted(deepLink ? AbstractTracker.StartingMethods.DeepLinking
                : AbstractTracker.StartingMethods.User);
    }

    @Override
    protected void onStop() {
        ApplicationTrackerHelper.getInstance().onStopped();
        super.onStop();
    }
}
