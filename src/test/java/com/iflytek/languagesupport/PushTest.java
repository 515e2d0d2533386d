/*
 * Checks the push and study-time features end to end under Robolectric: the welcome screen, the
 * push cache service with its receiver, the scheduled poll job, the study heartbeat service,
 * PushManager's argument checks and VolleyHelper. Each test puts server answers into the Backend
 * rule, then uses Backend.await until the app's requests leave files there. It then checks what
 * the app did through shadows of the application: started and stopped services, sent broadcasts
 * and active notifications. The shadow keeps started services and activities in queues that each
 * getNext call consumes, so the order of those calls within a test matters.
 */
package com.iflytek.languagesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.core.volley.SingleRequestQueen;
import com.iflytek.core.volley.VolleyHelper;
import com.iflytek.languagesupport.activity.MainActivity;
import com.iflytek.languagesupport.activity.WelcomeActivity;
import com.iflytek.languagesupport.receiver.IpushReceiver;
import com.iflytek.languagesupport.service.JobSchedulerService;
import com.iflytek.languagesupport.service.PushCacheService;
import com.iflytek.languagesupport.service.StudyingService;
import com.iflytek.pushclient.PushManager;
import com.iflytek.pushclient.PushTimeSet;
import com.iflytek.pushclient.SlientTimeSet;
import com.iflytek.pushclient.manager.PushService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Push, the scheduled message poll and the study-time heartbeat, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Per-test backend: put sets what a path answers, while read and file show what the app wrote
     * back, such as device ids, alerts and study beats.
     */
    @Rule
    public final Backend backend = new Backend();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Looked up once so each test can count the notifications that the services and the
        // receiver post.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void welcomeStartsPushSchedulesThePollAndOpensTheMainScreen() {
        // setup() takes the welcome screen through create, start and resume; the first service it
        // starts has to be the push cache service, and the scheduler then holds the poll job as
        // its first pending job.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(PushCacheService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        // The poll repeats and may run on any network type.
        assertTrue(job.isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        // After scheduling, the welcome screen opens the main screen and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void pushServiceBindsPollsShowsMessagesAndStops() throws Exception {
        // Saving the id u1 first puts every later upload in this test under u1 paths: devices/u1,
        // messages/u1 and alerts/u1.
        new Backend.Page().call("saveAppId", "u1");
        // One queued message for the poll to show; its title and content come back as the
        // notification's texts.
        backend.put("messages/u1/1.json", "{\"title\":\"上课\",\"content\":\"今天八点\"}".getBytes(StandardCharsets.UTF_8));

        // create() alone, without a start command, already registers the push receiver and starts
        // the push client's service.
        ServiceController<PushCacheService> service = Robolectric.buildService(PushCacheService.class).create();
        assertTrue(hasReceiver());
        // The page built above may also have started the study heartbeat, so those starts are
        // skipped to reach the push service.
        assertEquals(PushService.class.getName(), nextServiceBut(StudyingService.class).getComponent().getClassName());
        // Binding uploads the device id; waiting for the file keeps the comparison from running
        // before the upload lands.
        Backend.await(() -> backend.file("devices/u1").isFile());
        assertEquals(PushManager.getDid(app), backend.read("devices/u1"));

        // A start command makes the service poll, which shows the one queued message.
        service.startCommand(0, 1);
        Backend.await(() -> notifications.getActiveNotifications().length == 1);
        Notification shown = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("上课", shadowOf(shown).getContentTitle().toString());
        assertEquals("今天八点", shadowOf(shown).getContentText().toString());
        // The notification's pending intent opens the welcome screen, not the main screen.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(shadowOf(shown.contentIntent).getSavedIntent()).getIntentClass().getName());

        // A push message arrives as the push client's MESSAGE broadcast, with the JSON text as
        // bytes in the content extra; the registered receiver turns it into a second notification
        // and reports it under alerts/u1.
        app.sendBroadcast(new Intent("com.iflytek.pushclient.action.MESSAGE").setPackage(app.getPackageName())
                .putExtra("msgId", "m1").putExtra("content", "{\"title\":\"作业\",\"content\":\"读课文\"}".getBytes(StandardCharsets.UTF_8)));
        // The count is read only after the alert file exists, so both notifications are already
        // posted.
        Backend.await(() -> backend.file("alerts/u1").isFile());
        assertEquals(2, notifications.getActiveNotifications().length);

        // Destroying the service unregisters the receiver and broadcasts an unbind method to the
        // push client.
        service.destroy();
        assertFalse(hasReceiver());
        assertTrue(methods().contains("method_unbind"));
    }

    @Test
    public void theScheduledPollShowsAMessageAndIgnoresEmptyAndBadAnswers() throws Exception {
        new Backend.Page().call("saveAppId", "u2");
        // The job service is driven by calling onStartJob directly, not through the scheduler.
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        // JobParameters has no public constructor, so an instance is allocated through Unsafe with
        // every field at its default, and onStartJob receives it as is.
        java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        JobParameters params = (JobParameters) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(JobParameters.class);

        assertTrue("the job goes on until the answer is in", job.onStartJob(params)); // nothing queued: empty data
        // The end of each run is seen through the shadow's finished flag.
        Backend.await(() -> shadowOf(job).getIsJobFinished());
        // The shadow's flag stays true after the first finish, so it is cleared to make the next
        // await wait for the next run.
        ReflectionHelpers.setField(shadowOf(job), "isJobFinished", false);
        // An answer that is not JSON must finish the job without any notification.
        backend.put("messages/u2/1.json", "oops".getBytes(StandardCharsets.UTF_8));
        job.onStartJob(params);
        Backend.await(() -> shadowOf(job).getIsJobFinished());
        assertEquals(0, notifications.getActiveNotifications().length);

        // A well-formed message is then shown, so a bad answer does not stop later polls from
        // working.
        backend.put("messages/u2/2.json", "{\"title\":\"通知\",\"content\":\"明天考试\"}".getBytes(StandardCharsets.UTF_8));
        job.onStartJob(params);
        Backend.await(() -> notifications.getActiveNotifications().length == 1);
    }

    @Test
    public void theMainScreenStartsAndStopsTheHeartbeatWhichSendsStudyTime() throws Exception {
        Backend.Page page = new Backend.Page();
        // The id u3 puts the heartbeats into study/u3.log.
        page.call("saveAppId", "u3");
        // The page's own start of the heartbeat is the next queued start; null skips nothing.
        Intent start = nextServiceBut(null);
        assertEquals(StudyingService.class.getName(), start.getComponent().getClassName());
        // Pausing the main screen stops the heartbeat service.
        page.controller.pause();
        assertEquals(StudyingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The service is built from the page's start intent and sends its first beat on the start
        // command.
        ServiceController<StudyingService> service = Robolectric.buildService(StudyingService.class, start).create().startCommand(0, 1);
        Backend.await(() -> backend.file("study/u3.log").isFile());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A beat line is comma-separated: the first field is the begin time, today's date then a
        // space and a time, and the third field is the day.
        String[] beat = backend.read("study/u3.log").trim().split(",");
        assertTrue(beat[0], beat[0].startsWith(today + " "));
        assertEquals(today, beat[2]);
        // Dispatcher count after the first beat, compared after the closing beat.
        long threads = volleyThreads();

        ReflectionHelpers.setField(service.get(), "startDay", "2000-01-01"); // the day changes while studying
        // On destroy the service sends a closing beat; its recorded start day is no longer today,
        // so that beat begins at 00:00:00 of today and forms a second line.
        service.destroy();
        Backend.await(() -> backend.read("study/u3.log").trim().split("\n").length == 2);
        String[] last = backend.read("study/u3.log").trim().split("\n")[1].split(",");
        assertEquals(today + " 00:00:00", last[0]);
        assertEquals(today, last[2]);
        assertEquals("the beats share one request queue", threads, volleyThreads());
    }

    @Test
    public void pushManagerChecksItsInputBeforeBroadcasting() throws Exception {
        // With APPID emptied the push client is not started yet, so the setTags call just after
        // sends nothing, and startWork's bind comes first among the METHOD broadcasts.
        PushManager.APPID = "";
        PushManager.setTags(app, "语文,math_1");
        // startWork with an app id broadcasts method_bind.
        PushManager.startWork(app, "app9");
        // A tag with a space and an exclamation mark, and an empty append, are both refused; the
        // repeat of the first tags is then accepted as a set command, tags_cmd 1.
        PushManager.setTags(app, "bad tag!");
        PushManager.appendTags(app, "");
        PushManager.setTags(app, "语文,math_1");
        // Day 8 gets this whole list refused, and a null list is refused too, so only the third
        // call sends a push time set.
        PushManager.setPushTime(app, Arrays.asList(new PushTimeSet(1, 8, 0, 9, 0), new PushTimeSet(8, 8, 0, 9, 0)), 5);
        PushManager.setPushTime(app, null, -2);
        // The three ranges cover two days, 1 and 3, and the JSON array sent holds two entries; the
        // cache count -1 is passed through unchanged.
        PushManager.setPushTime(app, Arrays.asList(new PushTimeSet(1, 8, 0, 9, 0), new PushTimeSet(1, 20, 0, 21, 0),
                new PushTimeSet(3, 7, 30, 8, 0)), -1);
        // Hour 25 is refused; a null silent time is accepted and sent as an empty JSON object.
        PushManager.setSlientTime(app, new SlientTimeSet(25, 0, 7, 0));
        PushManager.setSlientTime(app, null);

        // Only METHOD broadcasts are kept, in sending order, so index 0 is the bind and 1 to 3
        // follow the accepted calls.
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.iflytek.pushclient.action.METHOD".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        assertEquals("method_bind", sent.get(0).getStringExtra("method"));
        assertEquals("语文,math_1", sent.get(1).getStringExtra("tags_content"));
        assertEquals(1, sent.get(1).getIntExtra("tags_cmd", 0));
        JSONArray times = new JSONArray(sent.get(2).getStringExtra("pushtime_set"));
        assertEquals(2, times.length());
        assertEquals(-1, sent.get(2).getIntExtra("msg_cache_num", 0));
        assertEquals("{}", sent.get(3).getStringExtra("slient_time"));
        // Exactly four broadcasts means each refused call sent nothing.
        assertEquals(4, sent.size());
    }

    @Test
    public void volleyHelperReachesItsUrlAndAnswersThroughTheCallback() throws Exception {
        backend.put("lists/a.json", "[1,2]".getBytes(StandardCharsets.UTF_8));
        List<String> answers = new ArrayList<>();
        VolleyHelper.OnResponseCallback callback = new VolleyHelper.OnResponseCallback() {
            public void onResponse(String response) {
                answers.add(response);
            }

            public void onError(String errorMsg) {
                answers.add("error " + errorMsg);
            }
        };
        // The POST body is this map; the backend logs it as one line with the begin field and two
        // empty fields.
        java.util.Map<String, String> beat = new java.util.HashMap<>();
        beat.put("userId", "u4");
        beat.put("studyBegin", "b");
        new VolleyHelper().requetPost(app, "http://study-stats.example/userStatists/appinsertStudyMsg.do", beat, callback);
        Backend.await(() -> answers.size() == 1);
        assertEquals("b,,\n", backend.read("study/u4.log"));
        // Count after the first request, so the later GET and the failing call can be compared
        // with it.
        long threads = volleyThreads();
        List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The listener on the shared queue records each finished request's URL, which carries the
        // GET's encoded query.
        SingleRequestQueen.getInstance(app).getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        // A value with an ampersand, a space and a non-ASCII character comes back whole from the
        // query only if requetGet encodes it instead of letting it split into extra parameters.
        beat.put("studyBegin", "2026-01-01 08:00:00&a=b 学");
        new VolleyHelper().requetGet(app, "http://app.example/lists/a.json", beat, callback);
        Backend.await(() -> answers.size() == 2);
        assertEquals("[1,2]", answers.get(1));
        assertEquals("2026-01-01 08:00:00&a=b 学", Uri.parse(urls.get(0)).getQueryParameter("studyBegin"));
        // A path the backend lacks answers 404, which reaches onError as a message ending in the
        // status code.
        new VolleyHelper().request(app, "http://app.example/lists/none.json", com.android.volley.Request.Method.GET, callback);
        Backend.await(() -> answers.size() == 3);
        assertEquals("error 服务器错误：404", answers.get(2));
        assertEquals("the calls share one request queue", threads, volleyThreads());
    }

    /** Network dispatcher threads: each Volley request queue starts four and never stops them. */
    private static long volleyThreads() {
        // Only NetworkDispatcher threads are counted; an unchanged count across calls shows they
        // reused one queue rather than starting another.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    private boolean hasReceiver() {
        // True as soon as any registered receiver is an IpushReceiver, false when none is.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof IpushReceiver) {
                return true;
            }
        }
        return false;
    }

    private List<String> methods() {
        List<String> methods = new ArrayList<>();
        // Every broadcast is listed, with null for those that carry no method extra, so contains
        // works across all broadcast actions.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            methods.add(intent.getStringExtra("method"));
        }
        return methods;
    }

    private Intent nextServiceBut(Class<?> skipped) {
        // Started-service intents are popped until one is not of the skipped class; with null the
        // first is returned as is, and assertNotNull fails when the queue ran empty.
        Intent intent = shadowOf(app).getNextStartedService();
        while (skipped != null && intent.getComponent().getClassName().equals(skipped.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertNotNull(intent);
        return intent;
    }
}
