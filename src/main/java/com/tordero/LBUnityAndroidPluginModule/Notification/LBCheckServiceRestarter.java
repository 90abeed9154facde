/*
 * Schedules a WorkManager job, unique under one fixed name, that starts the notification check
 * service every 15 minutes as a start not made by an activity. The KEEP policy leaves a job
 * already queued under that name alone rather than replacing it. Stopping cancels the job by the
 * same name; the service calls the start and stop helpers through its restarter hooks.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class LBCheckServiceRestarter extends Worker {
    private static final String TAG = "LBCheckServiceRestarter";

    private static final String RESTART_WORK_NAME = "RESTART";

    public static void startRestartWork() {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(LBCheckServiceRestarter.class, 15, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance().enqueueUniquePeriodicWork(RESTART_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public static void stopRestartWork() {
        WorkManager.getInstance().cancelUniqueWork(RESTART_WORK_NAME);
    }

    public LBCheckServiceRestarter(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LBNotificationCheckService.startService(getApplicationContext(), false);
        // Reports success without checking whether the service stays up; the service cancels this
        // work itself when its save data says it is not needed.
        return Result.success();
    }
}
