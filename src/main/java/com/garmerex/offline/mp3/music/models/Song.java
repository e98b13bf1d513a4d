/*
 * Holds one song's tags and file path, fixed at construction, plus three values filled in later:
 * an album id, artwork bytes from LoadArtworkTask, and a cover path from SaveSongsTask or the
 * database.
 */
package com.garmerex.offline.mp3.music.models;

/**
 * One song of the media store. The artwork is the embedded picture when read; the image path is
 * the cover file SaveSongsTask wrote from it, or null.
 */
public class Song {

    private final int id;
    private final String title;
    private final String artist;
    private final String album;
    /**
     * Kept as text both here and in the database column.
     */
    private final String duration;
    private final String path;
    /**
     * A boxed Long, so it may be null.
     */
    private Long albumId;
    /**
     * Stored and returned as the same array, not copied; SongAdapter decodes it on each bind and
     * SaveSongsTask writes it to a file.
     */
    private byte[] artwork;
    private String imagePath;

    public Song(final int id, final String title, final String artist, final String album, final String duration, final String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.path = path;
    }

    public int getId() {
        return id;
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

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public void setAlbumId(final Long albumId) {
        this.albumId = albumId;
    }

    public byte[] getArtwork() {
        return artwork;
    }

    public void setArtwork(final byte[] artwork) {
        this.artwork = artwork;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }
}
