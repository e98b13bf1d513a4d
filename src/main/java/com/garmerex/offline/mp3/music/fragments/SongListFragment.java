/*
 * Shows the device's music as a list with a search row at the top, and starts playback when a song
 * row is tapped. Loading passes a storage permission check, queries the media store, sorts by
 * title and stores the result in PlayerManager slot 0, which searches filter from. The displayed
 * list is the songs field, shared with the adapter, so each refresh clears and refills it and then
 * notifies the adapter. Artwork is read during the query or later by LoadArtworkTask, and each
 * load also schedules SaveSongsTask. Search views are wired once the header row exists, retried
 * until it does.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.offline.mp3.music.MainActivity;
import com.garmerex.offline.mp3.music.adapters.SongAdapter;
import com.garmerex.offline.mp3.music.activities.PlayerActivity;
import com.garmerex.offline.mp3.music.data.LoadArtworkTask;
import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.garmerex.offline.mp3.music.data.SaveSongsTask;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.models.SongKey;
import com.garmerex.offline.mp3.music.utils.Animations;
import com.garmerex.offline.mp3.music.utils.ItemClickSupport;
import com.garmerex.offline.mp3.music.utils.MusicUtils;
import com.redrainbow.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SongListFragment extends Fragment {

    private int pageNo;
    private ViewGroup adsContainer;
    private ImageView emptyImage;
    private TextView noSongText;
    private TextView searchToggle;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private AutoCompleteTextView searchField;
    private ProgressBar progressBar;
    /**
     * Shared with the adapter built in onViewCreated, so it is changed in place and only assigned
     * once. Besides songs it can hold items inserted by MusicUtils.addAdItems, which is why
     * playSong casts entries and toSongList filters them.
     */
    private List<Object> songs;
    /**
     * Whether the current list has been sent to PlayerManager slot 3; each load or search that
     * refills the list with songs resets it, so the next tap sends the new list once.
     */
    private boolean queueSubmitted = false;

    /**
     * Runs when storage permission is denied: it clears both the stored full list in slot 0 and
     * the displayed list, so a later search finds nothing, and shows the empty-state image, text
     * and ad container.
     */
    private void showEmptyList() {
        progressBar.setVisibility(View.VISIBLE);
        PlayerManager.getInstance().setValue(0, new ArrayList<Song>());
        songs.clear();
        emptyImage.setVisibility(View.VISIBLE);
        noSongText.setVisibility(View.VISIBLE);
        adsContainer.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the page number under "PAGE_NO", which onCreate reads back into pageNo.
     */
    public static SongListFragment newInstance(final int pageNo) {
        final Bundle bundle = new Bundle();
        bundle.putInt("PAGE_NO", pageNo);

        final SongListFragment newFragment = new SongListFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Keeps, in order, only the elements that cast to Song; for example [song A, other item, song
     * B] becomes [A, B].
     */
    private List<Song> toSongList(final List<Object> objects) {
        final List<Song> songs = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            final Song song;
            try {
                song = (Song) objects.get(i);
            } catch (final Exception e) {
                continue;
            }
            songs.add(song);
        }
        return songs;
    }

    /**
     * Filters the full list in PlayerManager slot 0, not the current results, so each keystroke
     * starts again from all songs. The match is a case-insensitive substring test on the title:
     * the query "LO" matches "Hello", and an empty query matches every title.
     */
    private void searchSongs(final String query) {
        progressBar.setVisibility(View.VISIBLE);

        final List<Song> allSongs = (List<Song>) PlayerManager.getInstance().getValue(0);
        final List<Song> foundSongs = new ArrayList<>();
        for (final Song song : allSongs) {
            if (song.getTitle().toLowerCase().contains(query.toLowerCase())) {
                foundSongs.add(song);
            }
        }

        // When nothing matches, the list is left empty and the empty-state views are shown; the ad
        // container keeps whatever visibility it already had.
        if (foundSongs.size() > 0) {
            songs.clear();
            songs.addAll(foundSongs);
            MusicUtils.addAdItems(songs);
            queueSubmitted = false;
            emptyImage.setVisibility(View.GONE);
            noSongText.setVisibility(View.GONE);
        } else {
            songs.clear();
            emptyImage.setVisibility(View.VISIBLE);
            noSongText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Request code 123 is the one onRequestPermissionsResult checks; until that result arrives
     * nothing is loaded here.
     */
    private void loadSongs(final boolean shouldLoadArtworks) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        } else {
            populateSongs(shouldLoadArtworks);
        }
    }

    private void populateSongs(final boolean shouldLoadArtworks) {
        progressBar.setVisibility(View.VISIBLE);

        // Titles come from file paths rather than the media store title column, so the store's
        // TITLE ASC order no longer holds and the list is sorted again here.
        final List<Song> songs = queryDeviceSongs(shouldLoadArtworks);
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(final Song o1, final Song o2) {
                // String.compareTo is case-sensitive: "Zebra" sorts before "apple" because
                // uppercase letters have lower code points.
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });
        // Slot 0 gets the full sorted list even when it is empty, so searchSongs always filters
        // the latest load.
        PlayerManager.getInstance().setValue(0, songs);

        if (songs.size() > 0) {
            this.songs.clear();
            this.songs.addAll(songs);
            MusicUtils.addAdItems(this.songs);
            queueSubmitted = false;
            emptyImage.setVisibility(View.GONE);
            noSongText.setVisibility(View.GONE);
            adsContainer.setVisibility(View.GONE);
        } else {
            this.songs.clear();
            emptyImage.setVisibility(View.VISIBLE);
            noSongText.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

        // Asks MainActivity to mark tabs 1 to 4 for refresh after every load.
        for (int tab = 1; tab < 5; tab++) ((MainActivity) getActivity()).markTabForRefresh(tab);

        // With shouldLoadArtworks true the pictures were already read during the query; otherwise
        // LoadArtworkTask reads them, posted so it starts after the current message finishes.
        if (!shouldLoadArtworks) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new LoadArtworkTask(adapter, songs).execute();
                }
            });
        }

        // SaveSongsTask receives the same sorted list one second after every load, whether or not
        // it is empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new SaveSongsTask(getActivity(), songs).execute();
            }
        }, 1000);
    }

    /**
     * songIndex is the display position minus the header row, so it indexes the mixed list in the
     * songs field. Any exception in the body, such as a failed cast, is caught and ignored, so the
     * tap then does nothing.
     */
    private void playSong(final int songIndex) {
        try {
            final MainActivity activity = (MainActivity) getActivity();
            final Song selectedSong = (Song) songs.get(songIndex);

            final SongKey songKey = (SongKey) PlayerManager.getInstance().getValue(2);
            // When slot 1 holds 0 and the tapped song matches the SongKey in slot 2 by title,
            // artist and album, PlayerActivity is opened instead of starting playback again.
            if ((int) PlayerManager.getInstance().getValue(1) == 0 && (selectedSong.getTitle().equals(songKey.getTitle()) && selectedSong.getArtist().equals(songKey.getArtist()) && selectedSong.getAlbum().equals(songKey.getAlbum()))) {
                activity.hideBannerAd();
                startActivity(new Intent(activity, PlayerActivity.class));
                MusicUtils.setKeyboardVisible(activity, false);
            } else {
                // Otherwise slot 1 is set to 0 and, once per loaded list, the song-only list is
                // stored in slot 3 before playback starts.
                PlayerManager.getInstance().setValue(1, 0);
                if (!queueSubmitted) {
                    final List<Song> songs = toSongList(this.songs);
                    PlayerManager.getInstance().setValue(3, songs);
                    queueSubmitted = true;
                }
                // The local song-only list is out of scope here, so this bound check and cast use
                // the songs field.
                if (songIndex >= 0 && songIndex < songs.size()) {
                    activity.startPlayback((Song) songs.get(songIndex), "", 0);
                }
            }
        } catch (final Exception ignore) {
        }
    }

    /**
     * Reads each media store row flagged as music into a Song, in the store's title order. With
     * shouldLoadArtworks set, each file's embedded picture is read through one
     * MediaMetadataRetriever that is reused for every row and released after the loop.
     */
    private List<Song> queryDeviceSongs(final boolean shouldLoadArtworks) {
        final List<Song> songs = new ArrayList<>();
        final MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        final Cursor cursor = getActivity().getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        android.provider.MediaStore.Audio.Media._ID,
                        android.provider.MediaStore.Audio.Media.TITLE,
                        android.provider.MediaStore.Audio.Media.ARTIST,
                        android.provider.MediaStore.Audio.Media.ALBUM,
                        android.provider.MediaStore.Audio.Media.DURATION,
                        android.provider.MediaStore.Audio.Media.DATA,
                        android.provider.MediaStore.Audio.Media.ALBUM_ID
                },
                android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null,
                android.provider.MediaStore.Audio.Media.TITLE + " ASC"
        );

        // A null cursor gives an empty list; on an empty cursor isAfterLast is already true after
        // moveToFirst, so the loop body never runs.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
                final String artist = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                final String album = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
                final String duration = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                final String path = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));
                final Long albumId = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID));

                // The title shown and sorted on is derived from the file path; the TITLE column is
                // queried but not read.
                final String title = MusicUtils.getTitleFromPath(path);

                final Song song = new Song(id, title, artist, album, duration, path);
                song.setAlbumId(albumId);

                if (shouldLoadArtworks) {
                    loadArtwork:
                    {
                        try {
                            // If opening by path throws, a second attempt passes an empty header
                            // map; if that also fails, the labeled break skips artwork for this
                            // file but the song is still added.
                            metaRetriver.setDataSource(path);
                        } catch (final Exception e) {
                            try {
                                metaRetriver.setDataSource(path, new HashMap<String, String>());
                            } catch (final Exception ignored) {
                                // the file could not be opened, so it has no artwork to read
                                break loadArtwork;
                            }
                        }

                        try {
                            final byte[] art = metaRetriver.getEmbeddedPicture();
                            // Only a non-empty picture is stored; otherwise the song's artwork is
                            // left unchanged.
                            if (art != null && art.length > 0) {
                                song.setArtwork(art);
                            }
                        } catch (final Exception ignored) {
                        }
                    }
                }

                songs.add(song);
                cursor.moveToNext();
            }

            cursor.close();
        }
        // Release failures are ignored so the list is still returned.
        try {
            metaRetriver.release();
        } catch (final Exception ignored) {
        }
        return songs;
    }

    /**
     * Wires the search controls in the header row at layout position 0. If that row is not laid
     * out yet, findViewHolderForLayoutPosition returns null and the next line throws, which the
     * caller in onViewCreated catches in order to retry.
     */
    private void setupSearchViews() {
        MusicUtils.setKeyboardVisible(getActivity(), false);
        // the first row of the list holds the search bar
        final SongAdapter.SongViewHolder viewHolder = (SongAdapter.SongViewHolder) recyclerView.findViewHolderForLayoutPosition(0);
        searchToggle = viewHolder.titleText;
        final RelativeLayout searchBar = viewHolder.searchBar;
        searchField = viewHolder.searchField;
        searchField.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Any of these five IME actions runs the search with the field's current text.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String query = searchField.getText().toString();
                    searchSongs(query);
                    // Focus is asked for again 200 ms later, after searchSongs has refreshed the
                    // list whose header row holds this field.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchField.requestFocus();
                        }
                    }, 200);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of it still runs.
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int arg1, final int arg2, final int arg3) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int arg1, final int arg2, final int arg3) {
                // Searches on every text change, including the change to empty made by the clear
                // button, which lists all songs again.
                searchSongs(s.toString());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchField.requestFocus();
                    }
                }, 200);
            }
        });

        final ImageView searchBtn = viewHolder.searchButton;
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(Animations.clickAnimation);
                // Opening the bar hides the title, shows the keyboard and makes this button
                // unclickable; only the clear button pressed on an empty field makes it clickable
                // again.
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    searchField.requestFocus();
                    MusicUtils.setKeyboardVisible(getActivity(), true);
                    searchToggle.setVisibility(View.GONE);
                    searchBtn.setClickable(false);
                } else {
                    searchBar.setVisibility(View.GONE);
                    searchToggle.setVisibility(View.VISIBLE);
                    MusicUtils.setKeyboardVisible(getActivity(), false);
                }
            }
        });

        // Same toggle as the search button, but without the click animation.
        searchToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    searchField.requestFocus();
                    MusicUtils.setKeyboardVisible(getActivity(), true);
                    searchToggle.setVisibility(View.GONE);
                    searchBtn.setClickable(false);
                } else {
                    searchBar.setVisibility(View.GONE);
                    searchToggle.setVisibility(View.VISIBLE);
                    MusicUtils.setKeyboardVisible(getActivity(), false);
                }
            }
        });

        viewHolder.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(Animations.clickAnimation);
                // The first press empties the field, which relists all songs through the text
                // watcher; a press on an already empty field closes the bar and re-enables the
                // search button.
                if (searchField.getText() != null && !searchField.getText().toString().isEmpty()) {
                    searchField.setText(null);
                } else {
                    searchToggle.setVisibility(View.VISIBLE);
                    searchBar.setVisibility(View.GONE);
                    searchBtn.setClickable(true);
                    MusicUtils.setKeyboardVisible(getActivity(), false);
                }
            }
        });
    }

    /**
     * Redraws the current rows without reloading; the adapter and its list stay the same.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the empty-state ad container and redraws the list.
     */
    public void onAdsLoaded() {
        MusicUtils.loadAds(adsContainer);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads straight away without the permission check, leaving artwork to LoadArtworkTask.
     */
    public void reloadSongs() {
        populateSongs(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_song, container, false);
    }

    /**
     * Posted so it runs after the current message. While search setup has not finished,
     * searchField is null and nothing happens; otherwise a non-empty query is searched again and
     * an empty one reloads from the device with artwork read afterwards.
     */
    public void reapplySearch() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (searchField != null) {
                    final String query = searchField.getText().toString();
                    if (!query.isEmpty()) {
                        searchSongs(query);
                    } else {
                        loadSongs(false);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Granted: loads with artwork read during the query. Denied, or empty results when
                // the request is cancelled: the empty state is shown and the stored list cleared.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    populateSongs(true);
                } else {
                    showEmptyList();
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the page number that newInstance placed in the arguments.
        pageNo = getArguments().getInt("PAGE_NO");

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are found through the activity's view hierarchy rather than the view passed
        // in.
        progressBar = getActivity().findViewById(R.id.pb_song_loading);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorToolbar), PorterDuff.Mode.MULTIPLY);
        noSongText = getActivity().findViewById(R.id.tv_song_no_song);
        emptyImage = getActivity().findViewById(R.id.iv_song_no_song);
        adsContainer = getActivity().findViewById(R.id.ll_ads_container_empty_song);
        MusicUtils.loadAds(adsContainer);
        swipeRefresh = getActivity().findViewById(R.id.srl_song);
        // Created before the adapter so both refer to this one list object.
        songs = new ArrayList<>();
        adapter = new SongAdapter(getActivity(), songs, 0);
        // The header row holds the search bar, which is why click positions are shifted by one and
        // setupSearchViews looks at position 0.
        adapter.setHeaderEnabled(true);
        recyclerView = getActivity().findViewById(R.id.rv_song);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setNestedScrollingEnabled(false);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(final RecyclerView recyclerView, final int position, final View v) {
                // list positions are shifted by one for the search row
                if (MusicUtils.getItemType(songs, (position - 1)) == 0) {
                    // Only items that MusicUtils.getItemType reports as type 0 start playback;
                    // taps on other rows are ignored.
                    playSong(position - 1);
                }
            }
        });

        // Posted so loading starts after the views above are set up. Search setup waits a further
        // 30 ms for the header row to be bound, and while the row is not laid out it tries again
        // every 30 ms through the list, which runs no more tries once it is detached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Either asks for permission or loads with artwork read during the query.
                loadSongs(true);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            setupSearchViews();
                        } catch (Exception e) {
                            recyclerView.postDelayed(this, 30);
                        }

                    }
                }, 30);
            }
        });

        // Pull to refresh goes through reapplySearch, so it keeps the current query rather than
        // always showing all songs.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reapplySearch();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the keyboard again on return when the search field still has focus.
        if (searchField != null && searchField.isFocused()) {
            MusicUtils.setKeyboardVisible(getActivity(), true);
        }

    }
}
