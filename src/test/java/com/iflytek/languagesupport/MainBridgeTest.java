/*
 * Covers the other iflyapp bridge calls on a freshly set-up MainActivity from Backend.Page. These
 * are key-value storage, the app id, version and cache size, clearing the LanguageSupport folder,
 * playing recordings with MediaPlayer, closing, the back key, and the wake lock across pause and
 * resume. Calls that return a value are checked directly. Calls that answer through the page are
 * read with Page.await from the javascript: URLs the app loads. players() hooks player creation,
 * so each test can reach the MediaPlayer the app built.
 */
package com.iflytek.languagesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The iflyapp bridge's storage, app id, app info, cache, recordings, leaving and pausing. */
@RunWith(RobolectricTestRunner.class)
public class MainBridgeTest {
    @Rule
    public final Backend backend = new Backend();
    private Backend.Page page;
    private final File root = new File(Environment.getExternalStorageDirectory(), "LanguageSupport");

    @Before
    public void setUp() throws Exception {
        page = new Backend.Page();
    }

    @Test
    public void savedDataReadsBack() {
        page.call("saveData", "lesson", "3");
        assertEquals("3", page.call("readData", "lesson"));
        // An unknown key reads as the empty string, not null.
        assertEquals("", page.call("readData", "unknown"));
    }

    @Test
    public void appIdIsStoredOnceGivenAndAnEmptyOneIsIgnored() {
        page.call("checkAppId");
        // Without an id, the app asks the page through getAppId; once an id is stored, it hands it
        // back through giveAppId.
        assertEquals("getAppId(\"\")", page.await("getAppId"));
        page.call("saveAppId", "u42");
        // An empty id does not replace u42.
        page.call("saveAppId", "");
        page.call("checkAppId");
        assertEquals("giveAppId(\"u42\")", page.await("giveAppId"));
    }

    @Test
    public void appInfoGivesVersionAndCacheSizeAndClearMemoryEmptiesIt() throws Exception {
        write(new File(root, "ise/msc/ise.wav"), 1536);
        page.call("getAppInfo");
        // 1536 bytes shows as 1.5KB. Adding 3*1024*1024 - 1536 bytes makes the total exactly
        // 3*1024*1024, which shows as 3M with no decimals.
        assertEquals("showAppInfo(\"V1.0\",\"1.5KB\")", page.await("showAppInfo"));
        write(new File(root, "talk/msc/talk1.wav"), 3 * 1024 * 1024 - 1536);
        page.call("getAppInfo");
        assertEquals("showAppInfo(\"V1.0\",\"3M\")", page.await("showAppInfo"));

        page.call("clearMemory");
        assertEquals("resetMemory(\"\")", page.await("resetMemory"));
        // clearMemory empties the folder but keeps the folder itself, and the size then reads 0B.
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
        page.call("getAppInfo");
        assertEquals("showAppInfo(\"V1.0\",\"0B\")", page.await("showAppInfo"));
    }

    @Test
    public void playRecordPlaysTheRecordingAndTellsThePageWhenDone() throws Exception {
        List<MediaPlayer> players = players();
        File ise = new File(root, "ise/msc/ise.wav");
        write(ise, 100);
        // Registering media info lets the shadow player accept this path, with a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ise.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        page.call("playRecord");
        // The most recently created player is the one the app just built.
        MediaPlayer player = players.get(players.size() - 1);
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(DataSource.toDataSource(ise.getPath()), shadow.getDataSource());
        shadow.getOnPreparedListener().onPrepared(player); // a device posts this after prepare()
        // The player is playing after onPrepared, so the app starts playback from its prepared
        // listener.
        assertTrue(player.isPlaying());
        shadow.invokeCompletionListener();
        // When playback completes, the page is told through onCompletion().
        assertEquals("onCompletion()", page.await("onCompletion"));
    }

    @Test
    public void playRecordByNameAndStopRecordAndTheEndButtonStopIt() throws Exception {
        List<MediaPlayer> players = players();
        File talk = new File(root, "talk/msc/talk2.wav");
        write(talk, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        int before = players.size();
        // With no file for the name, no MediaPlayer is created at all.
        page.call("playRecord", "missing");
        assertEquals("a missing recording plays nothing", before, players.size());

        page.call("playRecord", "talk2");
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(talk.getPath()), shadowOf(player).getDataSource());
        shadowOf(player).getOnPreparedListener().onPrepared(player);
        page.call("stopRecord");
        // END is the shadow state after release(), so stopRecord releases the player rather than
        // only pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        page.call("playRecord", "talk2");
        player = players.get(players.size() - 1);
        shadowOf(player).getOnPreparedListener().onPrepared(player);
        // The end button in the layout stops playback the same way.
        page.main.findViewById(R.id.end).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void closeAppFinishes() {
        page.call("closeApp");
        assertTrue(page.main.isFinishing());
    }

    @Test
    public void backGoesBackInThePageElseNeedsTwoPressesWithinTwoSeconds() {
        shadowOf(page.web).setCanGoBack(true);
        page.main.onBackPressed();
        // When the page has history, back is reported to the page as backPrePage and the activity
        // stays open.
        assertEquals("backPrePage(\"\")", page.await("backPrePage"));
        assertFalse(page.main.isFinishing());

        shadowOf(page.web).setCanGoBack(false);
        page.main.onBackPressed();
        // Without history, the first press only shows a toast; a second press right after it
        // finishes the activity.
        Backend.await(() -> "再按一次退出程序".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.main.isFinishing());
        page.main.onBackPressed();
        assertTrue(page.main.isFinishing());
    }

    @Test
    public void pauseReleasesTheWakeLockAndStopsTheAudioAndResumeTakesItAgain() {
        // setup() already ran resume, so the wake lock is held from the start. Pausing releases it
        // and asks the page to stop its audio.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        page.controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("stopAudio()", page.await("stopAudio"));
        page.controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Registers a create listener on ShadowMediaPlayer. The returned list fills as the app creates
     * players, so it must be called before the code under test.
     */
    private static List<MediaPlayer> players() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /**
     * Writes the given number of zero bytes, creating the parent folders first. Only the length
     * matters for the cache size.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }
}
