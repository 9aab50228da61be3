/*
 * Places a tap handler on every instance of this home-screen widget that the system asks to
 * update. One immutable PendingIntent, with request code 0 and aimed at WidgetActivity, is built
 * once and attached to the powerLayout view of each widget's fresh RemoteViews.
 */
package com.bg.rootmgrp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen reboot widget: a tap on its power icon opens WidgetActivity.
 */
public class PowerWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, WidgetActivity.class), PendingIntent.FLAG_IMMUTABLE);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setOnClickPendingIntent(R.id.powerLayout, open);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
