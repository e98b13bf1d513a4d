/*
 * Runs playback for a bound client. The client sets the playlist, current song, playlist id and
 * tab, then calls startPlaying; songIndex ties currentSong to its place in the playlist so
 * playNext and playPrevious can step from it. loadedPath records which file the MediaPlayer holds
 * and, together with restartPlayback, decides whether play resumes or reloads. Every state change
 * goes through setState, which keeps playerState and the broadcast in step, and completion chains
 * straight into the next song.
 */
package com.garmerex.offline.mp3.music.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.garmerex.offline.mp3.music.models.Song;

import java.util.List;

/**
 * Plays the current song of its playlist with one MediaPlayer. Broadcasts
 * ACTION_PLAYER_CHANGE_STATE_ALM (extra PLAYER_STATE_ALM) on each state change, and
 * ACTION_NEXT_PREV_FROM_SERVICE_ALM when it moves on to the next song by itself.
 */
public class MusicServiceLocal extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public class LocalBinder extends Binder {
        public MusicServiceLocal getService() {
            return MusicServiceLocal.this;
        }
    }

    /**
     * Returned for every bind; clients call getService on it to reach this instance directly.
     */
    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    /**
     * Mirrors the last state broadcast; isPlaying reads it instead of asking the MediaPlayer.
     */
    private PlayerState playerState = PlayerState.IDLE;
    private List<Song> playlist;
    private Song currentSong;
    /**
     * Index of currentSong in playlist, kept in step by setCurrentSong and moveTo.
     */
    private int songIndex;
    private String playlistId;
    private int tabIndex = -1;
    /**
     * Path of the file set on the MediaPlayer, or null after a reset, a failed setDataSource or an
     * error; play and getCurrentPosition take null to mean nothing is loaded.
     */
    private String loadedPath;
    /**
     * Forces the next startPlaying to reload even when the current song's path equals loadedPath;
     * for example playNext on a one-song playlist wraps to the same file and starts it from the
     * beginning.
     */
    private boolean restartPlayback;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    private void setState(final PlayerState state) {
        playerState = state;
        // PlayerState is an enum, so it goes into the intent as a Serializable extra.
        sendBroadcast(new Intent("ACTION_PLAYER_CHANGE_STATE_ALM").putExtra("PLAYER_STATE_ALM", state));
    }

    /** Plays the current song; one already loaded only resumes, unless a restart was asked for. */
    public void startPlaying() {
        // currentSong must be set before this is called, since its path is read first.
        if (!restartPlayback && currentSong.getPath().equals(loadedPath)) {
            play();
            return;
        }
        // Cleared here so one request forces only one reload.
        restartPlayback = false;
        player.reset();
        // Cleared before setDataSource so that a failed load leaves nothing marked as loaded and
        // the next play tries again.
        loadedPath = null;
        try {
            player.setDataSource(currentSong.getPath());
        } catch (final Exception e) {
            setState(PlayerState.ERROR);
            return;
        }
        loadedPath = currentSong.getPath();
        // Listeners get INITIALIZED and then PREPARING at once; STARTED follows only when
        // onPrepared runs.
        setState(PlayerState.INITIALIZED);
        setState(PlayerState.PREPARING);
        player.prepareAsync();
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Playback starts as soon as preparation completes; there is no prepared-but-paused state.
        play();
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        setState(PlayerState.COMPLETED);
        // COMPLETED is broadcast before the next song's INITIALIZED and PREPARING, and the
        // next-song broadcast goes out after the reload has been requested.
        playNext();
        sendBroadcast(new Intent("ACTION_NEXT_PREV_FROM_SERVICE_ALM"));
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        loadedPath = null;
        setState(PlayerState.ERROR);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and playback does not advance.
        return true;
    }

    /** Resumes the loaded song, or loads the current one again after a reset. */
    public void play() {
        // With nothing loaded this reloads; startPlaying then skips its resume branch because
        // loadedPath is null, so the two calls do not loop.
        if (loadedPath == null) {
            startPlaying();
            return;
        }
        player.start();
        setState(PlayerState.STARTED);
    }

    public void pause() {
        player.pause();
        setState(PlayerState.PAUSED);
    }

    /** Moves to the next song, wrapping round at the end, and plays it. */
    public void playNext() {
        // Example: with 4 songs at index 3 the next index is 0. The playlist must be set and
        // non-empty.
        moveTo(songIndex + 1 < playlist.size() ? songIndex + 1 : 0);
    }

    /** Moves to the previous song, wrapping round at the start, and plays it. */
    public void playPrevious() {
        // Example: at index 0 of 4 songs this moves to index 3.
        moveTo(songIndex > 0 ? songIndex - 1 : playlist.size() - 1);
    }

    private void moveTo(final int index) {
        songIndex = index;
        currentSong = playlist.get(index);
        // Forces a reload even if the new song has the same path as the loaded one.
        restartPlayback = true;
        startPlaying();
    }

    public void resetPlayer() {
        // Broadcasts IDLE; the current song and index stay, so a later play reloads the same song.
        player.reset();
        loadedPath = null;
        setState(PlayerState.IDLE);
    }

    public boolean isPlaying() {
        return playerState == PlayerState.STARTED;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public int getCurrentPosition() {
        // Returns 0 without querying the player when nothing is loaded.
        return loadedPath == null ? 0 : player.getCurrentPosition();
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public void setPlaylist(final List<Song> playlist) {
        this.playlist = playlist;
    }

    /** Makes the given song current, at its place in the playlist. */
    public void setCurrentSong(final Song song) {
        // If no path matches, the given object stays current and songIndex keeps its old value;
        // with duplicate paths the last match wins, since the loop does not stop early.
        currentSong = song;
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getPath().equals(song.getPath())) {
                songIndex = i;
                // The playlist's own object replaces the argument, so later steps and comparisons
                // use the playlist entries.
                currentSong = playlist.get(i);
            }
        }
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(final String playlistId) {
        this.playlistId = playlistId;
    }

    /** The tab the current song was started from. */
    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(final int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Lets a client make the next startPlaying reload the current file from the start.
     */
    public void setRestartPlayback(final boolean restartPlayback) {
        this.restartPlayback = restartPlayback;
    }
}
