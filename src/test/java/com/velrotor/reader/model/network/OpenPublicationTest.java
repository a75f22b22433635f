/*
 * Drives the kiosk in a landscape tablet configuration, from a tap on the first cover through to
 * the reader, the download service and the sign-in dialogs. tapCover opens the kiosk and clicks
 * the cover, and runDownloadService replays a service start that the app recorded. nextDialog and
 * signIn walk the refusal and sign-in dialogs. Each run of the service takes one recorded start
 * off the queue, so tests call it once for each start the app made and discard any they do not
 * want to run.
 */
package com.velrotor.reader.model.network;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.User;
import com.velrotor.reader.utilities.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OpenPublicationTest {

    private DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept; these tests check only what reaches the database,
        // storage and UI.
        TestSupport.setUp();
        database = DatabaseHelper.getInstance(Application.getAppContext());
    }

    private static KioskActivity tapCover() throws Exception {
        // setup() takes the activity through create, start and resume; the waits that follow cover
        // loading that finishes later.
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        TestSupport.waitFor(activity::isLoaded);
        // The first registered fragment and its view appear only after loading, and the list binds
        // its first holder later still, hence the chained waits.
        TestSupport.waitFor(() -> Application.getRegistry(activity).get(0) != null && Application.getRegistry(activity).get(0).getView() != null);
        RecyclerView list = (RecyclerView) Application.getRegistry(activity).get(0).getView().findViewById(R.id.kiosk_content_recycler_view);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Position 0 is the cover card; clicking its front page image starts the open flow.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.front_page_image).performClick();
        return activity;
    }

    /** Runs the download service as the system would for the intent the app started it with. */
    static void runDownloadService() {
        // Takes the earliest start the shadow application recorded; the assertion fails the test
        // if the app started another service first.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Each call builds a fresh service instance with that intent and runs one command on it.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void grantedCatalogDownloadsAndOpens() throws Exception {
        // With saved credentials the tap goes straight to the reader, without the refusal dialog
        // the signed-out test sees.
        User.saveCredentials("reader@example.com", "secret");
        KioskActivity activity = tapCover();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), reader.getComponent().getClassName());
        // A tap on the cover opens the reader at page 1.
        assertEquals(1, reader.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", -1));

        // Opening has already stored catalog 1201 as Full, with 4 articles and template manifest
        // version 3, before the service runs.
        Catalog catalog = database.getCatalog("morning", 1201);
        assertEquals(AbstractCatalogData.PartialContent.Full, catalog.getPartialContent());
        assertEquals(4, database.getArticles(catalog, null).size());
        assertEquals(3, TemplateManifest.load("morning", "news").getVersion());

        // The page files arrive only once the service runs; page 4 is checked for both its glyphs
        // file and its jpg.
        runDownloadService();
        long downloadId = database.getDownloadId("morning", 1201);
        TestSupport.waitFor(() -> database.getDownloadInfo(downloadId).status == 200);
        assertTrue(Storage.getInstance().exists("morning/1201/page_4.glyphs"));
        assertTrue(Storage.getInstance().exists("morning/1201/page_4.jpg"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is shown, and its text says the catalog is downloaded.
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("is downloaded"));
    }

    @Test
    public void pauseResumeAndDeleteActOnTheDownload() throws Exception {
        User.saveCredentials("reader@example.com", "secret");
        KioskActivity activity = tapCover();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Discards the start that opening made, so the next runDownloadService handles the start
        // made by the pause.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Catalog catalog = database.getCatalog("morning", 1201);
        long downloadId = database.getDownloadId("morning", 1201);
        DownloadManager downloads = new DownloadManager();

        // Pausing stores control 1, and the service run then fetches no page.
        downloads.pauseDownload(catalog);
        runDownloadService();
        assertEquals(1, database.getDownloadInfo(downloadId).control);
        assertTrue(!Storage.getInstance().exists("morning/1201/page_1.glyphs"));

        // The prioritized page is stored at once, before the service runs.
        downloads.setPrioritizedPage(catalog, 3);
        assertEquals(3, database.getDownloadInfo(downloadId).prioritizePage);
        runDownloadService();
        // resumeDownload returns true, and the next service run takes the download to 200.
        assertTrue(downloads.resumeDownload(catalog));
        runDownloadService();
        TestSupport.waitFor(() -> database.getDownloadInfo(downloadId).status == 200);

        // Deletion also runs through the service: the catalog row goes away and page 3's file is
        // removed.
        assertTrue(downloads.deleteCatalog(catalog));
        runDownloadService();
        TestSupport.waitFor(() -> database.getCatalog("morning", 1201) == null);
        assertTrue(!Storage.getInstance().exists("morning/1201/page_3.glyphs"));
    }

    /** The dialog shown after the given one, once it shows. */
    private static AlertDialog nextDialog(Dialog previous) throws Exception {
        // Compares by reference, so a new dialog counts only once it shows; with null, the first
        // showing dialog is accepted.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog signIn(AlertDialog refusal, String email, String password) throws Exception {
        // The refusal's negative button opens the sign-in dialog.
        refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog signIn = nextDialog(refusal);
        ((EditText) signIn.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the sign-in dialog to close, then returns it so the caller can wait for
        // whatever dialog comes after it.
        TestSupport.waitFor(() -> !signIn.isShowing());
        return signIn;
    }

    @Test
    public void refusedUserSignsInAndTheSameProvisionalOpens() throws Exception {
        KioskActivity activity = tapCover();
        AlertDialog refusal = nextDialog(null);
        // Without credentials the tap shows the refusal and stores no catalog.
        assertEquals("The email or password is not right.", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertNull(database.getCatalog("morning", 1201));

        // an empty password stores nothing
        AlertDialog signIn = signIn(refusal, "reader@example.com", "");
        // An empty password is refused with a toast, and no email is saved.
        assertEquals("Give both the email and the password.", ShadowToast.getTextOfLatestToast());
        assertEquals("", User.getEmail());

        RecyclerView list = (RecyclerView) Application.getRegistry(activity).get(0).getView().findViewById(R.id.kiosk_content_recycler_view);
        // Tapping the cover again brings the refusal back, as the dialog that follows the closed
        // sign-in one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.front_page_image).performClick();
        signIn(nextDialog(signIn), "reader@example.com", "secret");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", -1));
        // Valid credentials open the reader at page 1 and save the email.
        assertEquals("reader@example.com", User.getEmail());
    }
}
