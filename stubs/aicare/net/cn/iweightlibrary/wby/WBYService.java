/*
 * Stand-in for the scale library's WBYService: the Bluetooth body-fat scale, simulated. Its
 * content sits in the public static fields below, which a run or a test fills before starting it.
 * Started with the address of a scale in range, it connects and reports connect states 1, 2 and 3;
 * after syncUser it reports setting status 10 and then measures: a weight reading, setting status
 * 20 and the body-fat data computed from its weight and the synced user, MEASURE_STEP_MS apart.
 * It answers by the broadcasts aicare.net.cn.fatscale.action.*, always on a later Looper turn.
 */
package aicare.net.cn.iweightlibrary.wby;

import aicare.net.cn.iweightlibrary.entity.DecimalInfo;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;
import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class WBYService extends Service {
    /** The scale's Bluetooth address. */
    public static String address;
    /** Connects reach the scale only while true. */
    public static boolean inRange;
    /** The weight of the person on the scale, in kg. */
    public static double weight;
    /** The impedance (ADC) the scale measures. */
    public static int impedance;
    public static DecimalInfo decimalInfo;
    /** The unit the scale shows (0 kg, 1 lb, 2 st), as syncUnit last wrote it. */
    public static byte unit;

    public static final long MEASURE_STEP_MS = 1000;
    private static final String ACTION = "aicare.net.cn.fatscale.action.";
    private static final String EXTRA = "aicare.net.cn.fatscale.extra.";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WBYBinder binder = new WBYBinder();
    private String connectedAddress;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String target = intent == null ? null : intent.getStringExtra(EXTRA + "DEVICE_ADDRESS");
        handler.post(() -> {
            if (target == null || !target.equals(address) || !inRange) {
                sendBroadcast(new Intent(ACTION + "CONNECT_ERROR")
                        .putExtra(EXTRA + "ERROR_MSG", "No scale in range at " + target)
                        .putExtra(EXTRA + "ERROR_CODE", 1));
                return;
            }
            connectedAddress = target;
            sendConnectState(1);
            handler.post(() -> {
                sendConnectState(2);
                handler.post(() -> sendConnectState(3));
            });
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendConnectState(int state) {
        sendBroadcast(new Intent(ACTION + "CONNECT_STATE_CHANGED")
                .putExtra(EXTRA + "CONNECT_STATE", state)
                .putExtra(EXTRA + "DEVICE_ADDRESS", connectedAddress));
    }

    private void sendSettingStatus(int status) {
        sendBroadcast(new Intent(ACTION + "SETTING_STATUS_CHANGED")
                .putExtra(EXTRA + "SETTING_STATUS", status));
    }

    public class WBYBinder extends Binder {
        public boolean isConnected() {
            return connectedAddress != null;
        }

        public String getDeviceAddress() {
            return connectedAddress;
        }

        public void disconnect() {
            handler.removeCallbacksAndMessages(null);
            handler.post(() -> {
                if (connectedAddress != null) {
                    sendConnectState(0);
                    connectedAddress = null;
                }
            });
        }

        /** The scale takes the user's sex, age and height as they are now, then measures. */
        public void syncUser(User user) {
            final int sex = user.getSex();
            final int age = user.getAge();
            final int height = user.getHeight();
            handler.post(() -> {
                if (connectedAddress == null) {
                    return;
                }
                sendSettingStatus(10);
                final WeightData reading = new WeightData();
                reading.setWeight(weight);
                reading.setDecimalInfo(decimalInfo);
                handler.postDelayed(() -> sendBroadcast(new Intent(ACTION + "WEIGHT_DATA")
                        .putExtra(EXTRA + "WEIGHT_DATA", reading)), MEASURE_STEP_MS);
                handler.postDelayed(() -> sendSettingStatus(20), 2 * MEASURE_STEP_MS);
                handler.postDelayed(() -> {
                    reading.setAdc(impedance);
                    sendBroadcast(new Intent(ACTION + "FAT_DATA")
                            .putExtra(EXTRA + "IS_HISTORY", false)
                            .putExtra(EXTRA + "FAT_DATA",
                                    AicareBleConfig.getBM15BodyFatData(reading, sex, age, height)));
                }, 3 * MEASURE_STEP_MS);
            });
        }

        /** Units 0 to 2 are set (status 6); others are refused (status 7). */
        public void syncUnit(byte newUnit) {
            handler.post(() -> {
                if (connectedAddress == null) {
                    return;
                }
                if (newUnit >= 0 && newUnit <= 2) {
                    unit = newUnit;
                    sendSettingStatus(6);
                } else {
                    sendSettingStatus(7);
                }
            });
        }
    }
}
