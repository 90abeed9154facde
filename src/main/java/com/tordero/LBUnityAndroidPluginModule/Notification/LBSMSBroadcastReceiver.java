/*
 * Receives incoming SMS while the SMS category is enabled and forwards each message part as a
 * local NOTIFICATION intent of kind SMS, with the sender's number, contact name and body. restart
 * reloads the settings, then registers this receiver on the given context for the SMS received
 * action, or unregisters it when SMS is off. mIsRegister tracks registration so neither step runs
 * twice.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordero.LBUnityAndroidPluginModule.LBLog;

public class LBSMSBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LBPhoneBroadcastReceive";

    private Context mContext;
    /**
     * Guards both register and unregister, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean mIsRegister = false;

    private LBNotificationSaveData mSaveData;

    public LBSMSBroadcastReceiver(Context context) {
        mContext = context;
        mSaveData = new LBNotificationSaveData(context, true);
        restart();
    }

    public void restart() {
        // Reload Save Notification Data
        mSaveData.load();

        if(mSaveData.mIsSMS) {
            if(mIsRegister == false) {
                // Without RECEIVE_SMS nothing is registered and mIsRegister stays false, so a
                // later restart retries.
                if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)) {
                    IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                    mContext.registerReceiver(this, intentFilter);
                    mIsRegister = true;
                }
            }
        } else { //mSaveData.mIsSMS == false
            stopReceive();
        }
    }

    public void stopReceive() {
        if(mIsRegister == true) {
            mContext.unregisterReceiver(this);
            mIsRegister = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        LBLog.d(TAG, "action state:" + action);

        // Checked again because the save-data broadcast reloads mIsSMS without unregistering.
        // Turning SMS off therefore stops forwarding here even before restart runs.
        if(mSaveData.mIsSMS) {

            if (TextUtils.equals(action, "android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    LBLog.d(TAG, "No extras in intent?");
                    return;
                }

                Object pdus[] = (Object[]) bundle.get("pdus");
                if (pdus == null) {
                    LBLog.d(TAG, "No pdus in intent?");
                    return;
                }

                String format = intent.getStringExtra("format");

                SmsMessage[] messages = new SmsMessage[pdus.length];

                for (int i = 0; i < messages.length; i++) {
                    // From M on, the format extra selects between the 3GPP and 3GPP2 PDU formats;
                    // older releases use the single-argument form.
                    if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                    } else {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    String address = messages[i].getDisplayOriginatingAddress();
                    String body = messages[i].getDisplayMessageBody();

                    LBLog.d(TAG, String.format("**** SMS : Addr:%s\n Text:%s\n", address, body));

                    // Sends one broadcast per PDU. A long message split into three parts arrives
                    // as three SMS notifications, each carrying part of the body.
                    sendSMSIntent(address, body);
                }
            }
        }
    }

    private void sendSMSIntent(String smsFrom, String smsBody) {
        Intent intent = new Intent(LBNotificationListenerService.INTENT_ACTION_NOTIFICATION);
        intent.putExtra(LBNotificationListenerService.INTENT_EXTRA_KIND, LBNotificationListenerService.NOTIFICATION_KIND_SMS);
        // TITLE is null when the sender is not in contacts or READ_CONTACTS is not granted.
        intent.putExtra(LBNotificationListenerService.INTENT_EXTRA_CONTACT_NAME_OR_TITLE, LBPhoneStateListener.getCallerName(mContext, smsFrom));
        intent.putExtra(LBNotificationListenerService.INTENT_EXTRA_PHONE_NUMBER, smsFrom);
        intent.putExtra(LBNotificationListenerService.INTENT_EXTRA_TEXT, smsBody);

        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }
}
