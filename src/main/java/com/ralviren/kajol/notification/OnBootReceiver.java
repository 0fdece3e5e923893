package com.ralviren.kajol.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralviren.kajol.activity.MainActivity;

public class OnBootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.print("On Restart Mobile");
        // Sets the alarm again through MainActivity's static method, with this receiver's context.
        MainActivity.setAlarm(context);
    }
}
