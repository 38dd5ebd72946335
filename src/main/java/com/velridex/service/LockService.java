/*
 * A sticky service that disables the system keyguard when it is created and brings MainActivity
 * forward when the screen goes off while no call is active. The phone-state listener and the
 * screen-off receiver share the iscall flag. The listener is registered only inside the screen-off
 * receiver, so call state is not tracked before the first screen-off. When the service is
 * destroyed, it removes its receivers and listener and then starts itself again, which runs
 * onCreate anew.
 */
package com.velridex.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velridex.activity.MainActivity;

/**
 * 这个类的主要功能有： 1. 监听电话状态，通话中不打开锁屏界面 2.
 * 屏幕关闭时，若设置中允许则打开锁屏界面，否则结束当前进程 另外，服务被销毁时会重新启动自身
 */
public class LockService extends Service {
    private static String TAG = "LockService";
    /**
     * 定义键盘锁管理器
     */
    public static KeyguardManager mKeyguardManager = null;

    /**
     * 定义键盘上锁对象
     */
    public static KeyguardManager.KeyguardLock mKeyguardLock = null;

    /**
     * 定向广播意图
     */
    private Intent LockIntent = null;
    private SharedPreferences references;
    static LockService service;
    // 是否是来电状态
    Boolean iscall;

    /**
     * Read from the "JIESUO" preferences in onCreate and only printed there.
     */
    String jiesuo;

    /*
     * 当电话状态变化时调用，记录是否处于通话状态
     */
    PhoneStateListener listener = new PhoneStateListener() {
        // IDLE clears iscall, while both ringing and an answered call set it, so the lock screen
        // stays closed from the first ring until the call ends.
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("/* 无任何状态时 */");
                    iscall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("/* 接起电话时 */");
                    iscall = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("/* 电话进来时 */");
                    iscall = true;
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /*
     * 接收亮屏广播，仅记录日志
     */
    private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent arg1) {
            Log.i(TAG, arg1.getAction());
            if (arg1.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                Log.i(TAG, "----------------- android.intent.action.SCREEN_ON------");


            }
        }
    };
    /*
     * 接收屏幕开关广播：若不在通话中且设置允许，则打开锁屏界面；若设置不允许，则结束进程
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            Log.i(TAG, "-------" + arg1.toString());
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Call tracking starts here, at the first screen-off, so iscall stays false until
            // then.
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

            if (action.equals(Intent.ACTION_SCREEN_ON)
                    || action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (iscall == false) {

                    SharedPreferences references = getSharedPreferences(
                            "updateinfo", Context.MODE_PRIVATE);
                    // A missing "SUOPING" key in "updateinfo" counts as true and opens the lock
                    // screen; only a stored false reaches exit.
                    if (references.getBoolean("SUOPING", true)) {
                        // LockIntent is built in onCreate and opens MainActivity in a new task,
                        // clearing any activities above it.
                        startActivity(LockIntent);

                    } else if (!(references.getBoolean("SUOPING", true))) {

                        // Ends the whole process, not just this service.
                        System.exit(0);
                    }

                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /*
     * 创建Service并注册上述的两个接收屏幕锁屏和解锁的内部类
     */
    public void onCreate() {
        super.onCreate();
        references = getSharedPreferences("JIESUO", Context.MODE_PRIVATE);
        jiesuo = references.getString("jiesuo", "");
        System.out.println("+++++++++service++++++++++" + jiesuo);

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service rather
        // than from an activity.
        LockIntent = new Intent(LockService.this, MainActivity.class);
        LockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Must be set before the receivers are registered, because the screen-off receiver unboxes
        // iscall in its comparison and would fail on null.
        iscall = false;

        IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);

        // SCREEN_ON and SCREEN_OFF broadcasts reach only receivers registered in code, so these
        // receivers last only as long as this service.
        registerReceiver(mScreenOnReceiver, mScreenOnFilter);


        IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, mScreenOffFilter);


        mKeyguardManager = (KeyguardManager) getSystemService(LockService.KEYGUARD_SERVICE);

        // The lock object is kept in a static field, and disableKeyguard turns off the system lock
        // screen for as long as that lock is not re-enabled.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("Lock 1");


        mKeyguardLock.disableKeyguard();

    }

    /*
     * 每次启动LockService时都会调用此方法
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    /*
     * 每当LockService被清除时，会注销两个接收广播并再次启动此服务
     */
    public void onDestroy() {
        super.onDestroy();

        // Both receivers registered in onCreate must be removed here before the restarted instance
        // registers new ones.
        unregisterReceiver(mScreenOnReceiver);

        unregisterReceiver(mScreenOffReceiver);

        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);

        startService(new Intent(this, LockService.class));

    }
}
