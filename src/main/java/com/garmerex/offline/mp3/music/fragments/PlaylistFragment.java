/*
 * Shows one playlist page: onViewCreated wires a SongAdapter over this fragment's songs list and
 * then fills it from SongDatabase. A tap copies the shown songs into a fresh queue in
 * PlayerManager slot 3 and hands the tapped song to MainActivity with this page's number.
 * reloadSongs and refreshList are called by the pager adapter; the list object never changes, only
 * its contents, so the adapter keeps seeing it.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.offline.mp3.music.MainActivity;
import com.garmerex.offline.mp3.music.adapters.SongAdapter;
import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.garmerex.offline.mp3.music.database.SongDatabase;
import com.garmerex.offline.mp3.music.utils.ItemClickSupport;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.Animations;
import com.garmerex.offline.mp3.music.utils.MusicUtils;
import com.redrainbow.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist page: the songs saved as playlist "" in SongDatabase. Its views are looked up in its
 * own view, since four pages live at once.
 */
public class PlaylistFragment extends Fragment {

    /**
     * Read from the PAGE_NO argument; passed to the adapter and to playTrack along with the tapped
     * song.
     */
    private int pageNo;
    /**
     * Typed as Object so it can be given to SongAdapter, which takes mixed lists; in this class it
     * only ever receives Song objects, which the tap handler relies on when it casts.
     */
    private final List<Object> songs = new ArrayList<>();
    private SongAdapter adapter;
    private View noSongText;
    private ViewGroup adsContainer;

    public static PlaylistFragment newInstance(final int pageNo) {
        final Bundle bundle = new Bundle();
        // Kept in the arguments bundle rather than a field, so the page number survives the
        // fragment being recreated.
        bundle.putInt("PAGE_NO", pageNo);
        final PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNo = getArguments().getInt("PAGE_NO");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_playlist, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noSongText = view.findViewById(R.id.tv_playlist_no_song);
        adsContainer = view.findViewById(R.id.ll_ads_container_playlist);
        adapter = new SongAdapter(getActivity(), songs, pageNo);
        final RecyclerView recyclerView = view.findViewById(R.id.rv_playlist);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(final RecyclerView recyclerView, final int position, final View v) {
                // Built from the list at the moment of the tap, so a later reload does not change
                // the queue already handed over.
                final List<Song> queue = new ArrayList<>();
                for (final Object song : songs) {
                    queue.add((Song) song);
                }
                // The queue is stored before playTrack runs, so SongLoader with the empty id
                // returns it. The position indexes the queue directly, since this page's adapter
                // has no header row.
                PlayerManager.getInstance().setValue(3, queue);
                ((MainActivity) getActivity()).playTrack(queue.get(position), "", pageNo);
            }
        });
        // Runs only after adapter and noSongText are set, since reloadSongs uses both.
        reloadSongs();
    }

    /** Lists the saved songs again, or the empty state when there are none. */
    public void reloadSongs() {
        songs.clear();
        songs.addAll(SongDatabase.getInstance(getActivity()).getSongs(""));
        // The empty-state text shows when the database has no rows for the id; the list stays in
        // place but empty.
        noSongText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // Redraws the rows without rereading the database, which is enough to move the
        // current-song colour.
        adapter.notifyDataSetChanged();
    }

    public void onAdsLoaded() {
        // Uses the one shared second native ad view from Animations, not a view of this page's
        // own.
        MusicUtils.moveInto(adsContainer, Animations.secondNativeAdView);
    }
}
