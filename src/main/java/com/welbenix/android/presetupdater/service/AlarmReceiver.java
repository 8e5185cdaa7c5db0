/*
 * Both branches defer to UpdateHelper. The boot-completed action sets the alarm again, and any
 * other action is taken as the alarm firing and schedules update work.
 */
package com.welbenix.android.presetupdater.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.UpdateHelper;

/**
 * Starts the update work when the update alarm fires, and sets the alarm again after a reboot,
 * which clears all alarms.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            UpdateHelper.getInstance(context).rescheduleAlarm(false);
        } else {
            UpdateHelper.scheduleUpdateWork(context);
        }
    }
}
