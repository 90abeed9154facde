/*
 * Holds the notification-forwarding settings: a device kind, mMacAddr, three notification strings
 * and nine per-category enable flags, persisted in the private SharedPreferences file
 * NOTIFICATION. Callers change the public fields or use set, setByFunctionSocailMsgData or
 * setDeviceKind, which touch memory only, and then call save. save(true) also sends a local
 * changed broadcast. Every instance built with isLocalRegist true listens for that broadcast and
 * calls load, so the listener service, the call listener and the SMS receiver each keep their own
 * copy in step with the last save. isNeedServiceStart turns the loaded state into a yes or no for
 * starting forwarding.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordero.LBUnityAndroidPluginModule.LBLog;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.enums.EFunctionStatus;

public class LBNotificationSaveData {
    private static final String TAG = "LBNotificationSaveData";

    /**
     * load and save both use this file name, so every instance in the process reads and writes the
     * same stored values.
     */
    private static final String SHARED_PREFERENCE_NAME = "NOTIFICATION";

    private static final String KEY_DEVICE_KIND = "DEVICE_KIND";
    private static final String KEY_MAC_ADDR = "MAC_ADDR";
    private static final String KEY_NOTIFICATION_TEXT = "NOTI_TEXT";
    private static final String KEY_NOTIFICATION_CHANNEL_TITLE = "NOTI_CHANNEL_TITLE";
    private static final String KEY_NOTIFICATION_CHANNEL_DESC = "NOTI_CHANNEL_DESC";

    private static final String KEY_PHONE = "PHONE";
    private static final String KEY_SMS = "SMS";
    private static final String KEY_FACEBOOK = "FACEBOOK";
    private static final String KEY_TWITTER = "TWITTER";
    private static final String KEY_LINE = "LINE";
    private static final String KEY_INSTAGRAM = "INSTAGRAM";
    private static final String KEY_SKYPE = "SKYPE";
    private static final String KEY_GMAIL = "GMAIL";
    private static final String KEY_OTHER = "OTHER";

    /**
     * Stored under DEVICE_KIND. load falls back to DEVICE_KIND_LANCEBAND1, not NONE, when nothing
     * has been saved yet.
     */
    public static final int DEVICE_KIND_NONE = 0;
    public static final int DEVICE_KIND_LANCEBAND1 = 1;
    public static final int DEVICE_KIND_LANCEBAND2 = 2;

    private Context mContext;

    // DATA
    private int mDeviceKind;
    public String mMacAddr;

    public String mNotificationText;
    public String mNotificationChannelTitle;
    public String mNotificationChannelDesc;

    /**
     * mIsPhone and mIsSMS decide whether LBPhoneStateListener and LBSMSBroadcastReceiver listen at
     * all. The other seven flags feed isNeedSendType in the listener service. All nine load as
     * false when unset.
     */
    public boolean mIsPhone;
    public boolean mIsSMS;
    public boolean mIsFacebook;
    public boolean mIsTwitter;
    public boolean mIsLine;
    public boolean mIsInstagram;
    public boolean mIsSkype;
    public boolean mIsGmail;
    public boolean mIsOther;

    public static final String INTENT_ACTION_NOTIFICATION_SAVEDATA_CHANGED = "INTENT_ACTION_NOTIFICATION_SAVEDATA_CHANGED";

    /**
     * Reloads every field when a changed broadcast arrives, which overwrites any unsaved edits
     * made on this instance.
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LBLog.d(TAG, "**** RECEIVE LOCAL INTENT ****");
            String action = intent.getAction();
            if(TextUtils.equals(action, INTENT_ACTION_NOTIFICATION_SAVEDATA_CHANGED)) {
                load();
            }
        }
    };

    /**
     * This is a local broadcast, so it reaches only instances registered in this process.
     */
    private static void sendSaveDataChangedIntent(Context context) {
        Intent intent = new Intent(INTENT_ACTION_NOTIFICATION_SAVEDATA_CHANGED);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * load runs before registration, so the fields hold stored values from the start. With
     * isLocalRegist true the instance stays registered until unregisterLocalBroadcast is called.
     */
    public LBNotificationSaveData(Context context, boolean isLocalRegist) {
        mContext = context;

        load();

        if(isLocalRegist) {
            registerLocalBroadcast();
        }

    }

    public void load() {

        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Load Data from Shared Preferences
        mDeviceKind = preferences.getInt(KEY_DEVICE_KIND, DEVICE_KIND_LANCEBAND1);
        // Missing strings load as empty rather than null, so the empty check in isNeedServiceStart
        // catches an address that was never set.
        mMacAddr = preferences.getString(KEY_MAC_ADDR, "");
        mNotificationText = preferences.getString(KEY_NOTIFICATION_TEXT, "");
        mNotificationChannelTitle = preferences.getString(KEY_NOTIFICATION_CHANNEL_TITLE, "");
        mNotificationChannelDesc = preferences.getString(KEY_NOTIFICATION_CHANNEL_DESC, "");

        mIsPhone = preferences.getBoolean(KEY_PHONE, false);
        mIsSMS = preferences.getBoolean(KEY_SMS, false);
        mIsFacebook = preferences.getBoolean(KEY_FACEBOOK, false);
        mIsTwitter = preferences.getBoolean(KEY_TWITTER, false);
        mIsLine = preferences.getBoolean(KEY_LINE, false);
        mIsInstagram = preferences.getBoolean(KEY_INSTAGRAM, false);
        mIsSkype = preferences.getBoolean(KEY_SKYPE, false);
        mIsGmail = preferences.getBoolean(KEY_GMAIL, false);
        mIsOther = preferences.getBoolean(KEY_OTHER, false);

    }

    /**
     * Writes every field, then optionally tells the other registered instances to reload.
     */
    public void save(boolean sendChangedIntent) {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();

        // Save Data to Shared Preferences
        prefEditor.putInt(KEY_DEVICE_KIND, mDeviceKind);
        prefEditor.putString(KEY_MAC_ADDR, mMacAddr);

        prefEditor.putString(KEY_NOTIFICATION_TEXT, mNotificationText);
        prefEditor.putString(KEY_NOTIFICATION_CHANNEL_TITLE, mNotificationChannelTitle);
        prefEditor.putString(KEY_NOTIFICATION_CHANNEL_DESC, mNotificationChannelDesc);

        prefEditor.putBoolean(KEY_PHONE, mIsPhone);
        prefEditor.putBoolean(KEY_SMS, mIsSMS);
        prefEditor.putBoolean(KEY_FACEBOOK, mIsFacebook);
        prefEditor.putBoolean(KEY_TWITTER, mIsTwitter);
        prefEditor.putBoolean(KEY_LINE, mIsLine);
        prefEditor.putBoolean(KEY_INSTAGRAM, mIsInstagram);
        prefEditor.putBoolean(KEY_SKYPE, mIsSkype);
        prefEditor.putBoolean(KEY_GMAIL, mIsGmail);
        prefEditor.putBoolean(KEY_OTHER, mIsOther);

        // apply updates the in-memory preferences immediately and writes to disk later, so
        // instances that call load on the changed broadcast sent next already see the new values.
        prefEditor.apply();

        if( sendChangedIntent ) {
            sendSaveDataChangedIntent(mContext);
        }

    }

    /**
     * Switching to a different kind clears all nine flags, in memory only; nothing persists until
     * save is called. Passing the current kind leaves the flags untouched.
     */
    public void setDeviceKind(int deviceKind) {
        if(this.mDeviceKind != deviceKind) {
            this.mDeviceKind = deviceKind;
            set(false, false, false, false, false, false, false, false, false);
        }
    }

    /**
     * Each flag becomes true only for SUPPORT_OPEN; any other status, including null, turns it
     * off. Like set, this changes memory only.
     */
    public void setByFunctionSocailMsgData(FunctionSocailMsgData functionSocailMsgData) {
        mIsPhone = EFunctionStatusToBoolean(functionSocailMsgData.getPhone());
        mIsSMS = EFunctionStatusToBoolean(functionSocailMsgData.getMsg());
        mIsFacebook = EFunctionStatusToBoolean(functionSocailMsgData.getFacebook());
        mIsTwitter = EFunctionStatusToBoolean(functionSocailMsgData.getTwitter());
        mIsLine = EFunctionStatusToBoolean(functionSocailMsgData.getLine());
        mIsInstagram = EFunctionStatusToBoolean(functionSocailMsgData.getInstagram());
        mIsSkype = EFunctionStatusToBoolean(functionSocailMsgData.getSkype());
        mIsGmail = EFunctionStatusToBoolean(functionSocailMsgData.getGmail());
        mIsOther = EFunctionStatusToBoolean(functionSocailMsgData.getOther());
    }

    public void set(boolean phone, boolean sms, boolean facebook, boolean twitter, boolean line, boolean instagram, boolean skype, boolean gmail, boolean other) {
        mIsPhone = phone;
        mIsSMS = sms;
        mIsFacebook = facebook;
        mIsTwitter = twitter;
        mIsLine = line;
        mIsInstagram = instagram;
        mIsSkype = skype;
        mIsGmail = gmail;
        mIsOther = other;
    }

    /**
     * Example: a stored kind of 1 with mMacAddr "" and mIsSMS true gives false because the address
     * is empty. The same state with a non-empty address gives true. A connectedDeviceKind of 2
     * gives false before anything else is checked.
     */
    public boolean isNeedServiceStart(int connectedDeviceKind)
    {
        if(connectedDeviceKind != mDeviceKind) {
            return false;
        }

        return (mDeviceKind != DEVICE_KIND_NONE)
                && (mMacAddr != null)
                && (mMacAddr.equals("") == false)
                && (mIsPhone || mIsSMS || mIsFacebook || mIsTwitter || mIsLine || mIsInstagram || mIsSkype || mIsGmail || mIsOther);
    }

    /**
     * Registers on the application context's LocalBroadcastManager. unregisterLocalBroadcast
     * removes the receiver from that same manager.
     */
    private void registerLocalBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_NOTIFICATION_SAVEDATA_CHANGED);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mLocalReceiver, filter);
    }

    public void unregisterLocalBroadcast() {
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mLocalReceiver);
    }

    private boolean EFunctionStatusToBoolean(EFunctionStatus eFunctionStatus) {
        if(eFunctionStatus == EFunctionStatus.SUPPORT_OPEN) {
            return true;
        } else {
            return false;
        }
    }
}
