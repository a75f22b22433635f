/*
 * Shows a grid with one provisional per title, sized to the device and orientation. onCreate reads
 * the grid's column count from resources. onCreateView inflates the grid, shows progress and
 * starts loadTitles. loadTitles runs on AsyncTask's thread pool: it refills the inherited items
 * list from the fetched titles, sorts it either newest first or in the configured title order, and
 * then calls updateGrid on the main thread.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Title;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.UserConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KioskTitleFragment extends KioskGridFragment implements KioskFragment, NotifyKioskContent {
    private static final String logTag = KioskTitleFragment.class.getSimpleName();

    private Resources resources;

    public static KioskTitleFragment newInstance(Bundle params){
        KioskTitleFragment instance = new KioskTitleFragment();
        instance.setArguments(params);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = Application.getAppResources();

        // spanCount is an inherited field, taken from one of four integer resources for tablet or
        // phone in landscape or portrait.
        if (Screen.isTablet()) {
            if (Screen.isLandscape()) {
                spanCount = resources.getInteger(R.integer.title_grid_span_tablet_landscape);
            } else {
                spanCount = resources.getInteger(R.integer.title_grid_span_tablet_portrait);
            }
        } else {
            if (Screen.isLandscape()) {
                spanCount = resources.getInteger(R.integer.title_grid_span_phone_landscape);
            } else {
                spanCount = resources.getInteger(R.integer.title_grid_span_phone_portrait);
            }
        }

        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.kiosk_grid_fragment, viewGroup, false);

        initViews(rootView);

        // Progress is shown before the background load starts, and updateGrid runs once the load
        // has finished.
        showProgress();

        loadTitles();

        return rootView;
    }

    protected void loadTitles(){
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this load run alongside other
        // AsyncTasks instead of queuing behind them on the default serial executor.
        new AsyncTask<Void, Void, Void>() {

            protected Void loadInBackground(Void... voids) {
                try {
                    // The list is cleared first so that a reload replaces the earlier entries
                    // instead of adding to them; if fetchTitles throws, items stays empty.
                    items.clear();

                    // titleNames is inherited; fetchTitles can throw IOException, which is caught
                    // below.
                    List<Title> titles = Title.fetchTitles(titleNames);

                    for (Title title : titles) {
                        // Only add titles that have the provisional fetched
                        if(title.getProvisional()!=null){
                            items.add(title.getProvisional());
                        }
                    }

                    // A boolean resource chooses between date order and the order of the
                    // configured title list.
                    if (resources.getBoolean(R.bool.title_sort_newest_first)) {
                        Collections.sort(items, new Comparator<Provisional>() {
                            @Override
                            public int compare(Provisional first, Provisional second) {
                                return compareProvisionals(first, second);
                            }

                            public int compareProvisionals(Provisional provisional1, Provisional provisional2) {
                                // Comparing the second date to the first reverses the natural
                                // order, so a later date sorts ahead of an earlier one.
                                return provisional2.getDate().compareTo(provisional1.getDate());
                            }
                        });
                    } else {
                        // When no title names were given, the default title names set the order.
                        String[] neededTitles = titleNames;

                        if (neededTitles == null || neededTitles.length == 0) {
                            neededTitles = UserConfig.getDefaultTitleNames();
                        }

                        final List<String> order = Arrays.asList(neededTitles);

                        Collections.sort(items, new Comparator<Provisional>() {
                            @Override
                            public int compare(Provisional first, Provisional second) {
                                return compareProvisionals(first, second);
                            }

                            public int compareProvisionals(Provisional provisional1, Provisional provisional2) {
                                // Each provisional is ranked by the index of its
                                // "customer/version" key in the order list; for order
                                // ["a/1","b/2"], a/1 gives 0 and b/2 gives 1, so 0 - 1 is negative
                                // and a/1 comes first; a key not in the list gives -1 and sorts
                                // ahead of every listed one.
                                return order.indexOf(provisional1.getCustomer() + "/" + provisional1.getVersion()) - order.indexOf(provisional2.getCustomer() + "/" + provisional2.getVersion());
                            }
                        });
                    }
                } catch (IOException exception) {
                    // Only the error is logged here; onPostExecute still runs and updates the grid
                    // with whatever items holds.
                    L.error(logTag, "IOException: " + exception.getMessage(), exception);
                }

                return null;
            }

            protected void finishLoading(Void result) {
                // Runs on the main thread after doInBackground has returned.
                updateGrid();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(Void result) {
                finishLoading(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getTitle() {
        return "";
    }
}
