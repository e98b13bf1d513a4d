/*
 * Backs a RecyclerView whose items list mixes Song objects and ad View objects, with an optional
 * leading search row that is not in the list. Every adapter position is shifted by offset() before
 * indexing items, so toggling headerEnabled changes the meaning of every position. Song rows show
 * title, artist and decoded artwork; ad rows move the stored View into a FrameLayout on each bind.
 * The list is held by reference, so callers change it and then notify.
 */
package com.garmerex.offline.mp3.music.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.models.SongKey;
import com.garmerex.offline.mp3.music.utils.MusicUtils;
import com.redrainbow.musicplayer.R;

import java.util.List;

/**
 * Rows of songs and ad items; with the header enabled, row 0 is the search row. The current song
 * (PlayerManager slot 2) has its title in green.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private static final int TYPE_SONG = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_SEARCH = 2;

    private final Activity activity;
    /**
     * The caller's list itself, not a copy; changes to it appear once the caller notifies the
     * adapter.
     */
    private final List<Object> items;
    /**
     * Defaults to false; set it before the list is laid out or notify afterwards, since every
     * count and position depends on it.
     */
    private boolean headerEnabled;

    /** mode: the page the list belongs to. */
    public SongAdapter(final Activity activity, final List<Object> items, final int mode) {
        this.activity = activity;
        this.items = items;
    }

    public void setHeaderEnabled(final boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    /**
     * 1 when the search row takes position 0, else 0. Example: 3 items with the header give a
     * count of 4, and position 2 reads items index 1.
     */
    private int offset() {
        return headerEnabled ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }

    @Override
    public int getItemViewType(final int position) {
        if (position < offset()) {
            return TYPE_SEARCH;
        }
        // MusicUtils.getItemType is asked about the list index; 0 means a song, any other value is
        // treated as an ad.
        return MusicUtils.getItemType(items, position - offset()) == 0 ? TYPE_SONG : TYPE_AD;
    }

    @Override
    public SongViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Ad rows start as an empty FrameLayout; the ad view itself is attached at bind time.
        if (viewType == TYPE_AD) {
            return new SongViewHolder(new FrameLayout(activity));
        }
        final int layout = viewType == TYPE_SEARCH ? R.layout.item_search : R.layout.item_song;
        return new SongViewHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        // Uses the holder's own view type rather than recomputing it, so the casts below match the
        // view that was created.
        final int type = holder.getItemViewType();
        if (type == TYPE_SEARCH) {
            return;
        }
        final Object item = items.get(position - offset());
        if (type == TYPE_AD) {
            ((ViewGroup) holder.itemView).removeAllViews();
            MusicUtils.moveInto((ViewGroup) holder.itemView, (View) item);
            return;
        }
        final Song song = (Song) item;
        holder.titleText.setText(song.getTitle());
        holder.artistText.setText(song.getArtist());
        // The artwork bytes are decoded on every bind; null bytes, or bytes BitmapFactory cannot
        // decode, fall back to the default drawable.
        Bitmap artwork = null;
        if (song.getArtwork() != null) {
            artwork = BitmapFactory.decodeByteArray(song.getArtwork(), 0, song.getArtwork().length);
        }
        if (artwork != null) {
            holder.artworkImage.setImageBitmap(artwork);
        } else {
            holder.artworkImage.setImageResource(R.drawable.ic_img_song_default);
        }
        // Slot 2 must hold a SongKey whenever a song row binds. A row counts as current when
        // title, artist and album all match by equals, so two tracks with identical tags are both
        // shown green.
        final SongKey current = (SongKey) PlayerManager.getInstance().getValue(2);
        final boolean playing = song.getTitle().equals(current.getTitle())
                && song.getArtist().equals(current.getArtist()) && song.getAlbum().equals(current.getAlbum());
        holder.titleText.setTextColor(ContextCompat.getColor(activity, playing ? R.color.green_common : R.color.white));
    }

    /** The one holder: the search row's views, the song row's views, or an ad row. */
    public static class SongViewHolder extends RecyclerView.ViewHolder {

        /**
         * findViewById gives null for ids missing from the layout, so a song row has null search
         * fields, the search row has null song fields, and an ad row has all of them null.
         */
        public final TextView titleText;
        public final TextView artistText;
        public final ImageView artworkImage;
        public final RelativeLayout searchBar;
        public final AutoCompleteTextView searchField;
        public final ImageView searchButton;
        public final View clearButton;

        SongViewHolder(final View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_song_title);
            artistText = itemView.findViewById(R.id.tv_song_artist);
            artworkImage = itemView.findViewById(R.id.iv_song_artwork);
            searchBar = itemView.findViewById(R.id.rl_search_bar);
            searchField = itemView.findViewById(R.id.actv_search);
            searchButton = itemView.findViewById(R.id.iv_search);
            clearButton = itemView.findViewById(R.id.btn_search_clear);
        }
    }
}
