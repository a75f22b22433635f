/*
 * Gives subclasses a loadData step and an onDataLoaded callback. onCreate first finds or adds the
 * retained fragment under a fixed tag; loadData then runs the load on the thread pool with that
 * fragment passed along, and reports the outcome back on the main thread. A subclass must let
 * super.onCreate run before it calls loadData, because the background task reads retainFragment.
 */
package com.velrotor.reader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velrotor.reader.activityhelper.ArticleDataHolder;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;

import java.util.List;

/**
 * The base of the screens that show a catalog's articles rendered from its template package: loads
 * the catalog's data off the main thread (kept across recreation in a RetainFragment) and hands it
 * to onDataLoaded.
 */
public abstract class DynamicActivity extends BaseActivity {

    /**
     * These keys match the strings BaseActivity.openCatalog puts into the intent; if one changes
     * without the other, the catalog id falls back to -1.
     */
    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";

    /**
     * The tag under which the retained fragment is found again after the activity is recreated.
     */
    private static final String RETAIN_TAG = "dynamic_retain_fragment";

    /**
     * Set in onCreate and not null after it; subclasses read the loaded data from here.
     */
    protected RetainFragment retainFragment;

    /**
     * Keeps the loaded catalog data across the activity's recreation.
     */
    public static class RetainFragment extends Fragment {
        /**
         * These fields stay null until something sets them; a true flag in onDataLoaded guarantees
         * only that templateManifest is set.
         */
        private Catalog catalog;
        private TemplateManifest templateManifest;
        private List<Article> articles;
        private List<Section> sections;
        private List<Category> categories;

        public RetainFragment() {
            // Keeps this instance, and so its fields, when the activity is recreated for a
            // configuration change, instead of destroying it with the activity.
            setRetainInstance(true);
        }

        public Catalog getCatalog() {
            return catalog;
        }

        public void setCatalog(Catalog catalog) {
            this.catalog = catalog;
        }

        public TemplateManifest getTemplateManifest() {
            return templateManifest;
        }

        public void setTemplateManifest(TemplateManifest templateManifest) {
            this.templateManifest = templateManifest;
        }

        public List<Article> getArticles() {
            return articles;
        }

        public void setArticles(List<Article> articles) {
            this.articles = articles;
        }

        public List<Section> getSections() {
            return sections;
        }

        public void setSections(List<Section> sections) {
            this.sections = sections;
        }

        public List<Category> getCategories() {
            return categories;
        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up first: after a recreation the retained fragment is still attached, and adding
        // a new one would lose the data already loaded.
        retainFragment = (RetainFragment) getSupportFragmentManager().findFragmentByTag(RETAIN_TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(retainFragment, RETAIN_TAG).commitNow();
        }
    }

    /**
     * Loads the catalog of the intent with its template manifest, articles, sections and
     * categories.
     */
    protected void loadData() {
        final String customer = getIntent().getStringExtra(EXTRA_CUSTOMER);
        // The id is -1 when the intent lacks the extra.
        final int catalogId = getIntent().getIntExtra(EXTRA_CATALOG_ID, -1);
        setLoading(true);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The retained fragment is handed to the holder, and onDataLoaded reads the
                // results from it; this task's return value only reports success.
                return ArticleDataHolder.getInstance().loadData(customer, null, catalogId, true, 0, true, true, true, retainFragment);
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                // The indicator is hidden before the callback, so a subclass that shows an error
                // doesn't have to hide it.
                setLoading(false);
                // A load counts only with a template manifest: a true result without a manifest
                // becomes false, so subclasses can use getTemplateManifest without a null check.
                onDataLoaded(loaded && retainFragment.getTemplateManifest() != null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called on the main thread; the data is in retainFragment when loaded.
     */
    protected abstract void onDataLoaded(boolean loaded);
}
