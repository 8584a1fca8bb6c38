/*
 * Drives the home-screen weather widget: the system callbacks load the widget colours, build the
 * remote views, start the update and keep-alive services, and arm or cancel the alarm held by
 * WidgetAlarmReceiver. getConfiguration fills the static colour fields that updateAppWidget reads,
 * so it runs before each layout is chosen. The static isAvailable flag is set once widgets are
 * enabled or updated and cleared when the last one is removed. The activity reads that flag to
 * decide whether to restart the widget services.
 */
package com.meldevo.vfweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;

public class MeteoAppWidgetProvider extends AppWidgetProvider {
    public static final int size = 48;
    /**
     * Static so the activity can query it without an instance; true after onEnabled, onUpdate or
     * updateAppWidget and false after onDisabled.
     */
    public static boolean isAvailable = false;
    public static final String TAG = "vftag_main";
    WidgetAlarmReceiver alarm = new WidgetAlarmReceiver();
    public static boolean bgdTrans = false;
    /**
     * Widget appearance filled by getConfiguration; these keep their previous values, or 0 before
     * any load, when no widget config is stored.
     */
    public static int bgdColor = 0;
    public static int highlightColor = 0;
    public static int textColor = 0;

    @Override
    public void onEnabled(Context context) {
        LogUtils.LOGD(TAG,"onEnabled");
        super.onEnabled(context);
        getConfiguration(context);
        // Both services are started by action and limited to this package, the same pair that
        // updateAppWidget and restartService start.
        Intent intent = new Intent("com.ixvoza.meteo.action.UPDATE").setPackage(context.getPackageName());
        context.startService(intent);
        intent = new Intent(KeepAliveService.ACTION_KEEPALIVE).setPackage(context.getPackageName());
        context.startService(intent);
        isAvailable = true;

        // Any exception from arming the alarm is dropped, so enabling still completes.
        try {
            LogUtils.LOGD("alarm", TAG + "onEnabled");
            alarm.setAlarm(context);
        } catch (Exception e) {

        }

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtils.LOGD(TAG,"onDisabled");
        // The update service is stopped by class and the keep-alive service by action, then the
        // alarm is cancelled so nothing keeps refreshing once the last widget is gone.
        context.stopService(new Intent(context, UpdateService.class));
        Intent intent = new Intent(KeepAliveService.ACTION_KEEPALIVE).setPackage(context.getPackageName());
        context.stopService(intent);
        isAvailable = false;

        try {
            LogUtils.LOGD("alarm", TAG + "onDisabled");
            alarm.cancelAlarm(context);
        } catch (Exception e) {

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtils.LOGD(TAG,"onUpdate");
        getConfiguration(context);
        // An empty id array skips the loop, but isAvailable is still set and the alarm still
        // armed.
        final int N = appWidgetIds.length;
        LogUtils.LOGD(TAG,"onUpdate"+appWidgetIds.toString());
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);

        }

        isAvailable = true;

        try {
            LogUtils.LOGD("alarm", TAG + "onUpdate");
            alarm.setAlarm(context);
        } catch (Exception e) {

        }

    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        LogUtils.LOGD(TAG,"updateAppWidget main");
        getConfiguration(context);
        RemoteViews views;
        // Black text gets the dark layout; any other colour, including 0 from an unloaded config,
        // gets the default layout.
        if (textColor == Color.BLACK)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_main_dark);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        Intent reCreate = new Intent(Constants.RELOAD_CLICKED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast for every widget;
        // both the rotating and the static reload views send it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reCreate, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_reload_rotating, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_reload_static, pendingIntent);
        LogUtils.LOGD(TAG,"updateAppWidget updateAppWidget main"+appWidgetId);
        getConfiguration(context);
        Intent intent = new Intent("com.ixvoza.meteo.action.UPDATE").setPackage(context.getPackageName());
        context.startService(intent);
        intent = new Intent(KeepAliveService.ACTION_KEEPALIVE).setPackage(context.getPackageName());
        context.startService(intent);
        // The views go first to this widget id, then to every instance of this provider through
        // its component name.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        ComponentName componentName = new ComponentName(context.getPackageName(), MeteoAppWidgetProvider.class.getName());
        appWidgetManager.updateAppWidget(componentName, views);
        isAvailable = true;
    }

    /**
     * Builds a broadcast pending intent aimed back at this provider class with the given action,
     * request code 0 and no flags.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static boolean isAvailable() {
        return isAvailable;
    }

    public static void getConfiguration(Context ctx) {
        // Colours are copied only when a widget config is stored; otherwise the fields keep
        // whatever they held before.
        if(SessionManager.getWidgetConfig(ctx)) {
            bgdColor = SessionManager.getWidgetBgdColor(ctx);
            bgdTrans = SessionManager.getWidgetTransparence(ctx);
            highlightColor = SessionManager.getWidgetTextHighlight(ctx);
            textColor = SessionManager.getWidgetTextColor(ctx);
            LogUtils.LOGD(TAG,"received color"+bgdTrans+" "+ (bgdColor == Color.WHITE));
        } else {
            LogUtils.LOGD(TAG,"caught error");
        }
    }
    /**
     * Reloads the colours and starts the same two services as updateAppWidget without touching any
     * views.
     */
    public static void restartService(Context context) {
        getConfiguration(context);
        Intent intent = new Intent("com.ixvoza.meteo.action.UPDATE").setPackage(context.getPackageName());
        context.startService(intent);
        intent = new Intent(KeepAliveService.ACTION_KEEPALIVE).setPackage(context.getPackageName());
        context.startService(intent);
    }
}
