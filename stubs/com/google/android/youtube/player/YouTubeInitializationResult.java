/*
 * Stand-in for the YouTube Android Player API (a video renderer that can't be had here).
 * Not the real library.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
