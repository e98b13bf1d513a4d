/*
 * Holds process-wide player values in a four-slot array behind a single eagerly built instance;
 * callers cast what they read back by slot, and nothing here locks.
 */
package com.garmerex.offline.mp3.music.data;

/**
 * The one store of shared player values, by slot: 0 all songs, 1 the tab the playing song came
 * from (-1 none), 2 the SongKey of the current song, 3 the play queue.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    /**
     * A slot outside 0 to 3 throws ArrayIndexOutOfBoundsException; a slot never set reads as null.
     */
    private final Object[] values = new Object[4];

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public Object getValue(final int slot) {
        return values[slot];
    }

    public void setValue(final int slot, final Object value) {
        values[slot] = value;
    }
}
