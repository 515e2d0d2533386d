/*
 * Checks the skill video grid and the video player screen under Robolectric. The Backend rule
 * serves a two-entry video list and a four-second silent WAV as a.wav, and the active network is
 * set through the ConnectivityManager shadow, starting on Wi-Fi. The player's PlayerControlView
 * and the Player held by mPlayerManager are reached by reflection, and swipe replays a finger
 * gesture on the control box so the gesture handling runs. NetStateReceiver keeps its receiver and
 * observers in static fields, so setUp clears them before each test.
 */
package com.iflytek.languagesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.iflytek.languagesupport.add.PlayerViewMicroActivity;
import com.iflytek.languagesupport.add.SkillVideosActivity;
import com.iflytek.languagesupport.add.helper.NetStateReceiver;
import com.iflytek.languagesupport.add.helper.PlayState;
import com.iflytek.languagesupport.add.helper.VideoRecordBean;
import com.iflytek.languagesupport.add.media.video.PlayerControlView;
import com.iflytek.languagesupport.add.utils.SPUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video grid, the player and its control view. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Two entries; only the first has a description and only its video, a.wav, is served, so b.wav
     * appears only as a URL.
     */
    private static final String LIST = "{\"data\":[{\"name\":\"声调\",\"imgUrl\":\"http://app.example/videos/a.png\","
            + "\"videoUrl\":\"http://app.example/videos/a.wav\",\"desc\":\"四个声调\"},"
            + "{\"name\":\"儿化\",\"imgUrl\":\"http://app.example/videos/b.png\",\"videoUrl\":\"http://app.example/videos/b.wav\",\"desc\":\"\"}]}";

    @Rule
    public final Backend backend = new Backend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend.put("videos/list.json", LIST.getBytes(StandardCharsets.UTF_8));
        // Four seconds of audio give the player a duration of 4000 ms for the seek and swipe
        // checks.
        backend.put("videos/a.wav", wav(4));
        // Wi-Fi with no subtype, so no mobile-data prompt appears unless a test switches network.
        network(ConnectivityManager.TYPE_WIFI, 0);
        // one process per test here: the receiver goes on the new application, the old screens' observers go
        ReflectionHelpers.setStaticField(NetStateReceiver.class, "sReceiver", null);
        ReflectionHelpers.<List<?>>getStaticField(NetStateReceiver.class, "sObservers").clear();
    }

    @Test
    public void theGridShowsTheListAndATileOpensThePlayer() {
        // The list URL with type=2 gives a different title from the plain URL in the next test.
        SkillVideosActivity grid = grid("http://app.example/videos/list.json?type=2");
        assertEquals("视频", this.<TextView>view(grid, R.id.skill_title).getText().toString());
        RecyclerView list = grid.findViewById(R.id.rv_list);
        // Waits for both the adapter's two items and two laid-out rows, since a row is read right
        // after.
        Backend.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View tile = list.getChildAt(1);
        assertEquals("儿化", ((TextView) tile.findViewById(R.id.skill_name)).getText().toString());
        // Tapping the second tile's image opens the player with that tile's video URL and name as
        // extras.
        tile.findViewById(R.id.skill_iv).performClick();
        Intent player = shadowOf(grid).getNextStartedActivity();
        assertEquals(PlayerViewMicroActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://app.example/videos/b.wav", player.getStringExtra("path"));
        assertEquals("儿化", player.getStringExtra("title"));

        // With no active network a tile tap shows a toast instead of opening the player.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Backend.settle();
        list.getChildAt(0).findViewById(R.id.skill_iv).performClick();
        assertEquals("当前无网络,无法播放本视频", ShadowToast.getTextOfLatestToast());
        Backend.settle(); // clicks closer than a frame apart are dropped
        grid.findViewById(R.id.back_rl).performClick();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void offlineTheGridClosesAPlainUrlKeepsItsTitleAndAnErrorPageLeavesItEmpty() throws Exception {
        SkillVideosActivity titled = grid("http://app.example/videos/list.json");
        // Without a type query the default title is shown.
        assertEquals("技能视频", this.<TextView>view(titled, R.id.skill_title).getText().toString());
        backend.put("videos/error.json", "<html>502</html>".getBytes(StandardCharsets.UTF_8));
        RecyclerView list = grid("http://app.example/videos/error.json").findViewById(R.id.rv_list);
        Backend.settle(); // an answer that is no list leaves the grid empty
        assertEquals(0, list.getAdapter().getItemCount());
        // Opening the grid offline shows a toast and finishes the screen at once.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SkillVideosActivity offline = grid("http://app.example/videos/list.json");
        assertEquals("当前无网络……", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void thePlayerShowsItsTextResumesFromTheSavedPlaceAndSavesOnPause() {
        // A saved record for key 9999 places the video at 1500 of 4000 ms, under user test999.
        VideoRecordBean record = new VideoRecordBean();
        record.getSparseArray().put("9999", new VideoRecordBean.DataBean("9999", "test999", 1500, 4000));
        SPUtil.getInstance(app).saveVideoRecord(record);

        // a video the server lacks: the player stops where it was put, so the place can be read
        ActivityController<PlayerViewMicroActivity> controller = player("http://app.example/videos/none.mp4", "声调", "");
        PlayerViewMicroActivity activity = controller.get();
        assertEquals("声调", this.<TextView>view(activity, R.id.video_title).getText().toString());
        assertEquals("", this.<TextView>view(activity, R.id.video_des_title).getText().toString());
        // The player starts at the saved 1500 ms and is set to play.
        Player exo = exo(activity);
        assertEquals(1500, exo.getCurrentPosition());
        assertTrue(exo.getPlayWhenReady());

        // Seeking to 2500 then pausing stops playback and writes 2500 as the record time and the
        // player's duration as the total, keeping the user name.
        exo.seekTo(2500);
        controller.pause();
        assertFalse(exo.getPlayWhenReady());
        VideoRecordBean.DataBean saved = SPUtil.getInstance(app).getVideoRecord().getSparseArray().get("9999");
        assertEquals(2500, saved.getRecordtime());
        assertEquals(exo.getDuration(), saved.getTotaltime());
        assertEquals("test999", saved.getUsername());

        // A null path is refused with a toast.
        player(null, "无地址", "简介");
        assertEquals("视频地址不合法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theButtonsPlayAndPauseAndEachChangeIsPosted() {
        PlayerViewMicroActivity activity = player("http://app.example/videos/none.mp4", "声调", "四个声调").get();
        Player exo = exo(activity);
        List<Boolean> states = new ArrayList<>();
        // The subscriber records isIsplaying of every PlayState posted while it is registered.
        Object subscriber = new Object() {
            public void onPlayState(PlayState state) {
                states.add(state.isIsplaying());
            }
        };
        EventBus.getDefault().register(subscriber);
        // The play button pauses the playing video and the centre icon starts it again; each
        // change posts one state, false then true.
        activity.findViewById(R.id.app_video_play).performClick();
        assertFalse(exo.getPlayWhenReady());
        activity.findViewById(R.id.play_icon).performClick();
        assertTrue(exo.getPlayWhenReady());
        EventBus.getDefault().unregister(subscriber);
        assertEquals(2, states.size());
        assertFalse(states.get(0));
        assertTrue(states.get(1));
    }

    @Test
    public void theSeekBarAndSwipesMoveThroughTheVideoAndTheVolume() {
        PlayerViewMicroActivity activity = player("http://app.example/videos/a.wav", "声调", "").get();
        Player exo = exo(activity);
        // The duration is known only after the WAV has loaded.
        Backend.await(() -> exo.getDuration() > 0);
        activity.findViewById(R.id.app_video_play).performClick(); // paused, so the place stays where it is put
        long duration = exo.getDuration();
        SeekBar bar = activity.findViewById(R.id.app_video_seekBar);
        // The control view's private seek listener is called directly to act out a drag of the
        // bar.
        SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(control(activity), "mSeekListener");
        seek.onStartTrackingTouch(bar);
        // Progress 750 of 1000 over 4000 ms is 3000 ms, shown on the left as 00:03 while dragging;
        // releasing seeks to duration times 750 / 1000.
        bar.setProgress(750);
        seek.onProgressChanged(bar, 750, true);
        assertEquals("00:03", this.<TextView>view(activity, R.id.app_video_currentTime_left).getText().toString());
        seek.onStopTrackingTouch(bar);
        assertEquals(duration * 750 / 1000, exo.getCurrentPosition());

        View box = activity.findViewById(R.id.rl_controlview);
        // A vertical swipe on the right side, from 80% up to 20% of the height, changes the volume
        // and shows the volume box with a percentage.
        swipe(box, 0.8f, 0.8f, 0.8f, 0.2f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_video_volume_box).getVisibility());
        assertTrue(this.<TextView>view(activity, R.id.app_video_volume).getText().toString().endsWith("%"));
        exo.seekTo(0);
        swipe(box, 0.1f, 0.5f, 0.6f, 0.5f); // half the width: half of the 4 s left
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_video_fastForward_box).getVisibility());
        assertEquals("+2s", this.<TextView>view(activity, R.id.app_video_fastForward).getText().toString());
        // From position 0 the two seconds land the player at 2000 ms.
        Backend.await(() -> exo.getCurrentPosition() == 2000);
    }

    @Test
    public void aTapTogglesThePanelsAndFullScreenAndBackFollowTheOrientation() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        // An accelerometer lets the screen register its orientation listener, whose removal is
        // checked at the end.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // nothing to play: an ending video would show the top bar on its own
        ActivityController<PlayerViewMicroActivity> controller = player("http://app.example/videos/none.mp4", "声调", "");
        PlayerViewMicroActivity activity = controller.get();
        View top = activity.findViewById(R.id.app_video_top_box);
        assertEquals(View.GONE, top.getVisibility());
        View box = activity.findViewById(R.id.rl_controlview);
        // A swipe of zero length acts as a tap: the first shows the top and bottom bars, the
        // second hides the top bar again.
        swipe(box, 0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_bar).getVisibility());
        swipe(box, 0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(View.GONE, top.getVisibility());

        // Full screen asks for landscape; the configuration change is then passed to the control
        // view by hand, after which the frame is laid out wider than tall.
        activity.findViewById(R.id.app_video_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        PlayerControlView control = control(activity);
        control.onAcConfigurationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Backend.settle();
        View frame = activity.findViewById(R.id.rl_playerview);
        assertTrue(frame.getLayoutParams().width > frame.getLayoutParams().height);
        // In landscape the back button only returns to portrait; once the control view is told it
        // is portrait, the same button finishes the screen.
        activity.findViewById(R.id.app_video_finish).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        control.onAcConfigurationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.findViewById(R.id.app_video_finish).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(sensors.getListeners().isEmpty());
        // Destroying the screen has to remove its sensor listener.
        controller.destroy();
        assertTrue("the orientation listener goes with the screen", sensors.getListeners().isEmpty());

        // The missing mp4 is not live; rtmp URLs and http URLs ending in m3u8 or flv are, while an
        // https m3u8 URL is not.
        assertFalse(control.isLive());
        for (String live : new String[]{"rtmp://a/b", "http://a/b.m3u8", "http://a/b.flv"}) {
            ReflectionHelpers.setField(control, "currentUrl", live);
            assertTrue(live, control.isLive());
        }
        ReflectionHelpers.setField(control, "currentUrl", "https://a/b.m3u8");
        assertFalse(control.isLive());
    }

    @Test
    public void onAMobileNetworkThePlayerAsksBeforePlaying() {
        PlayerViewMicroActivity activity = player("http://app.example/videos/a.wav", "声调", "").get();
        Player exo = exo(activity);
        // Switching to LTE mobile data and sending the connectivity broadcast makes the player
        // show its mobile-network prompt.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.await(() -> activity.findViewById(R.id.app_video_netTie).getVisibility() == View.VISIBLE);
        exo.setPlayWhenReady(false); // held, as the prompt does while a video plays
        // Tapping the prompt's icon resumes playback, hides the prompt and turns off later
        // reminders.
        activity.findViewById(R.id.app_video_netTie_icon).performClick();
        assertTrue(exo.getPlayWhenReady());
        assertEquals(View.GONE, activity.findViewById(R.id.app_video_netTie).getVisibility());
        assertFalse("asked once", control(activity).showNetRemind());
    }

    private SkillVideosActivity grid(String url) {
        // A plain activity calls the grid's static start so the grid gets exactly the intent that
        // start builds.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SkillVideosActivity.start(from, url);
        return Robolectric.buildActivity(SkillVideosActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private ActivityController<PlayerViewMicroActivity> player(String path, String title, String des) {
        // The player reads its video URL, title and description from the path, title and des
        // extras.
        Intent intent = new Intent(app, PlayerViewMicroActivity.class)
                .putExtra("path", path).putExtra("title", title).putExtra("des", des);
        return Robolectric.buildActivity(PlayerViewMicroActivity.class, intent).setup();
    }

    private static PlayerControlView control(PlayerViewMicroActivity activity) {
        return ReflectionHelpers.getField(activity, "mPlayerControlView");
    }

    private static Player exo(PlayerViewMicroActivity activity) {
        // The player is taken from the activity's manager field through the manager's getPlayer
        // method.
        Object manager = ReflectionHelpers.getField(activity, "mPlayerManager");
        return ReflectionHelpers.callInstanceMethod(manager, "getPlayer");
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(android.app.Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** A finger from one point to another of the view, given as fractions of its size, a second after the last. */
    private static void swipe(View view, float x1, float y1, float x2, float y2) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // two taps are not taken for a double tap
        float w = view.getWidth(), h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        // One down, five moves 10 ms apart along the straight line, then up at 60 ms; for x from
        // 0.1 to 0.6 each move steps 0.1 of the width.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 * w, y1 * h, 0));
        for (int i = 1; i <= 5; i++) {
            float f = i / 5f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    (x1 + (x2 - x1) * f) * w, (y1 + (y2 - y1) * f) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2 * w, y2 * h, 0));
    }

    private void network(int type, int subtype) {
        // Connected and available, of the given type and subtype.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** seconds of 8 kHz 16-bit mono silence */
    private static byte[] wav(int seconds) {
        // 8000 samples a second of 2 bytes each is 16000 bytes a second, so 4 s gives 64000 data
        // bytes after the 44-byte header.
        int data = seconds * 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF header: chunk size 36 plus data, a 16-byte PCM fmt chunk (format 1, one channel,
        // 8000 Hz, 16000 bytes a second, block align 2, 16 bits), then the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        // The sample bytes are left at zero, which is silence in 16-bit PCM.
        return b.array();
    }
}
