/*
 * Values MusicServiceLocal holds as playerState and broadcasts as the PLAYER_STATE_ALM extra.
 */
package com.garmerex.offline.mp3.music.service;

public enum PlayerState {
    IDLE, INITIALIZED, PREPARING, STARTED, PAUSED, STOPPED, COMPLETED, RELEASE, ERROR
}
