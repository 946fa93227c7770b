package com.github.chrisbanes.photoview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for Chris Banes' PhotoView, which no registry here serves: a plain image view (the
 * default fit-centre scaling, no pinch zoom).
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Only a Context constructor, unlike PhotoView.
     */
    public PhotoView(Context context) {
        super(context);
    }
}
