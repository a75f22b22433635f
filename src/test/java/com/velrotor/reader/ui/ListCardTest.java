/*
 * Checks how many rows the RSS and teaser list adapters report when collapsed and expanded, and
 * that their button rows act when clicked. Each test builds a set-up BaseActivity as the adapters'
 * Context and counts rows through getItemCount. It then creates a button holder straight from
 * onCreateViewHolder and clicks it. For the RSS list the click must start RssActivity. For the
 * teaser list the clicks must switch the row count and report to the collapse listener.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.widget.FrameLayout;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.ui.kioskcontent.ListButtonViewHolder;
import com.velrotor.reader.ui.kioskcontent.RssListAdapter;
import com.velrotor.reader.ui.kioskcontent.TeaserListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListCardTest {

    /**
     * Builds count feed items whose title and link differ by index and passes empty, null and
     * zero-sized values for the other constructor arguments.
     */
    private static List<FullRSS> feed(int count) {
        List<FullRSS> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new FullRSS("Item " + i, "http://127.0.0.1:8642/articles/" + i + ".html", "2026-12-15", "", null, new FullRSS.ImageSize(0, 0)));
        }
        return items;
    }

    @Test
    public void rssListCountsAndMoreOpensTheRssScreen() {
        // setup() takes the activity through create, start and resume, so the shadow records the
        // intents that button clicks start.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // With two items the collapsed count is 2, the same as three collapsed items give as one
        // item plus the expand button.
        assertEquals(2, new RssListAdapter(activity, null, feed(2), false, null).getItemCount());
        // collapsed: the first item and the expand button
        assertEquals(2, new RssListAdapter(activity, null, feed(3), false, null).getItemCount());
        // Expanded, three items give 3: no extra row is added below a page's worth of items.
        assertEquals(3, new RssListAdapter(activity, null, feed(3), true, null).getItemCount());
        // expanded past a page: twenty items and the more button
        RssListAdapter many = new RssListAdapter(activity, null, feed(25), true, null);
        // Twenty-five items expanded give 20 item rows plus the more-button row at position 20, so
        // 21; the last five items get no rows.
        assertEquals(21, many.getItemCount());
        assertEquals(5, many.getItemViewType(20));
        // The holder is never bound to a RecyclerView, so the test relies on the click handler
        // being set when the holder is created.
        ListButtonViewHolder more = (ListButtonViewHolder) many.onCreateViewHolder(new FrameLayout(activity), 5);
        more.button.performClick();
        // getNextStartedActivity takes the intent that the click recorded; if none was started it
        // returns null and the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void teaserListCountsAndCollapse() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Teaser> teasers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The four teasers share every field except the index-based ones, including "News",
            // which the collapse listener later receives.
            teasers.add(new Teaser("morning", 1, i, "r" + i, "news", "T" + i, "", "", "", 1, "", 0, 0, 1, "News", "", 1));
        }
        final List<String> collapsed = new ArrayList<>();
        // collapsed::add records each value that the adapter passes to its collapse listener.
        TeaserListAdapter adapter = new TeaserListAdapter(activity, null, teasers, false, collapsed::add);
        assertEquals(2, adapter.getItemCount());
        // View type 4 is the teaser adapter's expand/collapse button row, a different number from
        // the RSS adapter's type 5.
        ListButtonViewHolder button = (ListButtonViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 4);
        // The first click expands the list: four teasers plus the button row give 5.
        button.button.performClick();
        assertEquals(5, adapter.getItemCount());
        // The second click collapses it back to 2, and by then the listener has received "News" as
        // its first value.
        button.button.performClick();
        assertEquals(2, adapter.getItemCount());
        assertEquals("News", collapsed.get(0));
        // Two teasers collapsed also give 2.
        assertEquals(2, new TeaserListAdapter(activity, null, teasers.subList(0, 2), false, null).getItemCount());
    }
}
