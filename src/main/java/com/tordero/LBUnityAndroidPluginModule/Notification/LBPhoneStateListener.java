/*
 * Watches call state while the phone category is enabled and relays it as local broadcasts. A
 * ringing call becomes a NOTIFICATION intent of kind PHONE with the caller's contact name and
 * number, while idle and off-hook both send PHONE_OFFHOOK_OR_IDLE. The constructor loads its own
 * LBNotificationSaveData and calls restart, which starts or stops listening to match mIsPhone.
 * Callers must call restart again after settings change, because the save-data reload alone
 * neither starts nor stops listening. LBSMSBroadcastReceiver also uses getCallerName to name SMS
 * senders.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordero.LBUnityAndroidPluginModule.LBLog;

public class LBPhoneStateListener extends PhoneStateListener {
    private static final String TAG = "LBPhoneStateListener";

    private TelephonyManager mTelephonyManager;

    private Context mContext;

    private LBNotificationSaveData mSaveData;

    public static final String INTENT_ACTION_PHONE_OFFHOOK_OR_IDLE = "PHONE_OFFHOOK_OR_IDLE";

    /**
     * Returns null when READ_CONTACTS is not granted, when the query returns no cursor, or when no
     * contact matches. If several contacts match, the first row's name is used.
     */
    public static String getCallerName(Context _context, String phoneNumber) {

        if (ContextCompat.checkSelfPermission(_context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        ContentResolver cr = _context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        // Dashes are stripped from stored numbers before an exact comparison. For example, a
        // stored 555-0100 matches an incoming 5550100, but spaces, brackets or a differing prefix
        // still prevent a match.
        String selection = "replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-','') = ? ";
        String[] selectArgs = {phoneNumber};
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectArgs, null);
        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        String callerName = cursor.getString(index);
        cursor.close();

        return callerName;
    }

    public LBPhoneStateListener(Context context) {
        mContext = context;

        // Load Save Notification Data
        mSaveData = new LBNotificationSaveData(context, true);  // LOCAL REGIST

        restart();
    }

    /**
     * Listening starts only when both permissions below are granted. If either is missing, nothing
     * happens and mTelephonyManager stays null, so a later restart tries again. A non-null
     * mTelephonyManager marks active listening and keeps repeated restarts from calling listen
     * again.
     */
    public void restart() {
        LBLog.d(TAG, String.format("LBPhoneStateListener.restart()"));

        // Reload Save Notification Data
        mSaveData.load();

        if(mSaveData.mIsPhone) {
            LBLog.d(TAG, String.format("mSaveData.mIsPhone : true"));

            if(mTelephonyManager == null) {
                if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)) {
                    mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    mTelephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        } else { //mIsPhone == false
            LBLog.d(TAG, String.format("mSaveData.mIsPhone : false"));
            stopListen();
        }

    }

    /**
     * Does nothing if listening never started. Clears mTelephonyManager, so a later restart
     * listens again.
     */
    public void stopListen() {
        if(mTelephonyManager != null) {
            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
        }
    }

    /**
     * Called for every state change while registered. mIsPhone is not checked here, so restart and
     * stopListen are the only gate.
     */
    @Override
    public void onCallStateChanged(int state, String PhoneNumber) {
        LBLog.d(TAG,":"+state+"-PhoneNumber:"+PhoneNumber);

        switch(state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LBLog.d(TAG, "**** State changed: CALL_STATE_IDLE");
                sendOffhookOrIdleIntent();
                break;

            // Off-hook and idle share one intent with no extras, so receivers cannot tell an
            // answered call from an ended one.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LBLog.d(TAG, "**** State changed: CALL_STATE_OFFHOOK");
                sendOffhookOrIdleIntent();
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                LBLog.d(TAG, "**** State changed: CALL_STATE_RINGING");
                sendPhoneIntent(PhoneNumber);
                break;

            default:
                break;

        }
    }


    private void sendOffhookOrIdleIntent() {
        Intent intent = new Intent(INTENT_ACTION_PHONE_OFFHOOK_OR_IDLE);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }


    /**
     * No TEXT extra is set. TITLE is null when getCallerName finds no name.
     */
    private void sendPhoneIntent(String phoneNumber) {
        Intent intent = new Intent(LBNotificationListenerService.INTENT_ACTION_NOTIFICATION);
        intent.putExtra(LBNotificationListenerService.INTENT_EXTRA_KIND, LBNotificationListenerService.NOTIFICATION_KIND_PHONE);
        intent.putExtra(LBNotificationListenerService.INTENT_EXTRA_CONTACT_NAME_OR_TITLE, LBPhoneStateListener.getCallerName(mContext.getApplicationContext(), phoneNumber));
        intent.putExtra(LBNotificationListenerService.INTENT_EXTRA_PHONE_NUMBER, phoneNumber);

        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }

}
