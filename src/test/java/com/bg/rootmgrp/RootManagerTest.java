/*
 * Robolectric tests for the main RootManager list. Each tap launches a fresh screen, taps one row
 * and returns the AlertDialog it opened. choose() picks a list item in that dialog and ok()
 * presses its positive button. The tests then compare the commands logged by the su on PATH, the
 * last toast, and files on this machine such as /system and /sdcard, which decide which branch
 * each option takes.
 */
package com.bg.rootmgrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RootManagerTest extends PhoneTest {
	private RootManager launch() {
		return Robolectric.buildActivity(RootManager.class).setup().get();
	}

	/** Taps a row of the main screen and returns the dialog it opens. */
	private AlertDialog tap(int row) {
		// Each call launches a new screen, so successive taps never share dialog or screen state.
		RootManager screen = launch();
		screen.getListView().performItemClick(null, row, row);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(int row, int item) {
		shadowOf(tap(row)).clickOnItem(item);
		idle();
	}

	private void ok(int row) {
		tap(row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void launchShowsSixRowsAndMakesTheBackupFolder() throws Exception {
		// /sdcard is made first so that the launch has a parent in which to create RootMgrBackup.
		dir("/sdcard");
		RootManager screen = launch();
		assertEquals("Root Manager", screen.getTitle());
		assertEquals(Arrays.asList("Reboot options", "Remount /system", "Wipe data", "System apps",
				"Data connection", "Manage SD card"), rows(screen));
		assertTrue(new File("/sdcard/RootMgrBackup").isDirectory());
	}

	@Test
	public void rebootOptionsRunTheirReboots() throws Exception {
		// Items 0, 1 and 2 are chosen in order, and the logged commands must follow that order.
		for (int item = 0; item < 3; item++) {
			choose(RootManager.REBOOT_OPT, item);
		}
		assertEquals(Arrays.asList("reboot", "reboot recovery", "reboot bootloader"), log());
	}

	@Test
	public void remountOnWritableSystemRemovesTheProbe() throws Exception {
		// With /system present and writable here, the probe file is created and then deleted, so
		// no su command runs.
		dir("/system");
		ok(RootManager.REMOUNT_SYS);
		assertFalse(new File("/system/try050545").exists());
		assertEquals(Arrays.asList(), log());
		assertEquals("/system is already writable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remountWhenTheProbeFailsRunsRemountCmd() throws Exception {
		// With no /system folder, the probe cannot be written, so REMOUNT_CMD is sent through su.
		ok(RootManager.REMOUNT_SYS);
		assertEquals(Arrays.asList(RootManager.REMOUNT_CMD), log());
		assertEquals("/system remounted read-write", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remountCancelDoesNothing() throws Exception {
		tap(RootManager.REMOUNT_SYS).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList(), log());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void wipeRebootsOffTheUiThreadAndDismissesTheWaitDialog() throws Exception {
		// The wipe runs on another thread while a wait dialog shows. The test polls until that
		// dialog is dismissed, then expects "wipe data" before "reboot".
		ok(RootManager.WIPE);
		Dialog wait = ShadowDialog.getLatestDialog();
		await(() -> !wait.isShowing());
		assertFalse(wait.isShowing());
		assertEquals(Arrays.asList("wipe data", "reboot"), log());
	}

	@Test
	public void systemAppsOpensAppOptions() {
		RootManager screen = launch();
		screen.getListView().performItemClick(null, RootManager.APP_OPTIONS, RootManager.APP_OPTIONS);
		assertEquals(AppOptions.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dataConnectionEnablesAndDisables() throws Exception {
		choose(RootManager.DATA_CONN, 0);
		assertEquals("Data connection enabled", ShadowToast.getTextOfLatestToast());
		choose(RootManager.DATA_CONN, 1);
		assertEquals("Data connection disabled", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("svc data enable", "svc data disable"), log());
	}

	@Test
	public void sdMountIsRecorded() throws Exception {
		choose(RootManager.MANAGE_SD, 0);
		assertEquals(Arrays.asList("mount /sdcard"), log());
		assertEquals("SD card mounted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sdUnmountFailsWhileTheCardTakesAFolderAndRemovesTheProbe() throws Exception {
		// While /sdcard is a folder here, the unmount is reported as failed, and its probe file
		// must not be left behind.
		dir("/sdcard");
		choose(RootManager.MANAGE_SD, 1);
		assertEquals("SD card unmount failed", ShadowToast.getTextOfLatestToast());
		assertFalse(new File("/sdcard/05444").exists());
	}

	@Test
	public void sdUnmountSucceedsWhenTheCardIsGone() throws Exception {
		// With no /sdcard folder, the unmount succeeds and "umount /sdcard" is logged.
		choose(RootManager.MANAGE_SD, 1);
		assertEquals(Arrays.asList("umount /sdcard"), log());
		assertEquals("SD card unmounted", ShadowToast.getTextOfLatestToast());
	}
}
