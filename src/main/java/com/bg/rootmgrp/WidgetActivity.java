/*
 * Shows a small window over a blurred background with three buttons. They reboot the device
 * normally, into recovery or into the bootloader, each by passing a fixed command to
 * RootManager.runRoot.
 */
package com.bg.rootmgrp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class WidgetActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.reboot_widget_activity_layout);
		Button rebootW = findViewById(R.id.rebootW);
		Button recoveryW = findViewById(R.id.recoveryW);
		Button bootloaderW = findViewById(R.id.bootloaderW);
		rebootW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs on the UI thread and blocks there until the su shell returns.
				RootManager.runRoot("reboot");
			}
		});
		recoveryW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RootManager.runRoot("reboot recovery");
			}
		});
		bootloaderW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RootManager.runRoot("reboot bootloader");
			}
		});

	}
}
