/*
 * Reads the spread and catalog from the fragment arguments in onCreate. In onCreateView it asks
 * the subclass to supply the view, then wraps that view in a RelativeLayout that fills the page.
 */
package com.velrotor.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Spread;

/**
 * A reader page that shows an ad view of type V, which subclasses make (or take over) in
 * createInterstitialView.
 */
public abstract class AbstractInterstitialFragment<V extends View> extends AbstractSpreadFragment {

    protected V view;
    protected Spread spread;
    protected Catalog catalog;

    public void setView(V view) {
        this.view = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys are the ones SpreadPageFragment.newInstance writes.
        spread = getArguments().getParcelable("extra_spread");
        catalog = (Catalog) getArguments().getSerializable("extra_catalog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass must leave view set by now, or setView must have been called earlier,
        // because the next lines add it to the layout.
        createInterstitialView(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    protected abstract void createInterstitialView(Bundle savedInstanceState);

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // the ad view follows its own viewable state
    }
}
