/*
 * Fans out analytics events to every registered AbstractTracker, running each dispatch in an
 * AsyncTask so callers, typically on the UI thread, do not wait on tracker work. One shared
 * instance holds the tracker list and four start timestamps for publication, article, application
 * and RSS sessions. The paired start/stop methods run on AsyncTask.SERIAL_EXECUTOR, which runs
 * tasks one at a time in submission order, so a stop queued after its start sees the timestamp
 * that start wrote. One-shot events run on THREAD_POOL_EXECUTOR, so their order relative to each
 * other is not fixed. showHotspots groups enrichments by template id and reports a capped number
 * from each group.
 */
package com.velrotor.reader.utilities;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Section;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingUtilities {

	/**
	 * Created on the first getInstance call and then returned by every later call.
	 */
	private static TrackingUtilities		instance				= null;
	/**
	 * Log tag used by the debug messages in download and downloadCompleted.
	 */
	private final String                    tag                             = TrackingUtilities.class.getSimpleName();
	/**
	 * Copied on write, so a tracker added while an event loops over the list on a pool thread
	 * does not break that loop.
	 */
	private List<AbstractTracker>			trackers				= new CopyOnWriteArrayList<AbstractTracker>();
	/**
	 * Wall-clock milliseconds recorded by openPublication, or 0 when no publication session is
	 * open; closePublication turns it into seconds and resets it to 0.
	 */
	private long							publicationOpenTime		= 0;
	/**
	 * Same start-time scheme as publicationOpenTime, set by startArticleReading and consumed by
	 * stopArticleReading.
	 */
	private long                            articleOpenTime         = 0;
	/**
	 * Same start-time scheme, set by startApplication and consumed by stopApplication.
	 */
	private long                            applicationStartTime    = 0;
	/**
	 * Same start-time scheme, set by startRss and consumed by stopRss.
	 */
	private long                            rssOpenTime             = 0;

	/**
	 * Private so that getInstance is the only way to obtain the shared instance.
	 */
	private TrackingUtilities()
	{
	}

	public static TrackingUtilities getInstance()
	{
		if (instance == null)
			instance = new TrackingUtilities();

		return instance;
	}

	/**
	 * Returns the field itself rather than a copy, so callers iterate the same list that
	 * addTracker appends to; iterating a CopyOnWriteArrayList walks a snapshot taken when the loop
	 * starts.
	 */
	public List<AbstractTracker> getTrackers()
	{
		// Throws UnsupportedOperationException if trackers is null rather than returning null to
		// the event loops.
		if (trackers == null) {
            throw new UnsupportedOperationException("Trying to access an analytics tracker which hasn't been setup");
		}

		return trackers;
	}

	public void addTracker(final AbstractTracker intracker)
	{
		// A null argument is ignored, and a tracker already in the list by equals is not added
		// again, so each event reaches each distinct tracker once.
		if ((intracker != null) && !trackers.contains(intracker))
		{
			trackers.add(intracker);
		}
	}

	/**
	 * Unlike the other events, this runs synchronously on the caller's thread; User calls it after
	 * a credential change has been committed.
	 */
	public void notifyUserLoginChanged()
	{
		for (AbstractTracker tracker : getTrackers())
		{
			tracker.userLoginChanged();
		}
	}

	/* --------------- Article events -------------------------------------------------- */

    public void startArticleReading(final Catalog catalog, final Article article)
    {
        // Runs on the serial executor so this start and the matching stopArticleReading run in the
        // order they were queued.
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // Only the first start records a time; a second start before a stop is ignored.
                // Example: start at 10 000 ms, start again at 12 000 ms, stop at 25 000 ms gives
                // (25 000 − 10 000) / 1000 = 15 seconds.
                if (articleOpenTime == 0)
                {
                    articleOpenTime = Calendar.getInstance().getTime().getTime();

                    for (AbstractTracker tracker : getTrackers())
                    {
                        tracker.trackArticleReadingStart(catalog, article);
                    }
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void stopArticleReading(final Catalog catalog, final Article article)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // A stop without an open start does nothing and notifies no tracker.
                if (articleOpenTime > 0)
                {
                    for (AbstractTracker tracker : getTrackers())
                    {
                        // The elapsed time is recomputed inside the loop for each tracker, and
                        // integer division truncates, so 1 999 ms is reported as 1 second.
                        tracker.trackArticleReadingStop(catalog, article, (Calendar.getInstance().getTime().getTime() - articleOpenTime) / 1000);
                    }

                    // Reset only after every tracker has been told, so the next
                    // startArticleReading can record a fresh start.
                    articleOpenTime = 0;
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /* --------------- Search events -------------------------------------------------- */

    public void search(final Catalog catalog, final String keyword, final AbstractTracker.Action type, final int result)
    {
        // The pool executor may run this alongside other pool events, so trackers can receive them
        // in any order.
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackSearch(catalog, keyword, type, result);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* --------------- Account events -------------------------------------------------- */

    public void login(final Provisional article, final AbstractTracker.LoginMethod method, final boolean facebook)
    {
        // The Provisional argument, named article here, is passed to trackLogin unchanged.
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackLogin(article, method, facebook);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void logout()
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackLogout();
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same start/stop pattern as article reading, using applicationStartTime.
     */
    public void startApplication(final boolean firstTime, final AbstractTracker.StartingMethods startingMethod, final boolean fromStart)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // Repeated startApplication calls before a stopApplication do not notify trackers
                // again, so the firstTime, startingMethod and fromStart values of later calls are
                // dropped.
                if (applicationStartTime == 0)
                {
                    applicationStartTime = Calendar.getInstance().getTime().getTime();

                    for (AbstractTracker tracker : getTrackers())
                    {
                        tracker.applicationStarted(firstTime, startingMethod, fromStart);
                    }
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void stopApplication()
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // Skipped when no start was recorded, so an extra stopApplication reports nothing.
                if (applicationStartTime > 0)
                {
                    for (AbstractTracker tracker : getTrackers())
                    {
                        // Duration in whole seconds since the recorded start, recomputed for each
                        // tracker.
                        tracker.applicationStopped((Calendar.getInstance().getTime().getTime() - applicationStartTime) / 1000);
                    }

                    // Cleared so that the next startApplication records a new start time and
                    // notifies trackers again.
                    applicationStartTime = 0;
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void download(final Catalog catalog, final String productId, final boolean trial)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // Logged on the pool thread before the trackers are called.
                L.debug(tag, "trackDownload");

                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackDownload(catalog, productId, trial);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The id parameter is read inside the anonymous task, which requires it to be effectively
     * final even though it is not declared final.
     */
    public void downloadCompleted(final Catalog catalog, final long fileSize, final boolean wasInterrupted, long id)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // The log text reports the wasInterrupted flag as "incomplete".
                L.debug(tag, "trackDownloadCompleted incomplete=" + wasInterrupted);

                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackDownloadCompleted(catalog, fileSize, wasInterrupted, id);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Forwards the screen name unchanged; the trackers decide how it is reported.
     */
    public void openScreen(final String screenName)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackScreenOpening(screenName);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*-----------Connection ----------------*/

    public void internetConnectionChanged(final boolean connected, final boolean onWiFi)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackInternetConnection(connected, onWiFi);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Forwards the bookmark event; openBookmarkedArticle below takes the same arguments for the
     * matching open event.
     */
    public void bookmarkArticle(final Catalog catalog, final Article article, final AbstractTracker.Type type, final String articleName)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackBookmarkedArticle(catalog, article, type, articleName);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void openBookmarkedArticle(final Catalog catalog, final Article article, final AbstractTracker.Type type, final String articleName)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackBookmarkedArticleOpened(catalog, article, type, articleName);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Forwards the subscription number and cancelled flag to trackPurchase unchanged.
     */
    public void purchase(final Provisional provisional, final String subscriptionNumber, final boolean cancelled)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackPurchase(provisional, subscriptionNumber, cancelled);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deletePublication(final Catalog catalog, final boolean cancelled)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackDeletePublication(catalog, cancelled);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same serial start/stop pattern as article reading, using rssOpenTime.
     */
    public void startRss(final FullRSS fullRSS)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // Only the first startRss before a stopRss records a time and reports
                // trackRssClicked.
                if (rssOpenTime == 0)
                {
                    rssOpenTime = Calendar.getInstance().getTime().getTime();

                    for (AbstractTracker tracker : getTrackers())
                    {
                        tracker.trackRssClicked(fullRSS);
                    }
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void stopRss(final FullRSS fullRSS)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // Only reports a close when a start was recorded.
                if (rssOpenTime > 0)
                {
                    for (AbstractTracker tracker : getTrackers())
                    {
                        // Duration in whole seconds since startRss, recomputed for each tracker.
                        tracker.trackRssClosed(fullRSS, (Calendar.getInstance().getTime().getTime() - rssOpenTime) / 1000);
                    }

                    // Cleared after reporting so that the next startRss is counted again.
                    rssOpenTime = 0;
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Both an Article and a FullRSS are passed, and each tracker receives them unchanged.
     */
    public void shareArticle(final Catalog catalog, final Article article, final FullRSS fullRSS, final AbstractTracker.Type type, final AbstractTracker.SharingTarget sharingTarget)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackSharing(catalog, article, fullRSS, type, sharingTarget);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same serial start/stop pattern as article reading, using publicationOpenTime.
     */
    public void openPublication(final Catalog catalog)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                // A second openPublication before closePublication neither resets the start time
                // nor notifies trackers.
                if (publicationOpenTime == 0)
                {
                    publicationOpenTime = Calendar.getInstance().getTime().getTime();

                    for (AbstractTracker tracker : getTrackers())
                    {
                        tracker.trackPublicationOpening(catalog);
                    }
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void closePublication(final Catalog catalog)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                if (publicationOpenTime > 0)
                {
                    // Computed once before the loop, so every tracker receives the same duration,
                    // unlike the article, application and RSS stops, which recompute it per
                    // tracker.
                    long time = (Calendar.getInstance().getTime().getTime() - publicationOpenTime) / 1000;

                    for (AbstractTracker tracker : getTrackers())
                    {
                        tracker.trackPublicationClosed(catalog, time);
                    }

                    // Cleared after all trackers are notified, so the next openPublication is
                    // recorded.
                    publicationOpenTime = 0;
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void galleryInteraction(final Catalog catalog, final Article article, long index)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackGalleryInteraction(catalog, article, index);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void orientationChanged(final boolean landscape)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackOrientation(landscape);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The int action is forwarded unchanged; its meaning is defined by the trackers.
     */
    public void showAd(final Catalog catalog, final Ad advertisement, final Article article, final int action)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackAd(catalog, advertisement, article, action);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void adClicked(final Catalog catalog, final Ad advertisement, final Article article, final long index)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackAdClicked(catalog, advertisement, article, index);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void adClosed(final Catalog catalog, final Ad advertisement, final Article article, final long index)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackAdClosed(catalog, advertisement, article, index);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports hotspot enrichments, capped per template-id group so that large templates are not
     * reported in full.
     */
    public void showHotspots(final Catalog catalog, final List<Enrichment> enrichments)
    {
        // For a null or empty list no task is started at all.
        if (enrichments != null && enrichments.size() > 0)
        {
            new AsyncTask<Void, Void, Void>()
            {

                @Override
                protected Void doInBackground(final Void... inparams)
                {
                    // The cap is read from the integer resource each time the task runs. Example:
                    // with a cap of 3, a group of 5 enrichments reports only its first 3 in list
                    // order; a cap of 0 or less reports none.
                    int HOTSPOT_ENRICHMENT_LIMIT = Application.getAppResources().getInteger(R.integer.hotspot_limit);
                    // Groups are keyed by template id; each group's list keeps the enrichments in
                    // input order.
                    SparseArray<List<Enrichment>> denormalizedEnrichments = groupEnrichmentsById(enrichments);

                    // SparseArray is walked by position, which follows ascending key order, so
                    // groups are reported in template-id order.
                    for (int i = 0; i < denormalizedEnrichments.size(); i++)
                    {
                        int key = denormalizedEnrichments.keyAt(i);

                        List<Enrichment> templateEnrichments = denormalizedEnrichments.get(key);

                        // The inner loop runs once per tracker, so every tracker receives the same
                        // capped subset of each group.
                        for (AbstractTracker tracker : getTrackers())
                        {
                            // track at most the configured hotspot limit of enrichments per group
                            for (int j = 0; j < templateEnrichments.size() && j < HOTSPOT_ENRICHMENT_LIMIT; j++)
                            {
                                tracker.trackHotspot(catalog, templateEnrichments.get(j));
                            }
                        }
                    }

                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void hotspotClicked(final Catalog catalog, final Enrichment enrichment)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackHotspotClicked(catalog, enrichment);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Forwards the page index as given; closePage takes the duration from its caller instead of
     * measuring it here.
     */
    public void openPage(final Catalog catalog, final Section section, final int page)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackPage(catalog, section, page);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The duration comes from the caller, unlike closePublication, which measures it from its own
     * timestamp.
     */
    public void closePage(final Catalog catalog, final Section section, final int pageIndex, final long duration)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackPageClosed(catalog, section, pageIndex, duration);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void openSection(final Catalog catalog, final Section section)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackSection(catalog, section);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * As with closePage, the duration is supplied by the caller and passed through unchanged.
     */
    public void closeSection(final Catalog catalog, final Section section, final long duration)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackSectionClosed(catalog, section, duration);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Forwards all position and size values to trackZoom unchanged; no geometry is computed here.
     */
    public void zoom(final Catalog catalog, final boolean disablePaging, final int pageIndex, final int left, final int centerX, final int top, final int centerY, final int screenWidth, final int screenHeight, final int scaledImageLength, final AbstractTracker.ZoomMethod method)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(final Void... inparams)
            {
                for (AbstractTracker tracker : getTrackers())
                {
                    tracker.trackZoom(catalog, disablePaging, pageIndex, left, centerX, top, centerY, screenWidth, screenHeight, scaledImageLength, method);
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Helper method which groups the enrichments on their template id.
     */
    private SparseArray<List<Enrichment>> groupEnrichmentsById(List<Enrichment> enrichments)
    {
        // SparseArray keeps keys in ascending order. Example: template ids 7, 3, 7 for enrichments
        // a, b, c give {3: [b], 7: [a, c]}.
        SparseArray<List<Enrichment>> ordered = new SparseArray<List<Enrichment>>();
        for (Enrichment enrichment : enrichments)
        {
            // indexOfKey returns a negative value when the template id has no group yet.
            int index = ordered.indexOfKey(enrichment.getTemplateId());
            if (index < 0)
            {
                // A new list is started for the first enrichment of each template id.
                List<Enrichment> templateList = new ArrayList<Enrichment>();
                templateList.add(enrichment);
                ordered.put(enrichment.getTemplateId(), templateList);
            }
            else
            {
                // Later enrichments with the same template id are appended to the existing list,
                // preserving input order.
                List<Enrichment> templateList = ordered.get(enrichment.getTemplateId());
                templateList.add(enrichment);
            }
        }

        return ordered;
    }
}
