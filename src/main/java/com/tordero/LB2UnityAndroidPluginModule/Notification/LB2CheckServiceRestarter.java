/*
 * Restarts LB2NotificationCheckService on a WorkManager schedule. startRestartWork enqueues unique
 * periodic work under one fixed name, and stopRestartWork cancels it by that same name. Each
 * scheduled run of doWork starts the service as a non-activity start.
 */
package com.tordero.LB2UnityAndroidPluginModule.Notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class LB2CheckServiceRestarter extends Worker
{
    private final static String TAG = "LB2CheckServiceRestarter";
    private static final String RESTART_WORK_NAME = "RESTART2";

    public static void startRestartWork() {
        // Fifteen minutes is the shortest interval PeriodicWorkRequest accepts, so the service is
        // restarted at most about four times an hour.
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(LB2CheckServiceRestarter.class, 15, TimeUnit.MINUTES)
                        .build();
        // KEEP leaves any work already queued under RESTART_WORK_NAME untouched, so repeated calls
        // do not reset the schedule or add a second job.
        WorkManager
                .getInstance()
                .enqueueUniquePeriodicWork(RESTART_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public static void stopRestartWork() {
        WorkManager
                .getInstance()
                .cancelUniqueWork(RESTART_WORK_NAME);
    }

    public LB2CheckServiceRestarter(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LB2NotificationCheckService.startService(getApplicationContext(), false);
        // The run always reports success, so WorkManager never retries it; the next restart comes
        // from the next period.
        return Result.success();
    }
}
