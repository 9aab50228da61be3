package com.bg.rootmgrp;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (mvn -q test -Pstart): starts the activity that the manifest marks MAIN/LAUNCHER,
 * as the phone's launcher does, and prints its title and list rows.
 */
public class Start extends PhoneTest {
	@Test
	public void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo;
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println(activity.getTitle());
		for (Object row : rows((ListActivity) activity)) {
			System.out.println("  " + row);
		}
	}
}
