/*
 * Responds to any broadcast it receives by calling AlarmService.setAlarmAt1201 and then storing
 * pref_key_cron = 1 in the default shared preferences.
 */
package com.samsung.prayeralarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.prayeralarm.utils.AlarmService;

public class BootReceiver extends BroadcastReceiver {

    SharedPreferences mSettings;
    AlarmService alarmService;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmService = new AlarmService(context);
        setMidNightSchedule(context);

        System.out.println("Boot happened");
        Log.i("BootReceiver", " onReceive ");
    }

    /**
     * alarmService must be created before this call, as onReceive does. commit writes the flag
     * synchronously before returning.
     */
    public void setMidNightSchedule(Context context) {
        alarmService.setAlarmAt1201();
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("pref_key_cron", 1);
        editor.commit();

    }
}
