/*
 * Wraps one ExoPlayer created in the constructor. init attaches it to a PlayerView with that
 * view's own controller turned off, and startPlay loads and starts a URI. release frees the
 * player, and it must not be used after that.
 */
package com.iflytek.languagesupport.add.media.video;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * ExoPlayer播放器：控制界面由PlayerControlView提供
 */
public class PlayerManager {

    private final SimpleExoPlayer player;

    public PlayerManager(Context context) {
        player = new SimpleExoPlayer.Builder(context).build();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void init(Context context, PlayerView playerView) {
        playerView.setUseController(false);
        playerView.setPlayer(player);
    }

    public void startPlay(String path) {
        player.setMediaItem(MediaItem.fromUri(path));
        // prepare starts loading, and setPlayWhenReady(true) makes playback begin once enough
        // media is buffered.
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void startOrPause(boolean play) {
        player.setPlayWhenReady(play);
    }

    public void release() {
        player.release();
    }

    public long getDuration() {
        // Returns C.TIME_UNSET until the media duration is known.
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }
}
