/*
 * Runs once at launch. It starts the push cache service and, on API 21 and above, schedules a
 * periodic job that needs any network. It then opens MainActivity and finishes, so Back does not
 * return here.
 */
package com.iflytek.languagesupport.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.iflytek.languagesupport.service.JobSchedulerService;
import com.iflytek.languagesupport.service.PushCacheService;

/**
 * 欢迎页：启动推送与消息轮询，然后进入主界面
 */
public class WelcomeActivity extends AppCompatActivity {

    private static final int MESSAGE_JOB_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, PushCacheService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scheduling with the same job id replaces any existing job, so each launch resets it
            // rather than adding a second one. 15 * 60 * 1000 is 900000 ms, a 15-minute period.
            JobInfo job = new JobInfo.Builder(MESSAGE_JOB_ID, new ComponentName(this, JobSchedulerService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(15 * 60 * 1000)
                    .build();
            ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(job);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
