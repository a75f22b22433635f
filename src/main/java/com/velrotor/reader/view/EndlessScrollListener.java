/*
 * Scroll listener for a RecyclerView that asks subclasses to load neighbouring sections when the
 * user nears either end of the list. On each scroll event it compares the layout manager's
 * positions against a preload threshold and looks up the section of the last or first provisional
 * entry. It then either calls loadSection with a direction and entry count or, once that section
 * was already requested and is the outermost one, calls onEdgeReached. It also forwards the scroll
 * offset to an optional listener.
 */
package com.velrotor.reader.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.utilities.Screen;

import java.util.ArrayList;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final String tag = EndlessScrollListener.class.getSimpleName();

    private final int sectionPosition;
    /**
     * Number of items of slack before an end counts as reached: four on tablets, two otherwise.
     */
    private int preloadThreshold = Screen.isTablet() ? 4 : 2;
    private ArrayList<Provisional> provisionals = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * lastSectionId holds the section most recently requested and starts null, so a first trigger
     * goes to loadSection rather than reporting an edge.
     */
    private String lastSectionName, firstSectionName, lastSectionId;
    private KioskFragment.OnScrolledListener scrolledListener;

    public EndlessScrollListener(LinearLayoutManager layoutManager, ArrayList<Provisional> provisionals, String lastSectionName, String firstSectionName, int sectionPosition) {
        this.layoutManager = layoutManager;
        this.provisionals = provisionals;
        this.lastSectionName = lastSectionName;
        this.firstSectionName = firstSectionName;
        this.sectionPosition = sectionPosition;
    }

    public void setProvisionals(ArrayList<Provisional> provisionals) {
        this.provisionals = provisionals;
    }

    public void setScrolledListener(KioskFragment.OnScrolledListener scrolledListener) {
        this.scrolledListener = scrolledListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int itemPosition = layoutManager.findFirstVisibleItemPosition();

        //region Reached the end of list
        if (totalItemCount - visibleItemCount <= (itemPosition + preloadThreshold) && provisionals.size() > 0 && dy > 0) {
            Provisional provisional = provisionals.get(provisionals.size() - 1);
            String provSectionName = provisional.getCustomer();
            if (provisional.getCustomer().equals(lastSectionName) && provSectionName.equals(lastSectionId)) {
                onEdgeReached();
            } else if (!provSectionName.equals(lastSectionId)) {
                loadSection(provSectionName, -1, countProvisionalsOf(provSectionName));
                // Remembering the section stops later scroll events from requesting it again.
                lastSectionId = provSectionName;
            }
        }
        //endregion

        //region Reached the beginning of list
        if (itemPosition <= preloadThreshold && provisionals.size() > 0 && dy < 0) {
            Provisional provisional = provisionals.get(0);
            String provSectionName = provisional.getCustomer();
            if (provisional.getCustomer().equals(firstSectionName) && provSectionName.equals(lastSectionId)) {
                onEdgeReached();
            } else if (!provSectionName.equals(lastSectionId)) {
                // At the top the direction passed is 1; at the bottom it is -1.
                loadSection(provSectionName, 1, countProvisionalsOf(provSectionName));
                lastSectionId = provSectionName;
            }
        }
        //endregion

        //region Track Scroll
        if (scrolledListener != null && recyclerView.getChildAt(0) != null) {
            int offsetFromTop = recyclerView.computeVerticalScrollOffset();
            scrolledListener.onScrolled(sectionPosition, offsetFromTop, dy);
        }
        //endregion
    }

    /**
     * Entries with a null customer never match, and zero is returned when none do.
     */
    private int countProvisionalsOf(String section) {
        int count = 0;
        for (Provisional p : provisionals) {
            if (section.equals(p.getCustomer())) {
                count++;
            }
        }
        return count;
    }

    public abstract void loadSection(String sectionName, int direction, int sectionCount);
    public abstract void onEdgeReached();
}
