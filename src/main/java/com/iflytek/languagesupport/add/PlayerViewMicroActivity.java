/*
 * Plays one video and remembers where playback stopped. The caller passes the path, cover image,
 * title and description as extras through start. onCreate shows the texts, builds a PlayerManager
 * with a PlayerControlView around it, and starts playback at the saved position. onPause saves the
 * position and pauses, onResume resumes on every pass after the first, and onDestroy releases the
 * player and removes the network observer and EventBus registration made in onCreate. Play and
 * pause changes from the control view go out on the default EventBus as PlayState events.
 */
package com.iflytek.languagesupport.add;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.PlayerView;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.add.helper.NetChangeObserver;
import com.iflytek.languagesupport.add.helper.NetStateReceiver;
import com.iflytek.languagesupport.add.helper.PlayState;
import com.iflytek.languagesupport.add.helper.VideoRecordBean;
import com.iflytek.languagesupport.add.media.video.PlayerControlView;
import com.iflytek.languagesupport.add.media.video.PlayerManager;
import com.iflytek.languagesupport.add.utils.NetUtils;
import com.iflytek.languagesupport.add.utils.SPUtil;
import com.iflytek.languagesupport.application.LanguageApp;

import org.simple.eventbus.EventBus;

public class PlayerViewMicroActivity extends AppCompatActivity {


    @Bind(R.id.playerview)
    PlayerView mPlayerView;

    @Bind(R.id.rl_playerview)
    RelativeLayout mRlPlayerView;

    //标题
    @Bind(R.id.video_title)
    TextView mVideoTitleTv;
    //视频简介标题
    @Bind(R.id.video_des_title)
    TextView mVideoDesTitleTv;

    //视频简介
    @Bind(R.id.video_des)
    TextView mVideoDesTv;

    private String mPath;
    private String mImgUrl;
    private String mTitle;
    private String mDes;
    private boolean mIsFrist = true;
    /**
     * This value is static and fixed, so every video opened in this screen reads and writes the
     * same saved-position slot.
     */
    private static String idValue="9999";//标示集合视频唯一

    private boolean mPlayedFlag;//播放监听


    /**
     * Stored with each saved position. getRecord restores a position only if it was saved under
     * this same name.
     */
    private String mNickName="test999";

    private PlayerManager mPlayerManager;
    private PlayerControlView mPlayerControlView;

    protected NetChangeObserver mNetChangeObserver = null;
    /**
     * Any extra can be read back as null if the caller passes null.
     */
    public static void start(Context context, String path, String imgurl, String title, String des) {
        Intent intent = new Intent(context, PlayerViewMicroActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("imgurl", imgurl);
        intent.putExtra("title", title);
        intent.putExtra("des", des);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_view_micro);
        // Binding must follow setContentView, because the five view fields are looked up in that
        // layout.
        ButterKnife.bind(this);

        mPath = getIntent().getStringExtra("path");
        mImgUrl = getIntent().getStringExtra("imgurl");
        mTitle = getIntent().getStringExtra("title");
        mDes = getIntent().getStringExtra("des");

        mVideoTitleTv.setText(mTitle);

        mVideoDesTv.setText(mDes);
        // An empty description also blanks its heading, so no label sits over empty text.
        if (mDes == null || "".equals(mDes)) {
            mVideoDesTitleTv.setText("");
        }


        //无网络情况的提示，有网络没提示
        if (!NetUtils.isConnected(this)) {
            Toast.makeText(this, "当前无网络……", Toast.LENGTH_SHORT).show();
        }

        //检查当前网络状态 变化的监听
        mNetChangeObserver = new NetChangeObserver() {
            @Override
            public void onNetConnected(NetUtils.NetType type) {
                super.onNetConnected(type);
                onNetworkConnected(type);
            }

            @Override
            public void onNetDisConnect() {
                super.onNetDisConnect();
                onNetworkDisConnected();
            }
        };
        NetStateReceiver.registerObserver(mNetChangeObserver);
        EventBus.getDefault().register(this);//绑定EventBus


        mPlayedFlag = false;
        // The manager is created before the control view because initView takes its player. init
        // then attaches the player to mPlayerView.
        mPlayerManager = new PlayerManager(this);

        mPlayerControlView=new PlayerControlView();
        mPlayerControlView.initView(this,mPlayerManager.getPlayer(),this, mRlPlayerView);

        mPlayerManager.init(this, mPlayerView);
        //设置是否播放器播放状态
        mPlayerControlView.setOnPlayStateChangeListener(new PlayerControlView.onPlayStateChangeListener() {
            @Override
            public void onPlay(boolean status) {
                PlayState mPlayState=new PlayState();
                mPlayState.setIsplaying(status);
                EventBus.getDefault().post(mPlayState);
            }
        });


        //初始加载资源，开始播放
        startPlayer(mPath, mImgUrl, mTitle);
    }


    private void startPlayer(String path, String imgUrl, String name) {
        if (mPlayerControlView != null) {
            mPlayerControlView.setTrumbSrc(imgUrl);
            mPlayerControlView.setTitle(name);
        }
        // Only a null path is rejected here and shows a toast. An empty or malformed path still
        // goes to the player.
        if (path != null) {
            startPlay(path, true);
        } else {

            Toast.makeText(LanguageApp.getContext(), "视频地址不合法", Toast.LENGTH_SHORT).show();

        }
    }

    private void startPlay(String path, boolean isFrist) {
        if (mPlayerManager != null) {
            mPlayerManager.startPlay(path);
            // Seeks right after starting, to the position getRecord finds, or to 0 when none
            // matches. mPlayedFlag then allows onPause to save.
            mPlayerManager.getPlayer().seekTo(getRecord(mNickName));
            mPlayedFlag = true;
        }
    }

    /**
     * 网络状态 改变
     *
     * @param mType
     */
    protected void onNetworkConnected(NetUtils.NetType mType) {
        if (mPlayerControlView != null) {
            mPlayerControlView.showNetRemind();

        }
    }

    protected void onNetworkDisConnected() {

    }

    /**
     * 记录播放时间
     */
    private void saveRecord() {
        // Nothing is saved before playback has started, so an early pause cannot overwrite a
        // stored position with 0.
        if (!mPlayedFlag | mPlayerView == null) {
            return;
        }
        String mName = mNickName;
        long vodduration = mPlayerManager.getDuration();
        // The position is narrowed to int, while the duration stays long.
        int recordTime = (int) mPlayerManager.getCurrentPosition();
        // The whole record set is read, one entry is replaced under idValue, and the set is
        // written back, so entries under other ids are kept.
        VideoRecordBean mVideoRecord = SPUtil.getInstance(LanguageApp.getContext()).getVideoRecord();
        mVideoRecord.getSparseArray().put(idValue, new VideoRecordBean.DataBean(idValue, mName, recordTime, vodduration));
        SPUtil.getInstance(LanguageApp.getContext()).saveVideoRecord(mVideoRecord);
        Log.i("MicroClassroomDetailPla", mName + vodduration);
    }

    /**
     * 读取同一个id的播放进度，仅当记录的用户名一致时返回，否则从0开始
     */
    private int getRecord(String name) {

        VideoRecordBean.DataBean recordBean = SPUtil.getInstance(LanguageApp.getContext())
                .getVideoRecord().getSparseArray().get(idValue);
        // An entry stored under another name counts as no entry. For example, a record saved by
        // "guest" gives 0 when name is "test999".
        if (recordBean != null && recordBean.getUsername().equals(name)) {
            return (int) recordBean.getRecordtime();
        }
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerManager != null) {
            // The position is saved before pausing, while the player still reports where it was.
            saveRecord();
            mPlayerManager.startOrPause(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //第一次不执行 防止开启软件就开始播放音乐
        if (!mIsFrist) {
            if (mPlayerManager != null) {
                mPlayerManager.startOrPause(true);//onResume取消暂停
            }
        }
        // onResume also runs right after onCreate, which has already started playback. Clearing
        // the flag here makes every later return resume what onPause paused.
        mIsFrist = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerManager != null) {
            // The player is released first. The observer and EventBus registration are removed
            // after it, so neither callback outlives this activity.
            mPlayerManager.release();

        }
        if (mPlayerControlView != null) {
            mPlayerControlView.onDestroy();
        }
        NetStateReceiver.removeRegisterObserver(mNetChangeObserver);//移除网络监听
        EventBus.getDefault().unregister(this);//注销EventBus


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {// 监听onConfigurationChanged
        super.onConfigurationChanged(newConfig);
        // Android calls this instead of recreating the activity only for the changes the manifest
        // declares it handles. The new orientation is passed on to the control view.
        if (mPlayerControlView != null) {
            mPlayerControlView.onAcConfigurationChanged(newConfig.orientation);
        }
    }

    @Override
    public void onBackPressed() {
        // The control view gets the press first. The activity closes only when the control view
        // returns false or is null.
        if (mPlayerControlView == null || !mPlayerControlView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
