/*
 * List preference for the auto-delete setting whose title and dialog title both come from the same
 * string resource. Each of the four constructors sets them after the superclass is built, and
 * showAutoDeleteDialog lets other code open the choice dialog directly.
 */
package com.velrotor.reader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class AutoDeleteListPreference extends ListPreference {

    @TargetApi(21)
    public AutoDeleteListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTitles();
    }

    @TargetApi(21)
    public AutoDeleteListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTitles();
    }

    public AutoDeleteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitles();
    }

    public AutoDeleteListPreference(Context context) {
        super(context);
        initTitles();
    }

    private void initTitles() {
        setTitle(ResourcesUtilities.getString(R.string.auto_delete_title));
        setDialogTitle(ResourcesUtilities.getString(R.string.auto_delete_title));
    }

    public void showAutoDeleteDialog (){

        // Passing null opens the dialog fresh, with no saved dialog state to restore.
        showDialog(null);
    }
}
