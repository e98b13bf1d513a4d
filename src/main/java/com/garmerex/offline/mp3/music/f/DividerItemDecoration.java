package com.garmerex.offline.mp3.music.f;

import android.content.Context;

/**
 * A line between list rows; orientation 1 is vertical.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(final Context context, final int orientation) {
        super(context, orientation);
    }
}
