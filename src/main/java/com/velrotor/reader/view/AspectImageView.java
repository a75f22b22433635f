/*
 * Image view whose measured size can be forced to a fixed width-to-height ratio. Either setter
 * installs a ViewAspectRatioMeasurer. From then on, onMeasure hands both measure specs to it and
 * adopts the width and height it computes. Until a ratio is set, measuring falls back to the
 * normal ImageView behaviour.
 */
package com.velrotor.reader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velrotor.reader.view.helpers.ViewAspectRatioMeasurer;

public class AspectImageView extends ImageView {
    private ViewAspectRatioMeasurer measurer;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The ratio is width divided by height in floating point, so 1600 by 900 gives about 1.78. The
     * measurer is rebuilt only when this differs from its current ratio.
     */
    public void setAspectRatioFromSize(int width, int height) {
        double aspectRatioFromSize = (double)width / (double)height;
        if (measurer == null || measurer.getAspectRatio() != aspectRatioFromSize) {
            measurer = new ViewAspectRatioMeasurer(aspectRatioFromSize);
        }
    }

    public void setAspectRatio(double aspectRatio) {
        if (measurer == null || measurer.getAspectRatio() != aspectRatio) {
            measurer = new ViewAspectRatioMeasurer(aspectRatio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measurer != null) {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
