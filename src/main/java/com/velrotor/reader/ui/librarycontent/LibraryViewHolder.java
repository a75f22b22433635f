/*
 * Holds the views of one library row and updates its download controls. The constructor looks up
 * each child view once. Callers then set the downloading flag and call updateToggleIcon to match
 * the button to it. They report progress through setDownloadProgress, which detaches the progress
 * container from the button row once the download count reaches the total. The catalog position
 * and id are read here but never assigned in this class, so callers set them when binding a row.
 */
package com.velrotor.reader.ui.librarycontent;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

public class LibraryViewHolder extends RecyclerView.ViewHolder {
    protected int catalogPosition;
    protected String catalogId;
    protected ImageButton autoDeletePreventionButton;
    protected ImageButton toggleDownloadButton;
    protected ProgressBar downloadProgressBar;
    protected RelativeLayout downloadProgressContainer;
    /**
     * Only updateToggleIcon reads this flag, so setDownloading alone leaves the icon unchanged
     * until updateToggleIcon runs.
     */
    protected boolean downloading = false;
    protected LinearLayout imageButtonContainer;
    protected FrameLayout deleteOverlay;
    protected ImageView selectedDeleteIcon;
    protected TextView titleView;
    protected ProgressBar loadingProgressBar;
    protected AsyncTask<Void, Void, Integer> pageCountTask;
    protected TextView dateView;
    protected AsyncTask<Void, Void, String> titleLoadTask;
    public FrameLayout frontpageFeedbackOverlay;
    private static final String tag = LibraryViewHolder.class.getSimpleName();

    /**
     * Each view is found once here so later updates need no tree search. Views missing from the
     * inflated layout come back as null, which is why setDownloadProgress checks the progress bar
     * before using it.
     */
    public LibraryViewHolder(View itemView) {
        super(itemView);
        autoDeletePreventionButton = (ImageButton) itemView.findViewById(R.id.library_auto_delete_prevention);
        toggleDownloadButton = (ImageButton) itemView.findViewById(R.id.library_toggle_download_status);
        downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.library_download_progress_bar);
        downloadProgressContainer = (RelativeLayout) itemView.findViewById(R.id.library_download_progress_container);
        imageButtonContainer = (LinearLayout) itemView.findViewById(R.id.library_image_button_container);
        selectedDeleteIcon = (ImageView) itemView.findViewById(R.id.library_selected_drawable_for_delete);
        titleView = (TextView) itemView.findViewById(R.id.library_item_title);
        dateView = (TextView) itemView.findViewById(R.id.library_item_date);
        frontpageFeedbackOverlay = (FrameLayout) itemView.findViewById(R.id.library_item_frontpage_feedback_overlay);
        deleteOverlay = (FrameLayout) itemView.findViewById(R.id.overlay_for_displaying_selected_to_delete);
    }

    public int getCatalogPosition() {
        return catalogPosition;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * The icon shows the action the button would take: a pause icon while downloading, a resume
     * icon while stopped.
     */
    public void updateToggleIcon() {
        if (downloading) {
            toggleDownloadButton.setImageResource(R.drawable.ic_pause_library);
        } else {
            toggleDownloadButton.setImageResource(R.drawable.ic_resume_library);
        }
    }

    /**
     * GONE, unlike INVISIBLE, also frees the container's space in the row layout.
     */
    public void setProgressContainerVisible(boolean visible) {
        downloadProgressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The maximum is set before the progress because ProgressBar clamps progress to its current
     * maximum. For example, with an old max of 100, setting progress 180 first would stick at 100
     * before total 250 arrived. Equal values, including 0 of 0, detach the container from the
     * button row rather than hiding it. After that, setProgressContainerVisible changes the
     * visibility of a view that is no longer in the row.
     */
    public void setDownloadProgress(int downloaded, int total) {
        if (downloadProgressBar != null) {
            L.verbose(tag, "Setting progress " + downloaded + " with total " + total + " for catalog" + getCatalogPosition());
            downloadProgressBar.setMax(total);
            downloadProgressBar.setProgress(downloaded);
            if (downloaded == total) {
                L.verbose(tag, "Removing download progress bar");
                imageButtonContainer.removeView(downloadProgressContainer);
            }
        }
    }
}
