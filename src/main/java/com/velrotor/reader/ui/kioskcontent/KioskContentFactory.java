/*
 * Groups the card helpers for one provisional and teaser list so the adapter can bind cover,
 * section and teaser cards by teaser index. All helpers are built once in the constructor with the
 * same activity and provisional.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.CoverImageCardHelper;

import java.util.List;

public class KioskContentFactory {

    private final ArticleTeaserCardHelper articleTeaserHelper;
    private final CoverImageCardHelper coverImageHelper;
    private final List<Teaser> teasers;
    private FrontPageCardHelper frontPageHelper;
    private SectionsCardHelper sectionsHelper;
    private Provisional provisional;

    public KioskContentFactory(BaseActivity activity, Provisional provisional, List<Teaser> teasers) {
        this.provisional = provisional;
        this.teasers = teasers;
        this.frontPageHelper = new FrontPageCardHelper(activity, this.provisional);
        this.sectionsHelper = new SectionsCardHelper(activity, this.provisional);
        this.articleTeaserHelper = new ArticleTeaserCardHelper(activity, this.provisional);
        this.coverImageHelper = new CoverImageCardHelper(activity, this.provisional);
    }

    /**
     * An index past the end of the teaser list gives a null teaser, which is passed on to the
     * helper unchanged; bindTeaserCard does the same for a full bind.
     */
    public void updateTeaserCard(int position, TeaserCardViewHolder holder) {
        Teaser teaser = (position < teasers.size()) ? teasers.get(position) : null;
        articleTeaserHelper.update(teaser, holder);
    }

    public void bindTeaserCard(int position, TeaserCardViewHolder holder) {
        Teaser teaser = (position < teasers.size()) ? teasers.get(position) : null;
        articleTeaserHelper.bind(teaser, holder);
    }

    public void bindCoverImage(Teaser teaser, CoverImageCardViewHolder holder) {
        coverImageHelper.bind(teaser, holder);
    }

    public void bindFrontPage(FrontPageCardViewHolder holder) {
        // The front-page helper is told whether any teasers exist, which is false for a null or
        // empty list.
        frontPageHelper.bind(holder, hasTeasers());
    }

    protected boolean hasTeasers() {
        return teasers != null && teasers.size() > 0;
    }

    public void bindSections(FrontPageCardViewHolder holder) {
        sectionsHelper.bind(holder);
    }
}
