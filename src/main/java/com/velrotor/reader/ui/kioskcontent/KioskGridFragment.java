/*
 * Shared base of the kiosk's grid tabs. A subclass calls initViews with its inflated layout, calls
 * showProgress while it loads, fills items, then calls updateGrid, which shows a new adapter over
 * a copy of the list. setArguments stores the title names from the arguments. The teaser and RSS
 * refresh calls from NotifyKioskContent do nothing here.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Provisional;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of provisionals' covers with their titles; tapping a cover opens the publication.
 * Subclasses fill the items and call updateGrid.
 */
public abstract class KioskGridFragment extends Fragment implements NotifyKioskContent {

    public static final String ARGUMENT_TITLE_NAMES = "title_names";

    /**
     * Read only by initViews, so a subclass must change it before calling initViews for the new
     * value to take effect.
     */
    protected int spanCount = 2;
    protected boolean loading;
    protected final List<Provisional> items = new ArrayList<>();
    protected String[] titleNames;
    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Null when there are no arguments or when they lack the key.
        titleNames = args != null ? args.getStringArray(ARGUMENT_TITLE_NAMES) : null;
    }

    protected void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.kiosk_grid_recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.kiosk_grid_progress_bar);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
    }

    protected void showProgress() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void updateGrid() {
        loading = false;
        // loading is cleared first, so it is reset even when the views are gone or the fragment is
        // detached and nothing is drawn.
        if (progressBar == null || getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The adapter gets a copy, so later changes to items show only at the next updateGrid.
        recyclerView.setAdapter(new GridAdapter(new ArrayList<>(items)));
    }

    /**
     * Returns the live list, not a copy; this is the list that updateGrid copies.
     */
    public List<Provisional> getItems() {
        return items;
    }

    @Override
    public void refreshTeaserCards() {
        // the grid shows no teasers
    }

    @Override
    public void refreshRssCards() {
        // the grid shows no RSS items
    }

    private class GridAdapter extends RecyclerView.Adapter<FrontPageCardViewHolder> {
        private final List<Provisional> provisionals;

        GridAdapter(List<Provisional> provisionals) {
            this.provisionals = provisionals;
        }

        @Override
        public FrontPageCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The grid reuses the cover card holder with the grid item layout; only its image and
            // title are set here.
            return new FrontPageCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kiosk_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FrontPageCardViewHolder holder, int position) {
            final Provisional provisional = provisionals.get(position);
            holder.title.setText(provisional.getCleanTitle());
            holder.image.setAspectRatioFromSize(provisional.getWidth(), provisional.getHeight());
            Glide.with(holder.itemView.getContext()).load(provisional.getCoverUrl()).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).openProvisional(provisional, null, false, 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return provisionals.size();
        }
    }
}
