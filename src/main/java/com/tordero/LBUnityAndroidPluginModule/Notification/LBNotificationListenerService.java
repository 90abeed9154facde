/*
 * Listens to notifications the system posts, drops ongoing or silent ones and those from apps
 * whose category is switched off, and rebroadcasts the rest inside the process as a local
 * NOTIFICATION intent carrying a numeric kind, the title and the text. onNotificationPosted
 * filters with isNeedSendNotification, pulls title and text from the extras, and hands them to
 * SendToMainService. That method asks isNeedSendType for the kind and broadcasts only when the
 * kind is zero or more. The per-category switches come from an LBNotificationSaveData created in
 * onCreate with local registration, so its flags reload whenever another instance saves with the
 * changed broadcast.
 */
package com.tordero.LBUnityAndroidPluginModule.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordero.LBUnityAndroidPluginModule.LBLog;

import java.util.Objects;

public class LBNotificationListenerService  extends NotificationListenerService {


    /**
     * LBPhoneStateListener and LBSMSBroadcastReceiver send this same action and share the extra
     * keys below, so one receiver gets calls, SMS and app notifications alike.
     */
    public static final String INTENT_ACTION_NOTIFICATION = "NOTIFICATION";

    public static final String INTENT_EXTRA_KIND = "KIND";
    public static final String INTENT_EXTRA_CONTACT_NAME_OR_TITLE = "TITLE";
    /**
     * Only the call and SMS senders set this key; notifications forwarded from this service never
     * carry a phone number.
     */
    public static final String INTENT_EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String INTENT_EXTRA_TEXT = "TEXT";

    private static final String TAG = "LBNotificationLis";

    private Context mContext = this;

    /**
     * Null until onCreate runs. isNeedSendType reads its flags for every notification that passes
     * the filter.
     */
    private LBNotificationSaveData mSaveData;

    /**
     * These are the values placed in the KIND extra. isNeedSendType returns one of the app kinds,
     * or -1 for do not send. PHONE and SMS are sent only by the other two classes.
     */
    public static final int NOTIFICATION_KIND_PHONE = 0;
    public static final int NOTIFICATION_KIND_SMS = 1;
    public static final int NOTIFICATION_KIND_FACEBOOK = 5;
    public static final int NOTIFICATION_KIND_TWITTER = 6;
    public static final int NOTIFICATION_KIND_LINE = 10;
    public static final int NOTIFICATION_KIND_INSTAGRAM = 11;
    public static final int NOTIFICATION_KIND_SKYPE = 13;
    public static final int NOTIFICATION_KIND_GMAIL = 14;
    public static final int NOTIFICATION_KIND_OTHER = 17;


    @Override
    public IBinder onBind(Intent intent){
        return super.onBind(intent);
    }


    @Override
    public void onCreate(){
        super.onCreate();
        // The true argument registers for the save-data changed broadcast, so toggles saved
        // elsewhere take effect here without restarting the service. onDestroy undoes this
        // registration.
        mSaveData = new LBNotificationSaveData(this, true);
     }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        // Removes the changed-broadcast registration made in onCreate, so the instance of a
        // destroyed service stops reloading.
        mSaveData.unregisterLocalBroadcast();
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap){
        try {
            Notification notification = sbn.getNotification();
            String packageName = sbn.getPackageName();
            int id = sbn.getId();
            if (notification != null) {
                if(isNeedSendNotification(sbn, rankingMap)) {

                    Bundle extras = notification.extras;
                    String text = null;
                    // Objects.toString with a null default leaves a missing title as null, while a
                    // missing text becomes an empty string below. Receivers may therefore see a
                    // null TITLE but never a null TEXT.
                    String title = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
                    CharSequence txt = extras.getCharSequence(Notification.EXTRA_TEXT);
                    if(txt != null) {
                        text = txt.toString();
                    } else {
                        text = "";
                    }
                    SendToMainService(packageName, id, title, text);
                }
            }
        } catch (Exception e) {
            // Any exception raised while reading the notification is only printed, so the listener
            // carries on with later notifications.
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification){
        // A null ranking map skips the channel-importance check in isNeedSendNotification on O and
        // later, so only the ongoing filter applies on that path.
        onNotificationPosted(notification, null);
    }

    private void SendToMainService(String packageName, int id, String title, String text) {

        // A result of -1 means the package is excluded or its category is switched off.
        int kind = isNeedSendType(packageName);
        if (kind >= 0) {

            LBLog.d(TAG,"\n****** LANCEBAND NOTIFICATION ******");
            if(packageName != null) {
                LBLog.d(TAG,String.format("Package Name :%s\n", packageName));
            }
            LBLog.d(TAG,String.format("KIND :%d\n", kind));
            LBLog.d(TAG,String.format("TITLE :%s\n", title));
            LBLog.d(TAG,String.format("TEXT :%s\n", text));

            // Sent through LocalBroadcastManager, so only receivers registered in this process see
            // it.
            Intent intent = new Intent(INTENT_ACTION_NOTIFICATION);
            intent.putExtra(INTENT_EXTRA_KIND, kind);
            intent.putExtra(INTENT_EXTRA_CONTACT_NAME_OR_TITLE, title);
            intent.putExtra(INTENT_EXTRA_TEXT , text);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    private boolean isNeedSendNotification(StatusBarNotification sbn, RankingMap rankingMap) {

        Notification notification = sbn.getNotification();

        // Filter Null Notification
        if(notification == null) {
            return false;
        }

        // Filter Ongoing Notification
        if((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
            return false;
        }

        // Before O there are no channels. A notification counts as silent when it asks for neither
        // default sound nor default vibration and sets no custom sound or vibration pattern. For
        // example, defaults 0 with sound and vibrate both null is dropped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Filter NON-SOUND Notification
            if( ((notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)) == 0) &&
                (notification.sound == null) &&
                (notification.vibrate == null) ) {
                return false;
            }
        } else {
            if (rankingMap != null) {
                // Filter MUTED Notification
                Ranking ranking = new Ranking();
                if (rankingMap.getRanking(sbn.getKey(), ranking)) {
                    NotificationChannel chan = ranking.getChannel();
                    if (chan != null) {
                        // A channel at IMPORTANCE_LOW (2) or below falls under IMPORTANCE_DEFAULT
                        // (3) and is dropped. When the key has no ranking, or the ranking has no
                        // channel, the notification passes.
                        if (chan.getImportance() < NotificationManager.IMPORTANCE_DEFAULT) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Maps a package to a kind constant. Null, empty and the listed system phone and messaging
     * packages give -1, because calls and SMS reach the NOTIFICATION action through
     * LBPhoneStateListener and LBSMSBroadcastReceiver instead. Each listed app package gives its
     * kind only while its flag is on. Every other package falls to OTHER and needs mIsOther.
     */
    private int isNeedSendType(String packageName) {
        if(packageName != null) {
            LBLog.d(TAG,String.format("isNeedSendType() packagename: %s", packageName));
        }
        if(
                TextUtils.isEmpty(packageName)
                        || TextUtils.equals("com.android.mms", packageName)
                        || TextUtils.equals("com.android.contacts", packageName)
                        || TextUtils.equals("com.android.incallui", packageName)
                        || TextUtils.equals("com.android.phone", packageName)
                ) {
            return -1;
        }

        // The isEmpty test above ensures packageName is non-null here, so these equals calls
        // cannot throw.
        if (packageName.equals("com.facebook.orca")
                || packageName.equals("com.facebook.katana") ) {
            if(mSaveData.mIsFacebook == true) {
                return NOTIFICATION_KIND_FACEBOOK;
            } else {
                return -1;
            }
        } else if (packageName.equals("com.twitter.android")) {
            if(mSaveData.mIsTwitter == true) {
                return NOTIFICATION_KIND_TWITTER;
            } else {
                return -1;
            }
        } else if(packageName.equals("jp.naver.line.android")) {
            if(mSaveData.mIsLine == true) {
                return NOTIFICATION_KIND_LINE;
            } else {
                return -1;
            }
        } else if(packageName.equals("com.instagram.android")) {
            if(mSaveData.mIsInstagram == true) {
                return NOTIFICATION_KIND_INSTAGRAM;
            } else {
                return -1;
            }
        } else if(packageName.equals("com.skype.raider")
                || packageName.equals("com.skype.rover")
                || packageName.equals("com.skype.polaris")
                || packageName.equals("com.microsoft.office.lync") ) {
            if(mSaveData.mIsSkype == true) {
                LBLog.d(TAG, "need send skype");
                return NOTIFICATION_KIND_SKYPE;
            } else {
                LBLog.d(TAG, "Not need send skype");
                return -1;
            }
        } else if(packageName.equals("com.google.android.gm")) {
            if(mSaveData.mIsGmail == true) {
                return NOTIFICATION_KIND_GMAIL;
            } else {
                return -1;
            }
        } else {
            // Unlisted packages, including system apps missing from the exclusion list, are all
            // controlled by this one switch.
            if(mSaveData.mIsOther == true) {
                return NOTIFICATION_KIND_OTHER;
            } else {
                return -1;
            }
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn){

    }

}
