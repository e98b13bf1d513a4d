/*
 * Attaches one shared click listener to each row view as it is attached to the RecyclerView; on a
 * tap it looks up the row's current adapter position and calls the registered listener. A tap
 * before setOnItemClickListener is ignored.
 */
package com.garmerex.offline.mp3.music.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a tap on any row of a RecyclerView to one listener, with the row's adapter position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    /**
     * One listener object serves all rows; the clicked view tells them apart.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (listener != null) {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row whose
                // position is pending, and that value is passed on unchanged.
                listener.onItemClick(recyclerView, recyclerView.getChildAdapterPosition(v), v);
            }
        }
    };

    private ItemClickSupport(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // Set on every attach, so new and recycled rows alike get it; it replaces any
                // click listener the row view already had.
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(final View view) {
            }
        });
    }

    /**
     * Each call adds another attach listener to the RecyclerView, so one call per RecyclerView is
     * enough.
     */
    public static ItemClickSupport addTo(final RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }
}
