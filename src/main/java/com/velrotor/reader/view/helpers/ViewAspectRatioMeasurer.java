/*
 * Computes a size for a given width-to-height ratio from a pair of measure specs and keeps it for
 * the getters, so measure must run before they are read.
 */
package com.velrotor.reader.view.helpers;

import android.view.View;

/**
 * Measures a view to the largest size of a fixed aspect ratio (width / height) that fits the
 * measure specs.
 */
public class ViewAspectRatioMeasurer {

    private final double aspectRatio;
    private int measuredWidth;
    private int measuredHeight;

    public ViewAspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        boolean widthFree = widthMode == View.MeasureSpec.UNSPECIFIED;
        boolean heightFree = heightMode == View.MeasureSpec.UNSPECIFIED;

        // Two exact sizes win and the ratio is ignored.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            measuredWidth = width;
            measuredHeight = height;
        } else if (heightMode == View.MeasureSpec.EXACTLY || (widthFree && !heightFree)) {
            measuredHeight = height;
            measuredWidth = (int) (height * aspectRatio);
            if (widthMode == View.MeasureSpec.AT_MOST && measuredWidth > width) {
                measuredWidth = width;
                measuredHeight = (int) (width / aspectRatio);
            }
        } else {
            measuredWidth = width;
            measuredHeight = (int) (width / aspectRatio);
            if (heightMode == View.MeasureSpec.AT_MOST && measuredHeight > height) {
                measuredHeight = height;
                measuredWidth = (int) (height * aspectRatio);
            }
        }
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
