package com.quavalia.shelaah.utils;

import android.media.MediaPlayer;

/**
 * The player that ShowSongsActivity and SearchActivity stream song urls with.
 */
public class CustomMediaPlayer extends MediaPlayer {
}
