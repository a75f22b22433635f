package com.velrotor.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velrotor.reader.activityhelper.AuthenticateUser;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.AuthenticateResponse;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloadManager;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.ApplicationTrackerHelper;
import com.velrotor.reader.utilities.User;

/**
 * The base of the app's screens: reports the app's start and stop to the analytics, shows
 * progress and opens publications.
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

    /**
     * Makes the layout's toolbar the screen's action bar.
     */
    protected Toolbar setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return toolbar;
    }

    /**
     * Shows or hides the screen's loading indicator, where its layout has one.
     */
    public void setLoading(boolean loading) {
        View indicator = findViewById(R.id.loading_indicator);
        if (indicator != null) {
            indicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens a publication at a page: authenticates the stored user (unless an answer is given),
     * saves the catalog and queues its download, then opens the reader once the catalog can be
     * read. A refusal is shown with the server's message.
     */
    public void openProvisional(final Provisional provisional, AuthenticateResponse authentication,
            final boolean allowNewVersion, final int page) {
        setLoading(true);
        AuthenticateUser.AuthenticateUserResponse onAnswer = new AuthenticateUser.AuthenticateUserResponse() {
            @Override
            public void onResponse(final AuthenticateResponse response) {
                if (response == null || !response.isAuthenticated()) {
                    setLoading(false);
                    showRefusal(response);
                    return;
                }
                new AsyncTask<Void, Void, Catalog>() {
                    @Override
                    protected Catalog doInBackground(Void... voids) {
                        new DownloadManager().saveCatalog(provisional, response, allowNewVersion, true);
                        return DatabaseHelper.getInstance(Application.getAppContext()).getCatalog(provisional.getCustomer(), provisional.getCatalogId());
                    }

                    @Override
                    protected void onPostExecute(Catalog catalog) {
                        setLoading(false);
                        if (catalog != null && catalog.isAvailable()) {
                            catalog.setProvisional(provisional);
                            openCatalog(catalog, page);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        if (authentication != null) {
            onAnswer.onResponse(authentication);
        } else {
            new AuthenticateUser(provisional.getCustomer(), provisional.getCatalogId(), User.getEmail(), User.getPassword(),
                    User.getSubscriptionNumber(), User.getVoucher(), onAnswer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Opens a readable catalog in the reader (as articles where dynamic articles are on) at the
     * page.
     */
    public void openCatalog(Catalog catalog, int page) {
        Intent intent;
        if (Application.useDynamicArticles()) {
            intent = new Intent(this, DynamicArticleActivity.class);
            intent.setData(Uri.parse("content:Catalog=" + catalog.getCustomer() + "/" + catalog.getCatalogId()));
            intent.putExtra("extra_customer", catalog.getCustomer());
            intent.putExtra("extra_catalog_id", catalog.getCatalogId());
            intent.putExtra("extra_type", 1);
            intent.putExtra("extra_from_teaser_or_library", true);
        } else {
            intent = new Intent(this, SpreadActivity.class);
            intent.putExtra("com.velrotor.reader.catalog", catalog);
            intent.putExtra("com.velrotor.reader.provisional", catalog.getProvisional());
            intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void showRefusal(AuthenticateResponse response) {
        if (isFinishing()) {
            return;
        }
        String title = response != null && response.getTitle() != null && !response.getTitle().isEmpty()
                ? response.getTitle() : getString(R.string.access_denied);
        String message = response != null ? response.getMessage() : getString(R.string.network_error);
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
