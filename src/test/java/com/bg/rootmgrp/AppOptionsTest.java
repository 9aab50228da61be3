/*
 * Robolectric tests that drive the three AppOptions screens through row taps, list filters, dialog
 * buttons and menu items, then check real files under /system/app, /data/data and the backup
 * folders. The PhoneTest helpers make those files on this machine. open() starts AppOptions, taps
 * a row and builds the screen from the Intent that the tap queued. filter() and answer() act as a
 * user would, and await() polls the main looper, because filtering, backups and toasts finish
 * later than the tap that starts them.
 */
package com.bg.rootmgrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppOptionsTest extends PhoneTest {
	/** Starts AppOptions as System apps does, taps its row and starts the screen that it opens. */
	private <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
		// setup() runs create, start and resume. The row assertion fixes the order that the
		// APP_REMOVER, DATA_REMOVER and APP_BACKUP_RESTORE indexes depend on.
		AppOptions options = Robolectric.buildActivity(AppOptions.class).setup().get();
		assertEquals(Arrays.asList("App remover", "Data remover", "App backup and restore"), rows(options));
		// A null view is enough here: row serves as both the position and the id that the click
		// listener receives.
		options.getListView().performItemClick(null, row, row);
		Intent started = shadowOf(options).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building from the captured Intent hands the new screen whatever extras AppOptions put in
		// it.
		return Robolectric.buildActivity(screen, started).setup();
	}

	/** Types into the list's text filter, as a user does, and waits until it shows that many rows. */
	private static void filter(ListActivity screen, String text, int count) throws Exception {
		screen.getListView().setFilterText(text);
		// Filter results reach the adapter only after the looper runs, so this polls. The
		// assertion after it turns a ten-second timeout into a failure instead of a silent pass.
		await(() -> rows(screen).size() == count);
		assertEquals(count, rows(screen).size());
	}

	/**
	 * Taps a row, lets its confirmation dialog show, and presses one button. The second idle runs
	 * the work the button posts, such as the toast.
	 */
	private static void answer(ListActivity screen, int row, int button) {
		screen.getListView().performItemClick(null, row, row);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void appRemoverListsSortedAndRemovesOnlyOnOk() throws Exception {
		// The names are given out of order, so the list can only show A, b, c if the screen sorts
		// them.
		for (String app : new String[] { "b.apk", "A.apk", "c.apk" }) {
			file("/system/app", app);
		}
		AppRemover remover = open(AppOptions.APP_REMOVER, AppRemover.class).get();
		assertEquals(Arrays.asList("A.apk", "b.apk", "c.apk"), rows(remover));
		// Cancel must leave the file alone. OK on the same row then deletes b.apk only, and c.apk
		// survives.
		answer(remover, 1, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File("/system/app/b.apk").exists());
		answer(remover, 1, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File("/system/app/b.apk").exists());
		assertTrue(new File("/system/app/c.apk").exists());
		assertEquals("b.apk removed\nYou should reboot now", ShadowToast.getTextOfLatestToast());
		// With "c" typed, only c.apk is left, at position 0. Removing it while A.apk stays shows
		// that position 0 is read from the filtered list, not the full one, where it would be
		// A.apk.
		filter(remover, "c", 1);
		answer(remover, 0, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File("/system/app/c.apk").exists());
		assertTrue(new File("/system/app/A.apk").exists());
	}

	@Test
	public void dataRemoverRemovesTheFolderWithItsContents() throws Exception {
		// com.example is empty but com.other holds a file, so its removal has to delete a
		// non-empty folder.
		dir("/data/data/com.example");
		file("/data/data/com.other/files", "notes");
		ActivityController<DataRemover> opened = open(AppOptions.DATA_REMOVER, DataRemover.class);
		Path data = Paths.get("/data/data");
		// The folder's permission bits are read once after the screen is set up and again after it
		// is destroyed.
		assertFalse(Files.getPosixFilePermissions(data).contains(PosixFilePermission.OTHERS_WRITE));
		DataRemover remover = opened.get();
		// "com.o" matches com.other but not com.example.
		filter(remover, "com.o", 1);
		answer(remover, 0, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File("/data/data/com.other").exists());
		assertTrue(new File("/data/data/com.example").exists());
		assertEquals("com.other removed\nYou should reboot now", ShadowToast.getTextOfLatestToast());
		remover.finish();
		// finish() alone does not run onDestroy under Robolectric. destroy() does, so the final
		// permission check sees what teardown did.
		opened.destroy();
		assertFalse(Files.getPosixFilePermissions(data).contains(PosixFilePermission.OTHERS_READ));
	}

	private static void runAndWait(BackupRestore screen, int item) throws Exception {
		// Old toasts are cleared so that a "Completed" from an earlier run cannot end this wait
		// early.
		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(item);
		await(() -> ShadowToast.showedToast("Completed"));
		assertTrue(ShadowToast.showedToast("Completed"));
	}

	/**
	 * A fresh menu goes through onCreateOptionsMenu and then onPrepareOptionsMenu, as the
	 * framework calls them, so the visibility that is read matches the screen's current mode.
	 */
	private static void assertMenuShows(BackupRestore screen, boolean backup, boolean restore) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertEquals(backup, menu.findItem(BackupRestore.BACKUP).isVisible());
		assertEquals(restore, menu.findItem(BackupRestore.RESTORE).isVisible());
	}

	@Test
	public void backupAndRestoreTheCheckedApps() throws Exception {
		file("/system/app", "a.apk");
		file("/system/app", "b.apk");
		File backups = new File(Environment.getExternalStorageDirectory(), "RootmanagerBackup");
		BackupRestore screen = open(AppOptions.APP_BACKUP_RESTORE, BackupRestore.class).get();
		assertEquals("Backup mode", screen.getTitle());
		assertMenuShows(screen, true, false);

		// Check all followed by uncheck all leaves nothing checked, so this backup must write no
		// files.
		shadowOf(screen).clickMenuItem(BackupRestore.CHECK_ALL);
		shadowOf(screen).clickMenuItem(BackupRestore.UNCHECK_ALL);
		runAndWait(screen, BackupRestore.BACKUP);
		assertEquals(0, backups.list().length);

		// With the filter on "b" the only row is b.apk, so checking position 0 backs up that file
		// alone.
		filter(screen, "b", 1);
		screen.getListView().setItemChecked(0, true);
		runAndWait(screen, BackupRestore.BACKUP);
		assertEquals(Arrays.asList("b.apk"), Arrays.asList(backups.list()));

		// Clearing the filter brings back both rows. After check all, both apps are backed up.
		// sortArray orders the names because File.list() gives no order.
		screen.getListView().clearTextFilter();
		await(() -> rows(screen).size() == 2);
		shadowOf(screen).clickMenuItem(BackupRestore.CHECK_ALL);
		runAndWait(screen, BackupRestore.BACKUP);
		assertEquals(Arrays.asList("a.apk", "b.apk"), Arrays.asList(BackupRestore.sortArray(backups.list())));

		// a.apk is deleted from /system/app so that only the restore can bring it back.
		new File("/system/app/a.apk").delete();
		// In restore mode the rows come from the backup folder. Backup is hidden and restore is
		// shown.
		shadowOf(screen).clickMenuItem(BackupRestore.MODE_SWITCH);
		assertEquals("Restore mode", screen.getTitle());
		assertEquals(Arrays.asList("a.apk", "b.apk"), rows(screen));
		assertMenuShows(screen, false, true);
		screen.getListView().setItemChecked(0, true);
		runAndWait(screen, BackupRestore.RESTORE);
		assertTrue(new File("/system/app/a.apk").exists());
	}

	@Test
	public void appRestorerPutsTheFileBackOnRestoreOnly() throws Exception {
		// This folder differs from the one the backup screen writes to. AppRestorer reads only
		// this one.
		file("/sdcard/RootMgrBackup", "x.apk");
		file("/sdcard/RootMgrBackup", "y.apk");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppRestorer.class);
		// throws NameNotFoundException unless the manifest registers AppRestorer
		RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), AppRestorer.class), 0);
		AppRestorer restorer = Robolectric.buildActivity(AppRestorer.class, intent).setup().get();
		// the folder lists unsorted: the filter keeps its second file, the kept one is its first
		String name = restorer.APPS[1];
		File saved = new File("/sdcard/RootMgrBackup", name);
		File kept = new File("/sdcard/RootMgrBackup", restorer.APPS[0]);
		// x.apk and y.apk differ in their first letter, so filtering on it leaves exactly the file
		// saved in name.
		filter(restorer, name.substring(0, 1), 1);
		// Cancel leaves the backup in place.
		answer(restorer, 0, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(saved.exists());
		answer(restorer, 0, DialogInterface.BUTTON_POSITIVE);
		assertTrue("no /system/app, so the copy fails and the backup stays", saved.exists());
		// Once /system/app exists, the same OK succeeds. The backup moves out of the folder, and
		// the other backup file stays.
		dir("/system/app");
		answer(restorer, 0, DialogInterface.BUTTON_POSITIVE);
		assertFalse(saved.exists());
		assertTrue(kept.exists());
		assertTrue(new File("/system/app", name).exists());
		assertEquals(name + " restored\nYou must reboot now", ShadowToast.getTextOfLatestToast());
	}
}
