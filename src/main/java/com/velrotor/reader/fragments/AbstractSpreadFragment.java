/*
 * Turns the pager's visibility hint and the fragment lifecycle into single onVisibilityChanged
 * calls. A page counts as visible only while it is resumed with the hint set, and subclasses hear
 * only transitions.
 */
package com.velrotor.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class AbstractSpreadFragment extends Fragment implements SpreadFragment {

    protected boolean visible;
    protected boolean savedState;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint set before the fragment resumes is not reported here; onResume reports it
        // instead.
        if (isResumed()) {
            updateVisibility(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            updateVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Not reported as hidden when the state was saved before
        if (!savedState) {
            updateVisibility(false);
        }
        savedState = false;
    }

    private void updateVisibility(boolean isVisible) {
        // Repeated calls with the same state, such as onStop after onPause, call nothing.
        boolean visibilityChanged = isVisible != visible;
        if (visibilityChanged) {
            onVisibilityChanged(isVisible);
        }
        visible = isVisible;
    }

    protected abstract void onVisibilityChanged(boolean visible);

}
