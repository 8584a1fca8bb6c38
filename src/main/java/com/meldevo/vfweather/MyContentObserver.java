/*
 * Broadcasts Constants.SET_ALARM_CHANGED through the given context whenever the watched content
 * changes, including changes this app makes itself, since deliverSelfNotifications returns true.
 */
package com.meldevo.vfweather;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.ixvoza.meteo.utils.LogUtils;

public class MyContentObserver extends  ContentObserver{
    Context context;
    public MyContentObserver(Context ctx,Handler h) {
        super(h);
        context = ctx;
    }
    public boolean deliverSelfNotifications()
    {
        return true;
    }
    public void onChange(boolean selfChange)
    {
        LogUtils.LOGD("MyContentObserver", "MyContentObserver.onChange( " + selfChange + ")");
        super.onChange(selfChange);
        // The intent carries only an action and no target, so every receiver registered for that
        // action gets it.
        Intent i = new Intent();
        i.setAction(Constants.SET_ALARM_CHANGED);
        context.sendBroadcast(i);
    }
}
