/*
 * Presents a list of root actions and turns each tap into one or more shell commands run as
 * superuser through runRoot. onListItemClick maps the tapped row position to a dialog or to
 * another activity, and each dialog callback passes a fixed command string to runRoot. runRoot
 * reports nothing back, so the remount and SD unmount branches judge the outcome by creating a
 * probe directory and testing whether it exists. runRoot is static, so other activities reuse it.
 */
package com.bg.rootmgrp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;

public class RootManager extends ListActivity {
	/**
	 * Row positions in the main list. Each value must equal the index of its label in the array
	 * built in onCreate, because onListItemClick switches on position.
	 */
	static final int REBOOT_OPT = 0;
	static final int REMOUNT_SYS = 1;
	static final int WIPE = 2;
	static final int APP_OPTIONS = 3;
	static final int DATA_CONN = 4;
	static final int MANAGE_SD = 5;
	/** You can change the remount command for your device **/
	public static final String REMOUNT_CMD = "mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order here fixes which constant each row maps to: index 0 is reboot options and index 5
		// is SD management.
		String[] MAIN = new String[] { getString(R.string.reboot_options),
				getString(R.string.remount_sys), getString(R.string.wipe),
				getString(R.string.system_apps), getString(R.string.data_connection), getString(R.string.manage_sd) };

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, MAIN));
		// Runs through su on the main thread, so creation waits until the shell exits. Any
		// failure, such as the directory already existing, is swallowed inside runRoot.
		runRoot("mkdir /sdcard/RootMgrBackup");
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
		case REBOOT_OPT: {
			AlertDialog.Builder choseReboot = new AlertDialog.Builder(this);
			CharSequence[] REBOOT = { getString(R.string.reboot),
					getString(R.string.reboot_recovery),
					getString(R.string.reboot_bootloader) };
			choseReboot.setTitle(getString(R.string.reboot_options));
			choseReboot.setItems(REBOOT, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					// Item indices follow the order of the REBOOT array.
					case 0:
						runRoot("reboot");
						break;
					case 1:
						runRoot("reboot recovery");
						break;
					case 2:
						runRoot("reboot bootloader");
						break;

					}
				}

			});
			choseReboot.show();
			break;
		}
		case REMOUNT_SYS: {
			AlertDialog.Builder remountBuilder = new AlertDialog.Builder(this);
			remountBuilder.setTitle(getString(R.string.continue_q));
			remountBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Probe of /system: if the root mkdir leaves no directory behind, the
							// remount command is run; if the directory appears, it is removed so
							// the probe does not stay in /system.
							runRoot("mkdir /system/try050545");
							File probe = new File("/system/try050545");
							if (!probe.exists()) {
								runRoot(REMOUNT_CMD);
								Toast.makeText(
										RootManager.this,
										getString(R.string.remounted_y),
										Toast.LENGTH_SHORT).show();
							} else if (probe.exists()) {
								runRoot("rm -r /system/try050545");
								Toast.makeText(RootManager.this,
										getString(R.string.remounted_n),
										Toast.LENGTH_SHORT).show();
							}

							return;
						}
					});
			remountBuilder.setNegativeButton(R.string.cancel, null);
			remountBuilder.setMessage(getString(R.string.remounted_c));
			remountBuilder.show();
			break;
		}
		case WIPE: {
			AlertDialog.Builder wipeBuilder = new AlertDialog.Builder(this);
			wipeBuilder.setTitle(getString(R.string.continue_q));
			wipeBuilder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							final ProgressDialog myProgressDialog = ProgressDialog
									.show(RootManager.this,
											getString(R.string.wait),
											getString(R.string.wiping), true);
							// runRoot blocks in waitFor until the shell exits, so the wipe runs
							// off the UI thread while the indeterminate progress dialog is shown.
							new Thread() {
								public void run() {

									runRoot("wipe data ; reboot");
									myProgressDialog.dismiss();
								}

							}.start();
						}
					});
			wipeBuilder.setNegativeButton(getString(R.string.cancel), null);
			wipeBuilder.setMessage(getString(R.string.wipe_continue));
			wipeBuilder.show();
			break;
		}
		case APP_OPTIONS: { 
			Intent i = new Intent(this, AppOptions.class);
			startActivity(i);
			break;
		}
		case DATA_CONN: {
			AlertDialog.Builder choseData = new AlertDialog.Builder(this);
			CharSequence[] DATA = { getString(R.string.data_enable),
					getString(R.string.data_disable) };					
			choseData.setTitle(getString(R.string.data_connection));
			choseData.setItems(DATA, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						runRoot("svc data enable");
						Toast.makeText(RootManager.this,
								getString(R.string.data_en), Toast.LENGTH_SHORT)
								.show();
					} else if (item == 1) {
						runRoot("svc data disable");
						Toast.makeText(RootManager.this,
								getString(R.string.data_dis), Toast.LENGTH_SHORT)
								.show();
					}
				}

			});
			choseData.show();
			break;
		}
		case MANAGE_SD: { 		 
			AlertDialog.Builder choseSdMount = new AlertDialog.Builder(this);
			CharSequence[] SD_MOUNT = { getString(R.string.sd_mount),
					getString(R.string.sd_umount) };
			choseSdMount.setTitle(getString(R.string.manage_sd));
			choseSdMount.setItems(SD_MOUNT,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								runRoot("mount /sdcard");
								Toast.makeText(RootManager.this,
										getString(R.string.sd_mounted),
										Toast.LENGTH_SHORT).show();
							} else if (item == 1) {								
									// Both commands go to one su shell. The probe's existence
									// afterwards picks the message: if it exists, the failure
									// message is shown and the probe is deleted; otherwise the
									// unmount message is shown.
									runRoot("umount /sdcard ; mkdir /sdcard/05444");
									File probe = new File("/sdcard/05444");									
									if (probe.exists()) {
										Toast.makeText(RootManager.this,
												getString(R.string.sd_umounted_fail),
												Toast.LENGTH_SHORT).show();
										runRoot("rm -r /sdcard/05444");
										
									} else if (!probe.exists()) {

										Toast.makeText(RootManager.this,
												getString(R.string.sd_umounted),
												Toast.LENGTH_SHORT).show();
									}
							}

						}

					});
			choseSdMount.show();
			break;
		}

		}

	}

	/**
	 * Starts an su process, writes the command followed by exit to its standard input, and blocks
	 * until the shell ends. Every exception is caught and dropped, and no exit code or output is
	 * returned, so callers cannot tell whether the command succeeded.
	 */
	public static void runRoot(String command) {
		Process p = null;
		DataOutputStream os = null;
		try {
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			// The newline ends the command line for the shell. The following exit makes the shell
			// terminate so waitFor can return.
			os.writeBytes(command + " \n");
			os.writeBytes("exit\n");
			os.flush();
			p.waitFor();
		} catch (Exception ignore) {
		} finally {
			// The stream is closed and the process destroyed even after a failure; errors during
			// this cleanup are dropped as well.
			try {
				if (os != null)
					os.close();
				p.destroy();
			} catch (Exception ignore) {
			}
		}
	}
}
