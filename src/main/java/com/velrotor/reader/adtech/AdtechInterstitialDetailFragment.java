package com.velrotor.reader.adtech;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.view.BaseAdtechContainer;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;

/**
 * Shows an Adtech interstitial, using either a view handed over from the provider cache or one
 * built here.
 */
public class AdtechInterstitialDetailFragment extends AbstractInterstitialFragment<BaseAdtechContainer> {

    private static final String TAG = AdtechInterstitialDetailFragment.class.getSimpleName();

    private boolean reattached;

    public static AdtechInterstitialDetailFragment newInstance(int uniqueId, Spread spread, Catalog catalog) {
        AdtechInterstitialDetailFragment adDetailFragment = new AdtechInterstitialDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_unique_id", uniqueId);
        args.putParcelable("extra_spread", spread);
        args.putSerializable("extra_catalog", catalog);
        adDetailFragment.setArguments(args);
        return adDetailFragment;
    }

    @Override
    protected void createInterstitialView(Bundle savedInstanceState) {
        // A view set in advance is reused. It is first detached from its previous parent, which
        // must be a RelativeLayout, because a view can have only one parent. Either view started
        // loading when it was created, so both are marked reattached and not loaded a second time.
        if (view == null) {
            view = new AdtechHelper().createView(getActivity(), spread, catalog);
            reattached = true;
        } else {
            RelativeLayout parentView = (RelativeLayout) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
            reattached = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViewable(true);
        // Only a view that has not started loading is loaded here; views from createView have.
        if (!reattached) {
            view.load();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateViewable(false);
    }

    /**
     * An ad page that is shown is reported to the analytics with its alias.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible && view != null) {
            String alias = view.getAdConfiguration().getAlias();
            TrackingUtilities.getInstance().showAd(catalog, new Ad(alias, alias, "", AdTypes.INTERSTITIAL), null, spread.pages.left);
        }
    }

    @Override
    public void onDestroy() {
        view.stop();
        // Cleared so that a recreated view builds a new ad instead of reusing a stopped one.
        view = null;
        super.onDestroy();
    }

    @Override
    public int getUniqueId() {
        // Returns -1 when no arguments were set, which means the fragment was not made through
        // newInstance.
        return getArguments() != null ? getArguments().getInt("extra_unique_id") : -1;
    }

    @Override
    public String toString() {
        return getArguments() != null ? getArguments().getInt("extra_unique_id") + "" : super.toString();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        L.info(TAG, "Fragment with adtech ad shown: " + visible);
        updateViewable(visible);
    }

    private void updateViewable(boolean viewable) {
        // Viewability changes only after a successful load, which is when the callback sets the
        // SUCCESS tag.
        if (view != null && "SUCCESS".equals(view.getTag())) {
            view.setViewable(viewable);
        }
    }

}
