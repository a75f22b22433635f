/*
 * Shows a provisional's front pages, except the first, as a horizontal strip of images. bind sets
 * a horizontal layout manager, a divider and a SectionsAdapter on the holder's RecyclerView.
 * Tapping an image marks the activity as loading and looks up the catalog in the database on a
 * background thread. If the catalog is available locally, the tap opens SpreadActivity at that
 * page; otherwise it opens the page through activity.openProvisional.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.android.SystemUtil;
import com.velrotor.reader.view.AspectImageView;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.Arrays;

public class SectionsCardHelper {

    BaseActivity activity;
    private LinearLayoutManager layoutManager;
    Provisional provisional;

    public SectionsCardHelper(BaseActivity activity, Provisional provisional){
        this.activity = activity;
        this.provisional = provisional;
    }

    public void bind(FrontPageCardViewHolder holder){
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.HORIZONTAL));
        // The adapter gets the full front-page array and drops the first page itself.
        holder.recyclerView.setAdapter(new SectionsAdapter(provisional.getFrontPages()));
    }

    class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

        private final Provisional.FrontPage[] pages;

        public SectionsAdapter(Provisional.FrontPage[] pages) {

            // Skip the first front page of the array
            this.pages = (pages.length>1) ? Arrays.copyOfRange(pages,1, pages.length) : pages ;

            // The stable ids come from getItemId, which uses page numbers.
            setHasStableIds(true);
        }

        @Override
        public SectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View imageLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_overview_image_layout, parent, false);
            return new ViewHolder(imageLayout);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Provisional.FrontPage page = pages[position];
            Provisional.Image image = page.getImage();

            // The aspect ratio is set from the image's size before Glide loads it, so the view has
            // its final shape while loading.
            holder.image.setAspectRatioFromSize(image.getWidth(), image.getHeight());

            Glide
                .with(Application.getAppContext())
                .load(image.getUrl())
                .into(holder.image);

            // If this is the only frontpage, remove padding from imageview
            if(this.pages.length == 1){
                holder.image.setPadding(0, 0, 0, 0);
            }

            // Open spread and respective page on click
            holder.image.setOnClickListener(clickListenerFor(page));
        }

        private View.OnClickListener clickListenerFor(final Provisional.FrontPage page) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(page!=null){
                        // The loading state is switched on before the database lookup starts; this
                        // code does not switch it off.
                        activity.setLoading(true);

                        new AsyncTask<Void, Void, Catalog>(){

                            public boolean spread;

                            protected Catalog loadCatalog(Void... catalogs) {
                                // The catalog is looked up by the provisional's customer and
                                // catalog id; this runs in doInBackground, off the main thread.
                                Catalog catalog = DatabaseHelper.getInstance(Application.getAppContext()).getCatalog(provisional.getCustomer(), provisional.getCatalogId());
                                // spread is true only when a catalog was found and reports itself
                                // as available.
                                spread = (catalog!=null) && catalog.isAvailable();

                                if(catalog!=null && spread){
                                    // The provisional is attached to the catalog before the
                                    // catalog goes into the intent.
                                    catalog.setProvisional(provisional);
                                }

                                return catalog;
                            }

                            protected void openCatalog(Catalog catalog){
                                if(spread){
                                    Intent intent = new Intent(activity, SpreadActivity.class);
                                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                                    // SpreadActivity in the task to the front instead of starting
                                    // another one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("com.velrotor.reader.catalog", catalog);
                                    intent.putExtra("com.velrotor.reader.provisional", provisional);
                                    // The tapped page's number tells SpreadActivity which page to
                                    // open first.
                                    intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page.getPageNumber());
                                    activity.startActivity(intent);
                                    // Whether the current activity closes after opening the spread
                                    // depends on SystemUtil.
                                    if (SystemUtil.shouldFinishOnOpen()) {
                                        activity.finish();
                                    }
                                }else{
                                    // Catalog isn't available locally, so open it through the provisional
                                    activity.openProvisional(provisional, null, false, page.getPageNumber());
                                }
                            }

                            @Override
                            protected Catalog doInBackground(Void... catalogs) {
                                return loadCatalog(catalogs);
                            }

                            @Override
                            protected void onPostExecute(Catalog catalog) {
                                openCatalog(catalog);
                            }
                        }.execute();
                    }
                }
            };
        }

        @Override
        public long getItemId(int position) {
            // Page numbers double as stable ids, so no two front pages shown here may share a page
            // number.
            return pages[position].getPageNumber();
        }

        @Override
        public int getItemCount() {
            return pages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public AspectImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                this.image = (AspectImageView)itemView.findViewById(R.id.front_page_image);
            }

        }
    }
}
