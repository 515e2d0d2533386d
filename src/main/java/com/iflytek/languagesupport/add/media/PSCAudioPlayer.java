/*
 * Plays audio from a local path, or from a cached copy of a network URL, through one Android
 * MediaPlayer, and reports each stage to registered listeners. Every event carries the caller's
 * callback tag. play stores that tag and passes a path to play_, which resets the player, installs
 * its prepared, completion and error handlers, and prepares asynchronously; sound starts only in
 * onPrepared. After preparation a Handler may poll the position every 50 ms, both to report it and
 * to end an optional time segment. pause, resume, stop and release use the isPausing flag together
 * with the player's own playing state to decide what they may do.
 */
package com.iflytek.languagesupport.add.media;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.languagesupport.add.helper.AudioSingleItem;
import com.iflytek.languagesupport.add.utils.MD5Util;
import com.iflytek.languagesupport.add.utils.MyUtils;
import com.iflytek.languagesupport.add.utils.PSCSDCardUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class PSCAudioPlayer {

    private static final String TAG = "PSCAudioPlayer";

    private MediaPlayer mMediaPlayer;

    private boolean mShowLoading;

    private Dialog mLoadingDialog;

    /**
     * Tag given to every listener event. play sets it and stop resets it to an empty string, so
     * events fired after stop carry the empty tag.
     */
    private String mcallback;

    /**
     * Listeners are notified in the order they were registered, and a null entry is skipped.
     */
    private List<IAudioPlayerListener> mIAudioPlayerListeners = new ArrayList<>();

    private Context mContext;

    /**
     * When true, the poller reports the current position on every tick; it is read both when
     * polling starts and on each tick.
     */
    private boolean isCallBackPosition = false;

    /**
     * Optional segment in milliseconds, held as a private copy made by setItemBean. The player
     * seeks to its start once prepared, and the poller stops playback shortly after its end.
     */
    private AudioSingleItem mAudioSingleItem;

    /**
     * Set only by pause and cleared by play_, resume, stop and release. It lets stop and release
     * act on a paused player, which isPlaying reports as false.
     */
    private boolean isPausing = false;

    private Subscription mDownFileSubscribe;

    public PSCAudioPlayer(Context context) {
        this.mContext = context;
        mMediaPlayer = new MediaPlayer();
    }

    public void setIAudioPlayerListener(IAudioPlayerListener iAudioPlayerListener) {
        // A listener that is already registered is ignored, so each one receives an event only
        // once.
        if (iAudioPlayerListener != null && mIAudioPlayerListeners != null && !mIAudioPlayerListeners.contains(iAudioPlayerListener)) {
            mIAudioPlayerListeners.add(iAudioPlayerListener);
        }
    }

    public boolean isPausing() {
        return isPausing;
    }

    public boolean isCallBackPosition() {
        return isCallBackPosition;
    }

    public void setCallBackPosition(boolean isCallBackPositon) {
        this.isCallBackPosition = isCallBackPositon;
    }

    /**
     * Returns true as soon as preparation is queued, not when sound starts. An empty path returns
     * false and notifies no listener.
     */
    private boolean play_(String path) {
        boolean isPlaying = false;
        try {
            if (!TextUtils.isEmpty(path)) {
                isPausing = false;
                if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                // reset returns the player to its idle state, which MediaPlayer requires before
                // setDataSource, whether the previous state was stopped, completed or errored.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Playback starts first, then the begin event and the duration are
                        // reported, and then polling is scheduled, so listeners see begin before
                        // any position event.
                        mediaPlayer.start();
                        doAudioPlayBegin();
                        getDuration();
                        initPostionPlayCallBack();
                        if (mAudioSingleItem != null) {
                            // With a segment start of 2000, playback begins at 0 and then jumps to
                            // the 2000 ms mark.
                            mMediaPlayer.seekTo((int) mAudioSingleItem.getSt());
                        }
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mHandler.removeCallbacks(task);
                        doAudioPlayEnd();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        mHandler.removeCallbacks(task);
                        doAudioPlayError(path, AudioPlayErrorCode.PLAY_ERROR_CODE_INTERNAL.ordinal());
                        return false;
                    }
                });
                mMediaPlayer.prepareAsync();
                // Success here means only that the source was accepted; a later decoding failure
                // arrives through the error handler with the internal code.
                isPlaying = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable source reports the file code, and doAudioPlayError also deletes the
            // file if it lies in the download cache.
            doAudioPlayError(path, AudioPlayErrorCode.PLAY_ERROR_CODE_FILE.ordinal());
        }

        return isPlaying;
    }

    /**
     * Returns true only if a path was handed to play_ and accepted; playback itself then begins
     * asynchronously.
     */
    public boolean play(String path, boolean isNetPath, String callback) {
        boolean isPlaying = false;
        // The error goes out with the passed callback rather than mcallback, because mcallback has
        // not yet been updated for this call.
        if (TextUtils.isEmpty(path)) {
            for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
                IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
                if (listener != null) {
                    listener.onAudioPlayError(callback, AudioPlayErrorCode.PLAY_ERROR_CODE_DEFAULT.ordinal());
                }
            }
            return isPlaying;
        }

        mcallback = callback;
        if (isNetPath) {
            // The cache file name is the MD5 of the URL with ".mp3" appended, under
            // download_files, so the same URL always maps to the same file.
            String newPath = PSCSDCardUtil.getInstance().getSavePath(mContext, MD5Util.Md5(path) + ".mp3", "download_files");
            File file = new File(newPath);
            try {
                if (file != null && file.exists()) {
                    isPlaying = play_(newPath);
                    // A cached file that cannot be opened is removed, so it is not tried again on
                    // the next call.
                    if (!isPlaying) {
                        file.delete();
                    }
                    return isPlaying;
                }
                // When no cached copy exists, the call returns false; a loading dialog is shown
                // first only if setShowLoading(true) was called.
                if (mShowLoading) {
                    mLoadingDialog = MyUtils.createDialog(mContext, "");
                    mLoadingDialog.show();
                }
            } catch (Exception e) {
                doAudioPlayError(newPath, AudioPlayErrorCode.PLAY_ERROR_CODE_DEFAULT.ordinal());
            }
            return isPlaying;
        }

        if (mMediaPlayer != null) {
            isPlaying = play_(path);
        }

        return isPlaying;
    }

    public void setShowLoading(boolean isShowLoading) {
        this.mShowLoading = isShowLoading;
    }

    public void setItemBean(AudioSingleItem audioSingleItem) {
        if (audioSingleItem == null) {
            mAudioSingleItem = null;
        } else {
            // Only the start and end times are copied, so later changes to the caller's object do
            // not affect this playback. The segment must be set before play, because onPrepared
            // reads it.
            this.mAudioSingleItem = new AudioSingleItem(audioSingleItem.getSt(), audioSingleItem.getEt());
        }
    }

    public void resume() {
        // Only a paused player restarts; after stop or release there is nothing to resume.
        if (isPausing) {
            mMediaPlayer.start();
            isPausing = false;
            doAudioPlayResume();
        }
    }

    private void initPostionPlayCallBack() {
        if ((isCallBackPosition || mAudioSingleItem != null) && mHandler != null) {
            // Polling starts if setCallBackPosition(true) was called or a segment was set before
            // preparation finished; a segment needs it to end on time.
            mHandler.postDelayed(task, 100);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            isPausing = true;
            doAudioPlayPause();
        }
    }

    /**
     * The player, the poller and the segment are touched only if audio is playing or paused; the
     * callback tag is cleared in every case.
     */
    public void stop() {
        if (isPlaying() || isPausing) {
            mMediaPlayer.stop();
            isPausing = false;
            mHandler.removeCallbacks(task);
            doAudioPlayStop();
            mAudioSingleItem = null;
        }

        mcallback = "";
        Log.i("PSCAudioPlayer", "onstop");
    }

    public void release() {
        if (mMediaPlayer != null) {
            // A stop event is fired before release only for active or paused playback; the player
            // is released in any case.
            if (isPlaying() || isPausing) {
                mMediaPlayer.stop();
                isPausing = false;
                mHandler.removeCallbacks(task);
                doAudioPlayStop();
            }
            mMediaPlayer.release();
            // With the player null, isPlaying returns false, and play with a local path returns
            // false without playing.
            mMediaPlayer = null;
        }
    }

    public void seekToPosition(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * The result goes to listeners rather than being returned. It is called from onPrepared
     * because the duration is only known once the player is prepared.
     */
    public void getDuration() {
        if (mMediaPlayer != null) {
            int duration = mMediaPlayer.getDuration();
            doAudioGetDuration(duration);
        }
    }


    /**
     * Each run sends one message and then reschedules itself 50 ms later, so polling continues
     * until removeCallbacks(task) runs on completion, error, stop or release.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
            mHandler.postDelayed(this, 50);
        }
    };


    /**
     * The Handler binds to the Looper of the thread that constructs this player, so that thread
     * must have a Looper, and position checks run on it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mMediaPlayer != null) {
                int position = mMediaPlayer.getCurrentPosition();
                if (isCallBackPosition) {
                    doAudioCurPostion(position);
                }
                if (mAudioSingleItem != null) {
                    Log.i(TAG, "mAudioSingleItem.getEt():" + mAudioSingleItem.getEt());
                    Log.i(TAG, "position" + position);
                }

                // For a segment ending at 3000, playback stops on the first tick where the
                // position is at least 3100, which is up to about 50 ms later.
                if (mAudioSingleItem != null && position >= (mAudioSingleItem.getEt() + 100.0)) {
                    // The end event goes first, while mcallback still names this play; stop() then
                    // fires the stop event and clears it.
                    doAudioPlayEnd();
                    stop();
                    mAudioSingleItem = null;
                }
            }
            return false;
        }
    });

    /**
     * Listeners receive the ordinal rather than the constant: DEFAULT is 0, INTERNAL 1, NETWORK 2
     * and FILE 3. Reordering the constants changes the codes they receive.
     */
    public enum AudioPlayErrorCode {
        PLAY_ERROR_CODE_DEFAULT,
        PLAY_ERROR_CODE_INTERNAL,
        PLAY_ERROR_CODE_NETWORK,
        PLAY_ERROR_CODE_FILE;
    }

    /**
     * The dispatchers below all follow one pattern: each walks the listener list in order and
     * passes the current mcallback tag.
     */
    public void doAudioPlayBegin() {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioPlayBegin(mcallback);
            }
        }
    }

    public void doAudioPlayEnd() {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioPlayEnd(mcallback);
            }
        }
    }

    public void doAudioCurPostion(int msec) {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioCurPosition(mcallback, msec);
            }
        }
    }

    public void doAudioPlayError(String path, int errorCodeType) {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioPlayError(mcallback, errorCodeType);
            }
        }
        // Only a cached download under download_files is deleted after listeners are told, so the
        // next call fetches it again; a local file passed in directly is kept.
        File file = new File(path);
        if (file.exists() && path.startsWith(PSCSDCardUtil.getInstance().getSavePath(mContext, "", "download_files"))) {
            file.delete();
        }
    }

    public void doAudioPlayPause() {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioPlayPause(mcallback);
            }
        }
    }

    public void doAudioPlayResume() {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioPlayResume(mcallback);
            }
        }
    }

    public void doAudioPlayStop() {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioPlayStop(mcallback);
            }
        }
    }

    public void doAudioGetDuration(int duration) {
        for (int i = 0; i < mIAudioPlayerListeners.size(); i++) {
            IAudioPlayerListener listener = mIAudioPlayerListeners.get(i);
            if (listener != null) {
                listener.onAudioTotalDuration(mcallback, duration);
            }
        }
    }


    /**
     * The boolean each method returns is ignored by the dispatchers. Times are in milliseconds,
     * and the error type is an AudioPlayErrorCode ordinal.
     */
    public interface IAudioPlayerListener {
        public boolean onAudioPlayBegin(String callback);

        public boolean onAudioPlayEnd(String callback);

        public boolean onAudioCurPosition(String callback, int curMsec);

        public boolean onAudioPlayError(String callback, int errCodeType);

        public boolean onAudioPlayPause(String callback);

        public boolean onAudioPlayResume(String callback);

        public boolean onAudioPlayStop(String callback);

        public boolean onAudioTotalDuration(String callback, int msec);
    }
}
