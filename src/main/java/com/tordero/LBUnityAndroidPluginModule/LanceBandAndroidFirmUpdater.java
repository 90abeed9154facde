package com.tordero.LBUnityAndroidPluginModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evmero.protocol.http.ApiClient;
import com.evmero.protocol.listener.oad.OnDownLoadListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import vpno.nordicsemi.android.dfu.DfuBaseService;

/**
 * Firmware update of band 1: asks the firmware server for the newest firmware of the band's
 * device number, downloads it and uploads it to the band through LanceBandAndroidDfuService.
 */
public class LanceBandAndroidFirmUpdater
{
    private static final String TAG = "LBFirmUpdater";

    /**
     * Reported to callers by ordinal: IDLE is 0 and LATEST_VERSION is 5.
     */
    public enum STATE
    {
        IDLE,
        CHECK_DOWNLOAD,   // asking the server, then downloading the file
        UPDATE_PROGRESS,  // uploading the file to the band
        UPDATE_SUCCESS,
        UPDATE_FAIL,      // server unreachable or without firmware, download or upload failed
        LATEST_VERSION,   // the band already runs the newest firmware
    }

    /** The firmware server's answer to the check. */
    private static class FirmInfo
    {
        String version;
        String url;
    }

    private Context mContext;
    private LanceBandAndroidService mService;
    private volatile STATE mState = STATE.IDLE;
    private volatile float mProgress;

    private final BroadcastReceiver mDfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getIntExtra(DfuBaseService.EXTRA_PROGRESS, 0);
            LBLog.d(TAG, "DFU progress:" + progress);
            if (progress == DfuBaseService.PROGRESS_FAILED) {
                mState = STATE.UPDATE_FAIL;
                return;
            }
            mProgress = progress / 100.0f;
            if (progress == 100) {
                // The service copies this progress only while the update runs: it takes the 100
                // before the state moves on.
                mService.getProgress();
                mState = STATE.UPDATE_SUCCESS;
                // The band restarts on its new firmware, so it has to be connected again.
                mService.setState(LanceBandAndroidService.STATE.PRE_CONNECT);
            }
        }
    };

    public LanceBandAndroidFirmUpdater(Context context, LanceBandAndroidService service)
    {
        mContext = context;
        mService = service;
        LocalBroadcastManager.getInstance(context).registerReceiver(mDfuReceiver,
                new IntentFilter(DfuBaseService.BROADCAST_PROGRESS));
    }

    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDfuReceiver);
    }

    public STATE getState()
    {
        return mState;
    }

    public float getProgress()
    {
        return mProgress;
    }

    /**
     * Runs the check and the download on a thread of its own; the upload starts from the main
     * thread. A call while an update runs is ignored.
     */
    public synchronized void checkAndUpdateFirm(final boolean isOadModel, final int deviceNumber, final String mac, final String version, String testVersion)
    {
        if (mState == STATE.CHECK_DOWNLOAD || mState == STATE.UPDATE_PROGRESS) return;
        mState = STATE.CHECK_DOWNLOAD;
        mProgress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkAndDownload(isOadModel, deviceNumber, mac, version);
            }
        }).start();
    }

    private void checkAndDownload(boolean isOadModel, int deviceNumber, String mac, String version)
    {
        ApiClient apiClient = new ApiClient(true);
        Map<String, String> params = new HashMap<>();
        params.put("deviceNumber", String.valueOf(deviceNumber));
        String json = apiClient.get("firmware", params);
        LBLog.d(TAG, "firmware check:" + json);
        FirmInfo info = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, FirmInfo.class);
        if (info == null || info.url == null) {
            mState = STATE.UPDATE_FAIL;
            return;
        }
        // A band in OAD mode takes the firmware even when its version matches.
        if (!isOadModel && TextUtils.equals(info.version, version)) {
            mState = STATE.LATEST_VERSION;
            return;
        }

        final File file = new File(mContext.getCacheDir(), "firmware_" + deviceNumber);
        try {
            apiClient.downloadFile(info.url, file.getPath(), new OnDownLoadListener() {
                @Override
                public void onProgress(float progress) {
                    mProgress = progress;
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (IOException e) {
            LBLog.e(TAG, "firmware download failed:" + e);
            mState = STATE.UPDATE_FAIL;
            return;
        }

        final Intent intent = new Intent(mContext, LanceBandAndroidDfuService.class);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac);
        intent.putExtra(DfuBaseService.EXTRA_FILE_PATH, file.getPath());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mProgress = 0;
                mState = STATE.UPDATE_PROGRESS;
                mContext.startService(intent);
            }
        });
    }
}
