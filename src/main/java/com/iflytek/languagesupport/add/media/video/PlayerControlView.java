/*
 * Drives the on-screen controls for an ExoPlayer Player. After initView binds the views, it wires
 * the click, seek bar, touch gesture and player state listeners. A main-looper Handler carries the
 * timed work: the per-second progress refresh while the panel is shown, the deferred seek after a
 * horizontal drag, the panel auto-hide, and hiding the volume, brightness and seek overlays.
 * Player state changes pass through statusChange and showLoading to toggle the loading, status and
 * end views, and are reported to onPlayStateChangeListener. Orientation changes reported by the
 * activity resize the parent container and enable a listener that hands rotation back to the
 * sensor. Methods that touch views, mQuery or mPlayer need initView to have run first.
 */
package com.iflytek.languagesupport.add.media.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.add.utils.NetUtils;

import java.util.Map;

/**
 * 视图层
 */
public class PlayerControlView {

    //Handler消息类型
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    /**
     * Handled by calling hideAll, and posted by AutoPlayRunnable after its delay.
     */
    private static final int MESSAGE_SEEK_NEW_HIDE = 2;
    /**
     * Applies newPosition to the player after a horizontal drag ends.
     */
    private static final int MESSAGE_SEEK_NEW_POSITION = 3;
    /**
     * Hides the volume, brightness and seek overlays, and is sent 500 ms after a gesture ends.
     */
    private static final int MESSAGE_HIDE_CENTER_BOX = 4;
    /**
     * Sets status back to 1 and resumes playback.
     */
    private static final int MESSAGE_RESTART_PLAY = 5;
    //Activity对象
    private Activity mActivity;
    //上下文对象
    private Context mContext;
    //视频媒体层
    private View mContentView;
    @Bind(R.id.app_video_play)
    ImageView mIvBarPlayer;
    @Bind(R.id.app_video_fullscreen)
    ImageView mIvFullscreen;
    //返回按钮
    @Bind(R.id.app_video_finish)
    ImageView mIvBack;
    /**
     * Large center play/pause icon, shown only when playback is paused on a non-live stream and
     * isHideCenterPlayer is off.
     */
    @Bind(R.id.play_icon)
    ImageView mIvPlayer;
    //播放器
    private Player mPlayer;
    private Map<String, String> mHeaders;
    private LayoutQuery mQuery;
    //当前的播放状态
    private int status = 1;
    private final int STATE_PLAY_END = 5;
    //是否正在拖拽
    private boolean isDragging;
    /**
     * Set only by isLive(). While it is true, getCurrentPosition reports -1 and queued drag seeks
     * are not applied.
     */
    private boolean isLive;
    /**
     * Tracks whether the bars are toggled on. operatorPanl flips it, hideAll clears it, and it
     * gates the per-second progress loop in mHandler.
     */
    private boolean isShowControlPanl;
    private boolean isOnlyFullScreen;
    private boolean isForbidDoulbeUp;
    private boolean isForbidHideControlPanl;
    private boolean isHideTopBar;
    private boolean isHideBottonBar;
    private boolean isForbidTouch;
    private AudioManager mAudioManager;
    //当前各种时间,各种滑动的位置
    private long duration, currentPosition, newPosition = -1;
    /**
     * brightness and volume hold -1 between gestures, so the first slide step reads the current
     * system value as its base. endGesture resets both.
     */
    private float brightness = -1f;
    //控制视频最大播放时长,如果大于当前,便提示收费
    private int maxPlaytime;
    private int rotation = 0;
    //播放器容器的初始高度
    private int initHeight;
    private OrientationEventListener orientationEventListener;
    /**
     * mScreenWidthPixels is captured once in initView. A vertical drag starting right of its half
     * adjusts volume, otherwise brightness.
     */
    private int mMaxVolume, volume = -1, mScreenWidthPixels;
    private String currentUrl;
    /**
     * Re-posted on each gesture end and each panel show. Reposting resets the auto-hide countdown.
     */
    private AutoPlayRunnable mAutoPlayRunnable = new AutoPlayRunnable();
    private boolean isHideCenterPlayer;
    private int autoConnectTime = 5000;
    private boolean isAutoReConnect = true;
    /**
     * Stays true until the user accepts mobile data through the network prompt icon. While true on
     * 2G, 3G or 4G, showNetRemind keeps pausing playback.
     */
    private boolean isGNetWork = true;
    private boolean isCharge=false;
    private boolean isErrorStop = true;
    private boolean isHasSwitchStream = false;

    /**
     * Refreshed in initView and onAcConfigurationChanged. It decides whether the back icon
     * finishes the activity or rotates to portrait, and in which case the orientation listener
     * unlocks rotation.
     */
    private boolean isPortrait = true;
    private int bgState;

    @Bind(R.id.app_video_seekBar)
    SeekBar mSeekBar;
    @Bind(R.id.app_video_speed)
    TextView mTvSpeed;
    @Bind(R.id.tv_title)
    TextView mTVtitle;

    private OnControlPanelVisibilityChangeListener mOnControlPanelVisibilityChangeListener;
    private onPlayStateChangeListener mOnPlayStateChangeListener;

    public void setOnPlayStateChangeListener(onPlayStateChangeListener onPlayStateChangeListener) {
        mOnPlayStateChangeListener = onPlayStateChangeListener;
    }

    /**
     * Captures the container's first child as the video surface and binds the annotated fields
     * from the whole container. It also records the height used to restore the portrait layout.
     * hideAll then starts with the bars and status views hidden, and initEvent attaches the
     * listeners.
     */
    public void initView(Context context, Player player, Activity activity, ViewGroup viewGroup) {
        mActivity = activity;
        // The gesture maths scales by this child: horizontal drags divide by its width and
        // vertical drags by its height.
        mContentView = viewGroup.getChildAt(0);
        mParent = viewGroup;
        mContext = context;
        mPlayer = player;
        ButterKnife.bind(this, viewGroup);
        mQuery = new LayoutQuery(context, mContentView);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mScreenWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        isPortrait = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        viewGroup.measure(0, 0);
        // A height of MATCH_PARENT is replaced by the screen width, so on a 1080 px wide
        // screen the portrait height restored later is 1080.
        initHeight = viewGroup.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT ? mContext.getResources().getDisplayMetrics().widthPixels : viewGroup.getLayoutParams().height;
        // hideAll must follow the binding and the creation of mQuery, since it touches both.
        hideAll();
        initEvent();
    }

    public void setTrumbSrc(String trumbSrc) {

    }

    public void setTitle(String title) {
        mTVtitle.setText(title);
    }

    /**
     * Returns this for chaining. The resize work is posted to mHandler, so it runs after this call
     * returns.
     */
    public PlayerControlView onAcConfigurationChanged(int orientation) {
        isPortrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        doOnConfigurationChanged(isPortrait);
        return this;
    }

    /**
     * Called from the activity's onDestroy: stops the orientation listener that full screen
     * enables, so it does not outlive the screen.
     */
    public void onDestroy() {
        orientationEventListener.disable();
    }

    /**
     * Returns true when it consumed the back press by rotating from landscape to portrait. Reverse
     * landscape, portrait and isOnlyFullScreen return false, so the caller handles the press.
     */
    public boolean onBackPressed() {
        if (!isOnlyFullScreen && getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mActivity != null) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    private void initEvent() {

        // Progress is measured in thousandths of the duration rather than in milliseconds.
        mSeekBar.setMax(1000);
        mSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While dragging, the periodic refresh is removed and syncProgress returns early,
                // so it does not move the thumb under the user's finger.
                isDragging = true;
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);

            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                if (!fromuser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                long duration = getDuration();
                // For example, progress 250 with a duration of 200000 gives 50000 ms, shown as
                // 00:50.
                int newposition = (int) (progress * duration * 1.0 / 1000);
                String time = generateTime(newposition);
                mQuery.id(R.id.app_video_currentTime_left).text(time);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                long duration = getDuration();
                // The player seeks only on release. onProgressChanged only previews the time
                // label.
                mPlayer.seekTo((int) (bar.getProgress() * duration * 1.0 / 1000));
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                isDragging = false;
                // Restarting the loop is needed because onStartTrackingTouch removed it. Without
                // it, the time labels stay frozen after a drag.
                mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
            }
        };
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mIvBarPlayer.setOnClickListener(onClickListener);
        mIvPlayer.setOnClickListener(onClickListener);
        mIvFullscreen.setOnClickListener(onClickListener);
        mIvBack.setOnClickListener(onClickListener);
        // The network prompt and replay buttons have no bound fields, so they are wired through
        // mQuery.
        mQuery.id(R.id.app_video_netTie_icon).clicked(onClickListener);
        mQuery.id(R.id.app_video_replay_icon).clicked(onClickListener);

        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i("PlayerControlView", "playWhenReady: playbackState" + playWhenReady + "/" + playbackState);
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        showLoading(true);
                        break;
                    case Player.STATE_ENDED:
                        showLoading(false);
                        break;
                    case Player.STATE_IDLE:
                        showLoading(true);
                        break;
                    case Player.STATE_READY:
                        showLoading(false);
                        break;

                }
                // statusChange runs for every state and can set the loading view again. It also
                // re-checks the mobile network prompt on each change.
                statusChange(playbackState);
                // Only transitions with playWhenReady set notify the listener here. A pause while
                // ready reports nothing from this callback.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    if (mOnPlayStateChangeListener != null) mOnPlayStateChangeListener.onPlay(true);
                    // 正在播放
                } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
                    // 播放结束
                    status = STATE_PLAY_END;
                    // At the end, only the top bar and the replay view stay visible.
                    // STATE_PLAY_END makes the next play click rewind to 0.
                    if (mOnPlayStateChangeListener != null) mOnPlayStateChangeListener.onPlay(false);
                    hideAll();
                    mLlTopbar.setVisibility(View.VISIBLE);//显示顶部工具条
                    showStatus("播放结束");
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Clears loading and prompts first, so only the error text shows, inside the
                // replay view.
                hideStatusUI();
                showStatus("出现了点小问题,稍后重试");

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });
        // Every touch on the panel box is fed to this detector by the touch listener below.
        final GestureDetector gestureDetector = new GestureDetector(mContext, new PlayerGestureListener());
        mRlBox.setClickable(true);
        mRlBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        //取消自动隐藏
                        mHandler.removeCallbacks(mAutoPlayRunnable);
                        break;
                }
                // A single tap returns true from onSingleTapUp and skips endGesture. The up event
                // of a drag is not consumed, so it reaches endGesture.
                boolean result = gestureDetector.onTouchEvent(event);

                if (result) {
                    return true;
                } else {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            endGesture();
                            break;
                    }
                }

                // Returning false lets the clickable box continue its own touch handling.
                return false;
            }
        });
        // 屏幕方向监听
        orientationEventListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Near-upright readings (0 to 30, 330 and up, 150 to 210 degrees) while portrait,
                // or sideways readings (90 to 120, 240 to 300) while landscape, mean the device
                // agrees with the layout. In that case rotation returns to the sensor and the
                // listener turns itself off. A reading of -1 matches neither range.
                if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330) || ((orientation >= 150) && (orientation <= 210))) {
                    if (isPortrait) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                } else if (((orientation >= 90) && (orientation <= 120)) || ((orientation >= 240) && (orientation <= 300))) {
                    if (!isPortrait) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                }
            }
        };
        // isOnlyFullScreen is set only by setOnlyFullScreen, so this lock applies only if that ran
        // before initView.
        if (isOnlyFullScreen) {
            if (mActivity != null)
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Bind(R.id.app_video_top_box)
    View mLlTopbar;
    @Bind(R.id.rl_controlview)
    View mRlBox;
    @Bind(R.id.ll_bottom_bar)
    View mLlBottombar;

    /**
     * LoadingView的显示隐藏
     *
     * @param loading
     */
    private void showLoading(boolean loading) {
        // Loading visibility changes only while isPlaying() is true. When paused, ended or idle,
        // the loading view is left as it is.
        if (isPlaying()) {
            hideStatusUI();
            mQuery.id(R.id.app_video_loading).visibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isPlaying() {
        // BUFFERING with playWhenReady set counts as playing. ENDED, IDLE or a pause does not.
        return mPlayer != null && mPlayer.getPlaybackState() != Player.STATE_ENDED && mPlayer.getPlaybackState() != Player.STATE_IDLE && mPlayer.getPlayWhenReady();
    }

    /**
     * A tap toggles the panel and a double tap toggles full screen. A drag picks seek, volume or
     * brightness from its first scroll step.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean isDownTouch;
        private boolean isVolume;
        private boolean isLandscape;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!isForbidTouch && !isOnlyFullScreen && !isForbidDoulbeUp)
                toggleFullScreen();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks a new gesture, so the next onScroll decides the axis and side once and keeps
            // that choice until the finger lifts.
            isDownTouch = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isForbidTouch) {
                // Deltas are measured from the gesture's start point rather than the per-step
                // distances, so each step carries the whole drag so far.
                float mOldX = e1.getX(), mOldY = e1.getY();
                float deltaY = mOldY - e2.getY();
                float deltaX = mOldX - e2.getX();
                if (isDownTouch) {
                    // The drag is horizontal if the first step moved at least as far across as
                    // down. For example, distanceX 6 and distanceY 4 selects seeking.
                    isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);
                    // Compared against half the screen width, not the view width. A drag starting
                    // at x 700 on a 1080 px screen adjusts volume.
                    isVolume = mOldX > mScreenWidthPixels * 0.5f;
                    isDownTouch = false;
                }
                if (isLandscape) {
                    // Negated because deltaX is start minus current. Dragging right 540 px on a
                    // 1080 px wide view gives +0.5.
                    onProgressSlide(-deltaX / mContentView.getWidth());
                } else {
                    // Upward drags give a positive percent, since the start y is larger than the
                    // current y, and raise volume or brightness.
                    float percent = deltaY / mContentView.getHeight();
                    if (isVolume) {
                        onVolumeSlide(percent);
                    } else {
                        onBrightnessSlide(percent);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isForbidTouch) {
                // The tap still does nothing to the panel while the mobile network prompt applies
                // (see operatorPanl).
                operatorPanl();
            }
            return true;
        }
    }

    private long getCurrentPosition() {
        // For live streams the position is -1, which generateTime shows as 00:00. isLive() must
        // have run for this branch to apply.
        if (!isLive) {
            currentPosition = mPlayer.getCurrentPosition();
        } else {
            currentPosition = -1;
        }
        return currentPosition;
    }

    public long getDuration() {
        duration = mPlayer.getDuration();
        return duration;
    }

    public PlayerControlView setOnlyFullScreen(boolean fullScreen) {
        // Forcing full screen hides the action bar, sets the window full-screen flags and locks
        // landscape. Clearing it does the reverse and hands orientation back to the sensor.
        isOnlyFullScreen = fullScreen;
        tryFullScreen(isOnlyFullScreen);
        if (mActivity != null) {
            if (isOnlyFullScreen) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        return this;
    }

    public PlayerControlView setForbidDoulbeUp(boolean forbidDoulbeUp) {
        this.isForbidDoulbeUp = forbidDoulbeUp;
        return this;
    }

    public PlayerControlView setForbidHideControlPanl(boolean forbidHideControlPanl) {
        this.isForbidHideControlPanl = forbidHideControlPanl;
        return this;
    }

    //根据播放网址判断是否为直播流
    public boolean isLive() {
        if (currentUrl != null && (currentUrl.startsWith("rtmp://")
                || (currentUrl.startsWith("http://")
                && currentUrl.endsWith(".m3u8"))
                || (currentUrl.startsWith("http://")
                && currentUrl.endsWith(".flv")))) {
            isLive = true;
        } else {
            isLive = false;
        }
        return isLive;
    }

    //禁用手势操作
    public PlayerControlView forbidTouch(boolean forbidTouch) {
        this.isForbidTouch = forbidTouch;
        return this;
    }

    public PlayerControlView setAutoReConnect(boolean isAutoReConnect, int autoConnectTime) {
        this.isAutoReConnect = isAutoReConnect;
        this.autoConnectTime = autoConnectTime;
        return this;
    }

    /**
     * 是否显示网络提示
     */
    public boolean showNetRemind() {
        // The prompt applies only to 2G, 3G and 4G networks, and only until the user accepts it,
        // which clears isGNetWork. While it applies, playback is paused. Panel toggling and status
        // handling are skipped.
        if (isGNetWork && (NetUtils.getNetworkType(mContext) == NetUtils.NETWORK_2G
                || NetUtils.getNetworkType(mContext) == NetUtils.NETWORK_3G
                || NetUtils.getNetworkType(mContext) == NetUtils.NETWORK_4G)) {
            hideStatusUI();
            mQuery.id(R.id.app_video_netTie).visible();
            if (isPlaying()) {
                mPlayer.setPlayWhenReady(false);
                if (mOnPlayStateChangeListener != null) mOnPlayStateChangeListener.onPlay(false);
            }
            Log.i("PlayerControlView", "移动网络播放 true");
            return true;
        } else {
            mQuery.id(R.id.app_video_netTie).gone();
            Log.i("PlayerControlView", "移动网络播放 false");
            return false;
        }
    }

    /**
     * 回放控制器
     */
    public PlayerControlView operatorPanl() {
        // When the prompt shows, the panel state and its flag are left untouched.
        if (showNetRemind()) {
            Log.i("PlayerControlView", "operatorPanl");
        } else {
            isShowControlPanl = !isShowControlPanl;
            if (isShowControlPanl) {
                mLlTopbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);
                mLlBottombar.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
                // The full-screen button is offered only when isOnlyFullScreen and
                // isForbidDoulbeUp are both off.
                if (!isOnlyFullScreen && !isForbidDoulbeUp) {
                    mIvFullscreen.setVisibility(View.VISIBLE);
                } else {
                    mIvFullscreen.setVisibility(View.GONE);
                }
                if (mOnControlPanelVisibilityChangeListener != null)
                    mOnControlPanelVisibilityChangeListener.change(true);
                // The center button appears only when paused on a non-live stream, and
                // isHideCenterPlayer can still suppress it.
                if (isLive || isPlaying()) {
                    mIvPlayer.setVisibility(View.GONE);
                } else {
                    if (isHideCenterPlayer) {
                        mIvPlayer.setVisibility(View.GONE);
                    } else {
                        mIvPlayer.setVisibility(View.VISIBLE);
                    }
                }
                updatePausePlay();
                // Starts the progress loop immediately. It reschedules itself while the panel
                // stays shown.
                mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                mHandler.removeCallbacks(mAutoPlayRunnable);
                // AutoPlayRunnable runs after 50 ms and queues the hide 5000 ms later, so an
                // untouched panel hides after about 5.05 s.
                mHandler.postDelayed(mAutoPlayRunnable, 50);
            } else {
                if (isHideTopBar) {
                    mLlTopbar.setVisibility(View.GONE);
                } else {
                    // With isForbidHideControlPanl set, the bars stay visible even when toggled
                    // off, although isShowControlPanl still flips.
                    mLlTopbar.setVisibility(isForbidHideControlPanl ? View.VISIBLE : View.GONE);
                }
                if (isHideBottonBar) {
                    mLlBottombar.setVisibility(View.GONE);
                } else {
                    mLlBottombar.setVisibility(isForbidHideControlPanl ? View.VISIBLE : View.GONE);
                }
                if (isLive || isPlaying()) {
                    mIvPlayer.setVisibility(View.GONE);
                } else {
                    if (isHideCenterPlayer) {
                        mIvPlayer.setVisibility(View.GONE);
                    } else {
                        mIvPlayer.setVisibility(View.VISIBLE);
                    }
                }
                // Stopping the loop here matches the isShowControlPanl check in the handler, so no
                // refresh runs while the bars are off.
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                if (mOnControlPanelVisibilityChangeListener != null)
                    mOnControlPanelVisibilityChangeListener.change(false);
                mHandler.removeCallbacks(mAutoPlayRunnable);
            }
        }
        return this;
    }

    private ViewGroup mParent;

    public void attachActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 切换全屏
     */
    public PlayerControlView toggleFullScreen() {
        if (mActivity != null) {
            // Only the exact LANDSCAPE value rotates back. Reverse landscape is treated like
            // portrait and requests landscape.
            if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // doOnConfigurationChanged refreshes this icon again after the layout switch.
            updateFullScreenButton();
        }
        return this;
    }

    private void statusChange(int newStatus) {
        // While the mobile network prompt applies, state changes leave status and the loading view
        // alone.
        if (showNetRemind()) {
            Log.d("PlayerControlView", "statusChange");
        } else {
            switch (newStatus) {
                case Player.STATE_BUFFERING:
                case Player.STATE_IDLE:
                    // Idle and buffering both map to status 1.
                    status = 1;
                    hideStatusUI();
                    showLoading(true);
                    break;
                case Player.STATE_READY:
                    status = 3;
                    // For 500 ms after the player becomes ready, the status views and the ll_bg
                    // view stay as they are, and then they are hidden.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            hideStatusUI();
                            mQuery.id(R.id.ll_bg).gone();
                        }
                    }, 500);
                    showLoading(false);
                    break;
            }

        }
    }

    public PlayerControlView setShowSpeed(boolean sowSpeed) {
        mTvSpeed.setVisibility(sowSpeed ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 获取屏幕方向
     */
    public int getScreenOrientation() {
        // Rotation alone is relative to the device's natural orientation, so width and height
        // decide the branch. For example, ROTATION_90 with width 1920 and height 1080 takes the
        // first branch and reports LANDSCAPE.
        if (mActivity != null) {
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int orientation;
            // if the device's natural orientation is portrait:
            if ((rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_180) && height > width ||
                    (rotation == Surface.ROTATION_90
                            || rotation == Surface.ROTATION_270) && width > height) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
            }
            // if the device's natural orientation is landscape or if the device
            // is square:
            else {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }

            return orientation;
        }
        // Without an activity, the answer defaults to portrait.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 显示按钮图标和文字
     *
     * @param text
     */
    private void showStatus(String text) {
        // The status text sits with the replay view, so errors and the end of play both show the
        // replay control.
        mQuery.id(R.id.app_video_replay).visible();
        mQuery.id(R.id.app_video_status_text).text(text);
    }

    /**
     * 隐藏中间播放按钮、状态提示和loadingView
     */
    public void hideStatusUI() {
        mIvPlayer.setVisibility(View.GONE);
        mQuery.id(R.id.app_video_replay).gone();
        mQuery.id(R.id.app_video_netTie).gone();
        mQuery.id(R.id.app_video_freeTie).gone();
        mQuery.id(R.id.app_video_loading).gone();
        // Also reports the panel as hidden to the visibility listener, even when the bars stay
        // visible.
        if (mOnControlPanelVisibilityChangeListener != null)
            mOnControlPanelVisibilityChangeListener.change(false);
    }

    /**
     * 隐藏控制面板和状态视图
     */
    private void hideAll() {
        // With isForbidHideControlPanl set, the bars and the shown flag are kept, and only the
        // status views are hidden.
        if (!isForbidHideControlPanl) {
            mLlTopbar.setVisibility(View.GONE);
            mLlBottombar.setVisibility(View.GONE);
            isShowControlPanl = false;
        }
        hideStatusUI();
    }

    private void doOnConfigurationChanged(final boolean portrait) {
        // Skipped under isOnlyFullScreen, whose layout setOnlyFullScreen already fixed.
        if (mPlayer != null && !isOnlyFullScreen) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tryFullScreen(!portrait);
                    if (portrait) {
                        // Portrait restores the height saved in initView and sets the width to the
                        // current display width.
                        mQuery.view(mParent).height(initHeight, false);
                        ViewGroup.LayoutParams layoutParams = mParent.getLayoutParams();
                        layoutParams.height = initHeight;
                        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
                        Log.i("VideoPlayerView", "width:" + layoutParams.width);
                        Log.i("VideoPlayerView", "initHeight:" + initHeight);
                        mParent.setLayoutParams(layoutParams);
                    } else {
                        int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
                        int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
                        // Landscape takes the smaller display dimension as height and the larger
                        // as width. A 1080 by 2340 display gives 1080 high and 2340 wide,
                        // whichever metric is which at this moment.
                        mQuery.view(mParent).height(Math.min(heightPixels, widthPixels), false);
                        ViewGroup.LayoutParams layoutParams = mParent.getLayoutParams();
                        layoutParams.height = Math.min(heightPixels, widthPixels);
                        layoutParams.width = Math.max(heightPixels, widthPixels);
                        Log.i("VideoPlayerView", "layoutParams.height:" + layoutParams.height);
                        Log.i("VideoPlayerView", "layoutParams.width:" + layoutParams.width);
                        mParent.setLayoutParams(layoutParams);
                    }
                    updateFullScreenButton();
                }
            });
            // Enabled on every orientation change outside fixed full screen. Its callback disables
            // it once the device agrees with the layout.
            orientationEventListener.enable();
        }
    }

    /**
     * 设置窗口全屏标志
     */
    private void setFullScreen(boolean fullScreen) {
        if (mActivity != null) {
            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            if (fullScreen) {
                // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are set together here and cleared
                // together below, so the window leaves full screen in one step.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mActivity.getWindow().setAttributes(attrs);
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mActivity.getWindow().setAttributes(attrs);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * 尝试切换全屏
     */
    private void tryFullScreen(boolean fullScreen) {
        // Only AppCompat activities have their support action bar toggled. Others get only the
        // window flags.
        if (mActivity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
            if (supportActionBar != null) {
                if (fullScreen) {
                    supportActionBar.hide();
                } else {
                    supportActionBar.show();
                }
            }
        }
        setFullScreen(fullScreen);
    }

    public interface OnControlPanelVisibilityChangeListener {
        void change(boolean isShowing);
    }

    /**
     * Runs on the up event of an unconsumed gesture. It resets the slide bases, applies a pending
     * seek, hides the overlays after 500 ms and restarts the auto-hide countdown.
     */
    private void endGesture() {
        volume = -1;
        brightness = -1f;
        if (newPosition >= 0) {
            // Removing first keeps at most one seek message queued.
            mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            mHandler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        mHandler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
        mHandler.removeCallbacks(mAutoPlayRunnable);
        mHandler.postDelayed(mAutoPlayRunnable, 50);
    }

    private class AutoPlayRunnable implements Runnable {
        /**
         * Delay in milliseconds before the panel hides, counted from when this runnable runs.
         */
        private int AUTO_PLAY_INTERVAL = 5000;

        @Override
        public void run() {
            // Cancelling the queued hide before resending gives the panel a fresh 5000 ms on each
            // call.
            mHandler.removeMessages(MESSAGE_SEEK_NEW_HIDE);
            mHandler.sendEmptyMessageDelayed(MESSAGE_SEEK_NEW_HIDE, AUTO_PLAY_INTERVAL);
        }
    }

    //显示时间
    private long syncProgress() {
        long position;
        if (isDragging) {
            // Returns 0 while dragging. The handler does not reschedule in that case anyway, since
            // it checks isDragging.
            return 0;
        }
        position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mSeekBar != null) {
            if (duration > 0) {
                // Scaled to the 0 to 1000 seek bar: position 45000 of 180000 gives 250. A
                // non-positive duration skips this step, which avoids dividing by zero.
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferedPercentage();
            // A buffered percentage of 0 to 100, times 10, matches the seek bar maximum of 1000.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        // With isCharge set, going more than 1000 ms past maxPlaytime shows the app_video_freeTie
        // view, pauses, and leaves the time labels unchanged. A live position of -1 never triggers
        // it.
        if (isCharge && maxPlaytime + 1000 < getCurrentPosition()) {
            mQuery.id(R.id.app_video_freeTie).visible();
            mPlayer.setPlayWhenReady(false);
        } else {
            mQuery.id(R.id.app_video_currentTime_left).text(generateTime(position));
            mQuery.id(R.id.app_video_endTime_left).text(generateTime(duration));
        }
        return position;
    }

    private String generateTime(long time) {
        // Negative times, such as the live position of -1, show as 00:00.
        if (time < 0) {
            return "00:00";
        }
        // For example, 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s and prints 01:02:05.
        // Under an hour, the format is mm:ss.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * For example, 2048 gives 2KB/s, and 1048576 gives 1MB/s. Negative sizes or sizes of
     * 1073741824 and above return an empty string.
     */
    private String getFormatSize(int size) {
        long mSize = size;
        String showSize = "";
        if (mSize >= 0 && mSize < 1024)
            showSize = mSize + "Kb/s";
        else if (mSize >= 1024 && mSize < 1048576) {
            showSize = Long.toString(mSize / 1024) + "KB/s";
        } else if (mSize >= 1048576 && mSize < 1073741824) {
            showSize = Long.toString(mSize / (1024 * 1024)) + "MB/s";
        }
        return showSize;
    }

    public void updatePausePlay() {
        // The icons follow isPlaying(), so buffering with playWhenReady set shows pause.
        if (isPlaying()) {
            mIvBarPlayer.setImageResource(R.drawable.simple_player_icon_media_pause);
            mIvPlayer.setImageResource(R.drawable.simple_player_center_pause);
        } else {
            mIvBarPlayer.setImageResource(R.drawable.simple_player_arrow_white_24dp);
            mIvPlayer.setImageResource(R.drawable.simple_player_center_play);
        }
    }
    // 全屏,大屏
    private void updateFullScreenButton() {
        // Reverse landscape gets the stretch icon, because only LANDSCAPE matches here.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mIvFullscreen.setImageResource(R.drawable.simple_player_icon_fullscreen_shrink);
        } else {
            mIvFullscreen.setImageResource(R.drawable.simple_player_icon_fullscreen_stretch);
        }
    }

    private void onVolumeSlide(float percent) {
        // The first step of a drag records the current music volume as the base. Later steps add
        // to that base, not to the last value set.
        if (volume == -1) {
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0)
                volume = 0;
        }
        // For example, max 15, base 5 and percent 0.4 give 6 + 5 = 11. That stays within 0 to 15
        // and shows as 73%.
        int index = (int) (mMaxVolume * percent) + volume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // A flags value of 0 sets the volume without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        int i = (int) (index * 1.0 / mMaxVolume * 100);
        String s = i + "%";
        if (i == 0) s = "off";
        if (mQuery != null) {
            mQuery.id(R.id.app_video_volume_icon).image(i == 0 ? R.drawable.simple_player_volume_off_white_36dp : R.drawable.simple_player_volume_up_white_36dp);
            mQuery.id(R.id.app_video_brightness_box).gone();
            mQuery.id(R.id.app_video_volume_box).visible();
            mQuery.id(R.id.app_video_volume).text(s).visible();
        }
    }

    private void onProgressSlide(float percent) {
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // Reach is capped at 100 s, or at the remaining time if that is less. At position 60000 of
        // 100000 the cap is 40000, so percent -0.5 moves back 20000 to 40000.
        long deltaMax = Math.min(100 * 1000, duration - position);
        long delta = (long) (deltaMax * percent);
        newPosition = delta + position;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            // Once clamped at the start, the shown delta becomes the whole distance back to 0.
            delta = -position;
        }
        int showDelta = (int) delta / 1000;
        // The overlay updates only for changes of at least one whole second. Smaller moves leave
        // it as it was.
        if (showDelta != 0) {
            String s = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
            if (mQuery != null) {
                mQuery.id(R.id.app_video_fastForward_box).visible();
                mQuery.id(R.id.app_video_fastForward).text(s + "s");
                mQuery.id(R.id.app_video_fastForward_target).text(generateTime(newPosition) + "/");
                mQuery.id(R.id.app_video_fastForward_all).text(generateTime(duration));
            }
        }
    }

    private void onBrightnessSlide(float percent) {
        if (mActivity != null) {
            // The first step of a drag takes the window brightness as its base. A value of 0 or
            // below, including the negative value meaning the system setting applies, starts from
            // 0.5.
            if (brightness < 0) {
                brightness = mActivity.getWindow().getAttributes().screenBrightness;
                if (brightness <= 0.00f)
                    brightness = 0.50f;
                if (brightness < 0.01f)
                    brightness = 0.01f;
            }
            Log.d(this.getClass().getSimpleName(), "brightness:" + brightness + ",percent:" + percent);
            WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();
            // Base plus percent, clamped to 0.01 to 1.0. A base of 0.5 and a quarter-height upward
            // drag give 0.75, shown as 75%.
            lpa.screenBrightness = brightness + percent;
            if (lpa.screenBrightness > 1.0f)
                lpa.screenBrightness = 1.0f;
            else if (lpa.screenBrightness < 0.01f)
                lpa.screenBrightness = 0.01f;
            if (mQuery != null) {
                mQuery.id(R.id.app_video_brightness_box).visible();
                mQuery.id(R.id.app_video_brightness).text(((int) (lpa.screenBrightness * 100)) + "%");
            }
            mActivity.getWindow().setAttributes(lpa);
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener;

    /**
     * 点击事件
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.app_video_fullscreen) {
                toggleFullScreen();
            } else if (v.getId() == R.id.app_video_play || v.getId() == R.id.play_icon) {
                // The toggle uses playWhenReady, not isPlaying, so a tap while buffering pauses.
                if (mPlayer.getPlayWhenReady()) {
                    mPlayer.setPlayWhenReady(false);
                    if (mOnPlayStateChangeListener != null) mOnPlayStateChangeListener.onPlay(false);
                } else {
                    mPlayer.setPlayWhenReady(true);
                    // After the end of play, starting again also rewinds to the start.
                    if (status == STATE_PLAY_END) {
                        mPlayer.seekTo(0);
                    }
                    if (mPlayer.getPlayWhenReady()) {
                        status = 3;
                    }
                    hideStatusUI();
                    if (mOnPlayStateChangeListener != null) mOnPlayStateChangeListener.onPlay(true);
                }
                updatePausePlay();
            } else if (v.getId() == R.id.app_video_finish) {
                // Back closes the activity in portrait or fixed full screen. In landscape it only
                // rotates to portrait.
                if (isOnlyFullScreen || isPortrait) {
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (v.getId() == R.id.app_video_netTie_icon) {
                // Accepting the mobile data prompt clears isGNetWork for this instance, so
                // showNetRemind stops pausing playback.
                isGNetWork = false;
                hideStatusUI();
                mPlayer.setPlayWhenReady(true);
                updatePausePlay();
            } else if (v.getId() == R.id.app_video_replay_icon) {
                status = 2;
                hideStatusUI();
                mPlayer.seekTo(0);
                mPlayer.setPlayWhenReady(true);
                updatePausePlay();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    // 进度更新
                    long pos = syncProgress();
                    if (!isDragging && isShowControlPanl) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        // The next tick lines up with the next whole second of position. At 12300
                        // ms it waits 700 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        // 更新播放、暂停图标
                        updatePausePlay();
                    }
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    if (!isLive && newPosition >= 0) {
                        mPlayer.seekTo((int) newPosition);
                        newPosition = -1;
                    }
                    break;
                case MESSAGE_SEEK_NEW_HIDE:
                    hideAll();
                    break;
                case MESSAGE_HIDE_CENTER_BOX:
                    mQuery.id(R.id.app_video_volume_box).gone();
                    mQuery.id(R.id.app_video_brightness_box).gone();
                    mQuery.id(R.id.app_video_fastForward_box).gone();
                    break;
                case MESSAGE_RESTART_PLAY:
                    status = 1;
                    mPlayer.setPlayWhenReady(true);
                    updatePausePlay();
                    break;
            }
        }
    };

    /**
     * Receives true when playback starts or resumes. It receives false on a pause click, at the
     * end of play, or when the mobile network prompt pauses playback.
     */
    public interface onPlayStateChangeListener {
        void onPlay(boolean isPlaying);
    }

}
