package com.tordero.LBUnityAndroidPluginModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

/**
 * Restarts the app. It runs in a process of its own (":restart" in the manifest): restart() starts
 * it and ends the app's process, then it starts the named activity in a new task and finishes.
 */
public class RestartActivity extends Activity
{
    private static final String EXTRA_CLASS_NAME = "CLASS_NAME";

    public static void restart(Context context, String className)
    {
        Intent intent = new Intent(context, RestartActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setClassName(this, getIntent().getStringExtra(EXTRA_CLASS_NAME));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
