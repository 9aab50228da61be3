/*
 * Checks the widget's whole path from the home screen to su. ShadowAppWidgetManager creates a
 * widget, which runs PowerWidget.onUpdate, and returns the view built from its RemoteViews.
 * Tapping powerLayout must start WidgetActivity. That activity is then built from the same Intent,
 * and its three buttons are read and tapped in order, so the su log must list the three reboot
 * commands in that order.
 */
package com.bg.rootmgrp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PowerWidgetTest extends PhoneTest {
	@Test
	public void tapOnTheWidgetOpensTheRebootButtons() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// createWidget calls the provider's onUpdate for the new id, so the click handler is
		// attached before the view is fetched.
		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(PowerWidget.class, R.layout.widget_layout);
		View home = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
		// The click fires the PendingIntent, which the application shadow records as a started
		// activity.
		home.findViewById(R.id.powerLayout).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetActivity.class.getName(), started.getComponent().getClassName());

		WidgetActivity screen = Robolectric.buildActivity(WidgetActivity.class, started).setup().get();
		List<String> labels = new ArrayList<>();
		for (int button : new int[] { R.id.rebootW, R.id.recoveryW, R.id.bootloaderW }) {
			labels.add(((Button) screen.findViewById(button)).getText().toString());
			screen.findViewById(button).performClick();
		}
		assertEquals(Arrays.asList("Reboot", "Reboot into recovery", "Reboot into bootloader"), labels);
		// log() holds only this test's commands, because PhoneTest deletes the log before each
		// test.
		assertEquals(Arrays.asList("reboot", "reboot recovery", "reboot bootloader"), log());
	}
}
