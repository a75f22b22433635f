package com.velrotor.reader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
     * Opens a publication at a page: one on the device opens in the reader at once; otherwise
     * authenticates the stored user (unless an answer is given), saves the catalog and queues its
     * download, then opens the reader once the catalog can be read. A refusal is shown with the
     * server's message.
     */
    public void openProvisional(final Provisional provisional, AuthenticateResponse authentication,
            final boolean allowNewVersion, final int page) {
        setLoading(true);
        AuthenticateUser.AuthenticateUserResponse onAnswer = new AuthenticateUser.AuthenticateUserResponse() {
            @Override
            public void onResponse(final AuthenticateResponse response) {
                if (response == null || !response.isAuthenticated()) {
                    setLoading(false);
                    showRefusal(response, provisional, allowNewVersion, page);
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
            return;
        }
        final AuthenticateUser authenticate = new AuthenticateUser(provisional.getCustomer(), provisional.getCatalogId(),
                User.getEmail(), User.getPassword(), User.getSubscriptionNumber(), User.getVoucher(), onAnswer);
        // A catalog on the device opens in the reader at once; only one that isn't is
        // authenticated and downloaded.
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... voids) {
                return DatabaseHelper.getInstance(Application.getAppContext()).getCatalog(provisional.getCustomer(), provisional.getCatalogId());
            }

            @Override
            protected void onPostExecute(Catalog catalog) {
                if (catalog != null && catalog.isAvailable()) {
                    setLoading(false);
                    catalog.setProvisional(provisional);
                    openCatalog(catalog, page);
                } else {
                    authenticate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

    /**
     * Shows a refusal with the server's message; the user can sign in and open the provisional
     * again from there.
     */
    private void showRefusal(AuthenticateResponse response, final Provisional provisional, final boolean allowNewVersion,
            final int page) {
        if (isFinishing()) {
            return;
        }
        String title = response != null && response.getTitle() != null && !response.getTitle().isEmpty()
                ? response.getTitle() : getString(R.string.access_denied);
        String message = response != null ? response.getMessage() : getString(R.string.network_error);
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSignIn(provisional, allowNewVersion, page);
                    }
                }).show();
    }

    /**
     * Asks for the email and password, stores them and opens the provisional again with them. An
     * empty field stores nothing.
     */
    private void showSignIn(final Provisional provisional, final boolean allowNewVersion, final int page) {
        final View form = getLayoutInflater().inflate(R.layout.sign_in, null);
        new AlertDialog.Builder(this).setTitle(R.string.sign_in).setView(form)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = ((EditText) form.findViewById(R.id.sign_in_email)).getText().toString();
                        String password = ((EditText) form.findViewById(R.id.sign_in_password)).getText().toString();
                        if (email.isEmpty() || password.isEmpty()) {
                            Toast.makeText(BaseActivity.this, R.string.sign_in_empty, Toast.LENGTH_LONG).show();
                            return;
                        }
                        User.saveCredentials(email, password);
                        openProvisional(provisional, null, allowNewVersion, page);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
