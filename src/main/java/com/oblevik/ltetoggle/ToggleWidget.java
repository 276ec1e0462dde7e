/*
 * Sets up each home-screen widget instance so that one button opens MainActivity and another opens
 * the system data-roaming settings screen.
 */
package com.oblevik.ltetoggle;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

public class ToggleWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.toggle);

        // Opens the system data-roaming settings screen.
        Intent roamingSetting = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        Intent openApp = new Intent(context, MainActivity.class);

        // Both pending intents use request code 0, but their intents differ in action and target,
        // so they stay distinct and neither replaces the other.
        PendingIntent pendingRoamingSetting = PendingIntent.getActivity(context, 0, roamingSetting, 0);
        PendingIntent pendingOpenApp = PendingIntent.getActivity(context, 0, openApp, 0);

        remoteViews.setOnClickPendingIntent(R.id.imageButton1, pendingOpenApp);
        remoteViews.setOnClickPendingIntent(R.id.imageButton2, pendingRoamingSetting);

        // One RemoteViews is applied to every id in appWidgetIds, so all instances get the same
        // two click targets.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
