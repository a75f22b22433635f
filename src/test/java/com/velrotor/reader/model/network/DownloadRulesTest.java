/*
 * Checks the download rules against the app database and the content server that TestSupport.setUp
 * returns. Most tests seed rows through catalog(), which stores a catalog with a download row, and
 * then read the stored DownloadInfo back to see what a call changed. The timing tests set
 * DownloadInfo fields by hand. The service, version and template tests let the code reach the
 * server, then wait for the result or count requests in the server's log through count().
 */
package com.velrotor.reader.model.network;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.Application;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.activityhelper.AutoDelete;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.DownloadUrls;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.network.UpdateTemplatePackageTask;
import com.velrotor.reader.utilities.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.util.Map;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /**
     * Set by TestSupport.setUp; its requests list holds what the app asked the server for, and
     * count() reads it.
     */
    private ContentServer server;
    private DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        // Singleton over the app database; each test reads its results back through it rather than
        // from the objects it passed in.
        database = DatabaseHelper.getInstance(Application.getAppContext());
    }

    /**
     * Stores a catalog for the customer and id, reads it back so the returned object is the stored
     * row, and gives it a download row with all URLs null. full picks Full or Partial content and
     * starred sets the star, both traits that auto delete checks; the title is the customer and
     * date joined by a space.
     */
    private Catalog catalog(String customer, int id, String date, boolean full, boolean starred) {
        Catalog catalog = new Catalog(0, customer, date, id, 2, 1, 1, 600, 800, "news", false, customer + " " + date);
        catalog.setPartialContent(full ? AbstractCatalogData.PartialContent.Full : AbstractCatalogData.PartialContent.Partial);
        catalog.setStarred(starred);
        database.insertCatalog(catalog);
        Catalog stored = database.getCatalog(customer, id);
        database.insertDownload(stored, new DownloadUrls(null, null, null, null, null, null), false);
        return stored;
    }

    @Test
    public void retryTimeAndRemainingWait() {
        DownloadInfo info = new DownloadInfo(Application.getAppContext());
        info.lastModified = 1000000;
        // With no failures the next retry time is just the given time: 5000 in, 5000 out, whatever
        // lastModified holds.
        assertEquals(5000, info.computeNextRetryTime(5000));
        info.numFailed = 3;
        // Three failures double the base wait twice, so with lastModified at 1000000 the result
        // lies between 1000000 + 120000 and 1000000 + 240120.
        long next = info.computeNextRetryTime(5000);
        // (offset 0..1000 + 1000) * 30 ms, doubled for each failure after the first
        assertTrue(next >= 1000000 + 30000 * 4 && next <= 1000000 + 60030 * 4);
        // A retryAfter value replaces the backoff even with three failures: the result is
        // lastModified plus it, 1000000 + 500 = 1000500.
        info.retryAfter = 500;
        assertEquals(1000500, info.computeNextRetryTime(5000));

        // For status 194 the remaining wait is the next retry time less now: 1000500 - 900000 =
        // 100500. Once now is past that time, as with 2000000, the wait is 0.
        info.status = 194;
        assertEquals(1000500 - 900000, info.getRemainingWait(900000));
        assertEquals(0, info.getRemainingWait(2000000));
        // Status 200 yields Long.MAX_VALUE and 192 yields 0, whatever now is, so only 194 counts
        // down.
        info.status = 200;
        assertEquals(Long.MAX_VALUE, info.getRemainingWait(0));
        info.status = 192;
        assertEquals(0, info.getRemainingWait(0));
    }

    @Test
    public void startsOnlyDownloadableStates() {
        Catalog catalog = catalog("morning", 1, "2026-12-01", true, false);
        DownloadInfo info = database.getDownloadInfo(database.getDownloadId("morning", 1));
        // control 1 is what pauseDownload stores, as OpenPublicationTest shows, and a row with it
        // does not start.
        info.control = 1;
        assertFalse(info.startDownload(Runnable::run));
        info.control = 0;
        info.status = 198;
        assertFalse(info.startDownload(Runnable::run));
        // Status 194 with one failure and lastModified set to now is still inside its 30 to 60
        // second wait, so it is refused; lastModified 0 puts the retry time far in the past.
        info.status = 194;
        info.numFailed = 1;
        info.lastModified = System.currentTimeMillis();
        assertFalse("waits for its retry time", info.startDownload(Runnable::run));
        info.lastModified = 0;
        // The executor does nothing, so the task never runs and the row keeps the 192 that
        // startDownload wrote itself.
        assertTrue(info.startDownload(command -> { }));
        assertEquals(192, database.getDownloadInfo(info.downloadId).status);
        assertNotNull(catalog);
    }

    @Test
    public void aFailedDownloadIsRetriedWhenItsWaitHasPassed() throws Exception {
        Catalog catalog = new Catalog(0, "morning", "2026-12-01", 5, 2, 1, 1, 600, 800, "news", false, "");
        catalog.setPartialContent(AbstractCatalogData.PartialContent.Full);
        database.insertCatalog(catalog);
        // The page URL template names a path the server does not serve, so the first attempt
        // fails.
        database.insertDownload(database.getCatalog("morning", 5),
                new DownloadUrls(null, "http://127.0.0.1:8642/missing?page={PAGE}", null, null, null, null), false);
        long id = database.getDownloadId("morning", 5);
        // create() and startCommand drive the service lifecycle directly, as the system would for
        // a start.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        service.startCommand(0, 1);
        // The download runs off the test thread, so its status is polled until it reaches 194.
        TestSupport.waitFor(() -> database.getDownloadInfo(id).status == 194);

        // the failed task starts the service again, which plans its next run
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Feeding the recorded intent back in with a new start id is what makes the service
        // schedule the alarm checked below.
        service.withIntent(again).startCommand(0, 2);
        AlarmManager alarms = (AlarmManager) Application.getAppContext().getSystemService(Context.ALARM_SERVICE);
        TestSupport.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm's PendingIntent targets DownloadService, which is how the retry reaches the
        // service again.
        assertEquals(DownloadService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // after the first failure: 30 to 60 seconds after it
        long wait = alarm.getTriggerAtMs() - database.getDownloadInfo(id).lastModified;
        // With numFailed 1 the formula in retryTimeAndRemainingWait gives (0..1000 + 1000) * 30,
        // that is 30000 to 60000 ms after lastModified, plus the same 30 ms slack.
        assertTrue(String.valueOf(wait), wait >= 30000 && wait <= 60030);
        // Scheduling the retry leaves the row at 194.
        assertEquals(194, database.getDownloadInfo(id).status);
    }

    @Test
    public void aNewVersionTakesTheOldVersionsFilesWithIt() throws Exception {
        catalog("morning", 1201, "2026-12-15", true, false);
        // A page file is written under the catalog's customer/id folder before the new version
        // arrives.
        Storage.getInstance().saveStream(new ByteArrayInputStream("old".getBytes("UTF-8")), "morning/1201/page_1.glyphs");
        // Fetches the same customer and id from the server as a Provisional.
        Provisional versionTwo = Provisional.fetchItem("morning", 1201);
        // saveCatalog must report success, store the fetched version and remove the earlier
        // version's page file.
        assertTrue(new DownloadManager().saveCatalog(versionTwo, null, true, false));
        assertEquals(versionTwo.getVersion(), database.getCatalog("morning", 1201).getVersion());
        assertFalse(Storage.getInstance().exists("morning/1201/page_1.glyphs"));
    }

    @Test
    public void cancelRunningDownloadsStopsTheLastRunningOne() {
        catalog("morning", 1, "2026-12-01", true, false);
        catalog("morning", 2, "2026-12-02", true, false);
        long first = database.getDownloadId("morning", 1);
        long second = database.getDownloadId("morning", 2);
        // Only the first row is set to 192.
        database.updateDownloadStatus(first, 192);
        // The row at 192 is moved to 194, the same status a failed attempt leaves.
        new DownloadManager().cancelRunningDownloads();
        assertEquals(194, database.getDownloadInfo(first).status);

        // With no row at 192 the call changes nothing: both rows stay at 190.
        database.updateDownloadStatus(first, 190);
        new DownloadManager().cancelRunningDownloads();
        assertEquals(190, database.getDownloadInfo(first).status);
        assertEquals(190, database.getDownloadInfo(second).status);
    }

    @Test
    public void autoDeleteTakesOldUnstarredFullCatalogs() throws Exception {
        // Each of the other three catalogs differs from old in one trait: starred, partial
        // content, or a date far in the future.
        catalog("old", 1, "2020-01-01", true, false);
        catalog("starred", 2, "2020-01-01", true, true);
        catalog("partial", 3, "2020-01-01", false, false);
        catalog("recent", 4, "2099-01-01", true, false);

        // With no auto_delete preference set, a run deletes nothing.
        new AutoDelete().run();
        assertTrue("auto delete is off by default", !database.getDownloadInfo(database.getDownloadId("old", 1)).deleted);

        // Stored as the string "7", which the analytics event reports back as the delete setting;
        // only old, the full, unstarred and older catalog, is deleted.
        ReaderPreferenceUtilities.putString("auto_delete", "7");
        new AutoDelete().run();
        assertTrue(database.getDownloadInfo(database.getDownloadId("old", 1)).deleted);
        assertFalse(database.getDownloadInfo(database.getDownloadId("starred", 2)).deleted);
        assertFalse(database.getDownloadInfo(database.getDownloadId("partial", 3)).deleted);
        assertFalse(database.getDownloadInfo(database.getDownloadId("recent", 4)).deleted);
        // reported as an automatic delete with the setting in force
        DataLayer dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
        // The event reaches the data layer after the run returns, so it is polled before its map
        // is read.
        TestSupport.waitFor(() -> dataLayer.get("vl_event_delete") != null);
        assertEquals("Automatic", ((Map<?, ?>) dataLayer.get("vl_event_delete")).get("vl_value_delete_mode"));
        assertEquals("7", ((Map<?, ?>) dataLayer.get("vl_event_delete")).get("vl_value_delete_setting"));
    }

    @Test
    public void templatePackageWithTheSameHashIsNotFetchedAgain() throws Exception {
        Catalog catalog = catalog("morning", 1201, "2026-12-15", true, false);
        UpdateTemplatePackageTask.TemplatePackageInfo info = UpdateTemplatePackageTask.fetchTemplatePackageInfo(catalog);
        // The first update for this customer and template name downloads the zip and stores its
        // hash.
        assertTrue(new UpdateTemplatePackageTask("morning", "news", info.getZipUrl(), info.getHash(), null).update());
        assertEquals(info.getHash(), database.getTemplatePackage("morning", "news").getHash());
        // Number of zip fetches so far, kept to prove that the next call adds none.
        int fetches = count("/templates/package.zip");

        // With the same hash as the stored package, update returns false and no request for the
        // zip reaches the server.
        assertFalse(new UpdateTemplatePackageTask("morning", "news", info.getZipUrl(), info.getHash(), null).update());
        assertEquals(fetches, count("/templates/package.zip"));
        // another hash replaces the package
        assertTrue(new UpdateTemplatePackageTask("morning", "news", info.getZipUrl(), "other", null).update());
        // A different hash makes update fetch the zip once more and return true.
        assertEquals(fetches + 1, count("/templates/package.zip"));
        // Packages are kept per customer and template name, so the "sport" name still has none.
        assertNull(database.getTemplatePackage("morning", "sport"));
    }

    /**
     * Counts logged requests whose text begins with path, so requests with a query string after
     * the path still match.
     */
    private int count(String path) {
        int count = 0;
        // The list is read while holding its monitor, the same lock KioskTest takes before
        // clearing it.
        synchronized (server.requests) {
            for (String request : server.requests) {
                if (request.startsWith(path)) {
                    count++;
                }
            }
        }
        return count;
    }
}
