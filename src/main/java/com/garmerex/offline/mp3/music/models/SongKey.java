/*
 * Immutable record of the song the player treats as current, built only through create and read by
 * the player screen and by SongAdapter, which matches rows on title, artist and album.
 */
package com.garmerex.offline.mp3.music.models;

/**
 * Names the current song (PlayerManager slot 2): its title, artist and album, the playlist it plays
 * from and whether it plays.
 */
public class SongKey {

    private final String title;
    private final String artist;
    private final String album;
    private final String playlistId;
    private final boolean playing;

    private SongKey(final String title, final String artist, final String album, final String playlistId, final boolean playing) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.playlistId = playlistId;
        this.playing = playing;
    }

    /**
     * A factory over the private constructor; each call gives a new instance, and SongKey defines
     * no equals, so keys are compared field by field as SongAdapter does.
     */
    public static SongKey create(final String title, final String artist, final String album, final String playlistId, final boolean playing) {
        return new SongKey(title, artist, album, playlistId, playing);
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
