/*
 * One checkable list with two modes: backup lists /system/app, restore lists a backup folder on
 * external storage. The mode field drives both which folder setMode lists and which of backup or
 * restore onPrepareOptionsMenu shows. switchMode flips mode and reruns onCreate to reload. Backup
 * and restore each build one shell command from the checked rows and run it as root on a worker
 * thread behind a progress dialog.
 */
package com.bg.rootmgrp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

public class BackupRestore extends ListActivity {
	/**
	 * Values for mode; MODE_SWITCH is only a menu item id and has no case in setMode.
	 */
	static final int MODE_BACKUP = 0;
	static final int MODE_RESTORE = 1;
	static final int MODE_SWITCH = 2;
	/**
	 * Selectors passed to getAndDir.
	 */
	static final int DATA_DIR = 1;
	static final int APP_DIR = 0;
	static final int BACKUP_DIR = 2;
	/**
	 * Menu item ids, kept apart from MODE_SWITCH (2) so all five items stay distinct in
	 * onOptionsItemSelected.
	 */
	static final int BACKUP=3;
	static final int RESTORE=4;
	static final int CHECK_ALL=5;
	static final int UNCHECK_ALL=6;
	int mode = MODE_BACKUP;
	/**
	 * Names shown in the current mode; replaced on every setMode.
	 */
	String[] APPS=null;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate is also rerun by switchMode, so this reloads the list for whatever mode now
		// holds.
		setMode(mode);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		getListView().setTextFilterEnabled(true);
	}
	public void setMode(int dest_mode) {
		File dir = null;
		File backupDir = new File(getAndDir(BACKUP_DIR));
		// mkdir returns false and does nothing if the folder exists, so it can run on every mode
		// change; restore mode then lists that folder.
		backupDir.mkdir();
		String currentModeName=null;
		switch(dest_mode) {
		case MODE_BACKUP:
			dir = new File(getAndDir(APP_DIR));
			currentModeName=getString(R.string.mode_backup);
			break;
		case MODE_RESTORE:
			currentModeName=getString(R.string.mode_restore);
			dir=backupDir;
			break;
		}
		// For any dest_mode outside the two cases, dir stays null, so dir.list() throws and the
		// catch runs; a null listing also lands there because Arrays.sort throws on a null array.
		try {
		APPS=dir.list();
		sortArray(APPS);
		list().setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_checked, APPS));
		}
		catch(Exception e) {
			// No list for the new mode: show none rather than the old mode's entries
			list().setAdapter(null);
		}
		setTitle(currentModeName);
		

		Toast.makeText(BackupRestore.this, currentModeName,
					       Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only backup and restore swap; any other mode value is left unchanged and nothing reloads.
	 */
	public void switchMode() {
		switch(mode) {
		case MODE_BACKUP:
			mode = MODE_RESTORE;

			// No saved state is passed; onCreate then calls setMode(mode) with the new value.
			this.onCreate(null);
			break;
		case MODE_RESTORE:
			mode = MODE_BACKUP;
			this.onCreate(null);
			break;
		}

	}
	/**
	 * Sorts in place ignoring case, e.g. [b, A, c] becomes [A, b, c], and returns the same array;
	 * callers here ignore the return value.
	 */
	static public String[] sortArray(String[] s) {
		Arrays.sort(s, String.CASE_INSENSITIVE_ORDER);
		return s;
	}
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
	public ListView list() {

		return getListView();
	}
	public int listLen(ListView l) {
		return l.getCount();
	}
	/**
	 * Walks every adapter row by index, so rows count even when a filter hides them from view.
	 */
	public void check(boolean check) {
		int dim = listLen(list());
		for(int i = 0; i < dim; i++) {
			list().setItemChecked(i, check);
		}
	}
	/**
	 * Returns null for an unknown selector; BACKUP_DIR is rebuilt from the external storage path
	 * on each call.
	 */
	public static String getAndDir(int which) {
		  String s = null;
		  switch(which) {
		  case APP_DIR:
			  s = "/system/app";
			  break;
		  case DATA_DIR:
			  s = "/data/data";
			  break;
		  case BACKUP_DIR:
			  s = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/RootmanagerBackup";
			  break;
		  }
		return s;
	  }
	  public void backup() {
		  if(!(new File(getAndDir(BACKUP_DIR)).exists())) {
			  new File(getAndDir(BACKUP_DIR)).mkdir();
		  }
		  String command = "";
		  int dim = listLen(list());
		  // Each checked row adds "cp <quoted source> <backup dir> ; ", so with two rows checked
		  // the command holds two cp steps run one after another, the second whether or not the
		  // first failed.
		  for (int i=0; i<dim; i++) {
				if(list().isItemChecked(i)) {
	        	    command +="cp " + shellQuote(getAndDir(APP_DIR) + "/" + list().getItemAtPosition(i)) + " " + getAndDir(BACKUP_DIR) + " ; ";
	        	}
		  }
		  // Copied into a final local so the anonymous Thread can read it.
		  final String finalcommand = command;
    	  final Toast notify = Toast.makeText(BackupRestore.this, getString(R.string.completed),
					       Toast.LENGTH_SHORT);
    	  final ProgressDialog progressDialog = ProgressDialog.show(BackupRestore.this, 
                  getString(R.string.wait), getString(R.string.performing_backup), true);
    	  new Thread() {
              public void run() {
            	  // The worker waits for the whole command to end before it dismisses the dialog
            	  // and shows the completed toast.
            	  RootManager.runRoot(finalcommand);
                  progressDialog.dismiss();
                  notify.show();
              }
          }.start();
	  }
	  public void restore() {
		  String command = "";
		  int dim = listLen(list());
		  // Same loop as backup, reversed: each checked backup file becomes an install step into
		  // /system/app.
		  for (int i=0; i<dim; i++) {
				if(list().isItemChecked(i)) {
	        	    command +="install " + shellQuote(getAndDir(BACKUP_DIR) + "/" + list().getItemAtPosition(i)) + " " + getAndDir(APP_DIR) + " ; ";
	        	}
		  }
		  final String finalcommand = command;
    	  final Toast notify = Toast.makeText(BackupRestore.this, getString(R.string.completed),
					       Toast.LENGTH_SHORT);
    	  final ProgressDialog progressDialog = ProgressDialog.show(BackupRestore.this, 
                  getString(R.string.wait), getString(R.string.performing_restore), true);
    	  new Thread() {
              public void run() {
            	  RootManager.runRoot(finalcommand);
                  progressDialog.dismiss();
                  notify.show();
              }
          }.start();
	  }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			// Ids are the constants above, so onOptionsItemSelected and onPrepareOptionsMenu can
			// find each item.
			menu.add(0, MODE_SWITCH, 0,  getString(R.string.mode_switch)).setIcon(R.drawable.ic_menu_refresh);
			menu.add(0, BACKUP, 0, getString(R.string.backup)).setIcon(android.R.drawable.ic_menu_save);
			menu.add(0, RESTORE, 0, getString(R.string.restore)).setIcon(android.R.drawable.ic_menu_rotate);
			menu.add(0, CHECK_ALL, 0, getString(R.string.check_all)).setIcon(R.drawable.ic_menu_mark);
			menu.add(0, UNCHECK_ALL, 0, getString(R.string.uncheck_all)).setIcon(android.R.drawable.ic_menu_revert);
		

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MODE_SWITCH:
			switchMode();
			break;
		case BACKUP:
			backup();
			break;
		case RESTORE:
			restore();
			break;
		case CHECK_ALL:
			check(true);
			break;
		case UNCHECK_ALL:
			check(false);
			break;
		}
		return false;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)  {
		boolean rval = false;
		// show only the backup or the restore item, depending on the mode
		switch(mode) {
		case MODE_BACKUP:
			menu.findItem(BACKUP).setVisible(true);
			menu.findItem(RESTORE).setVisible(false);
			rval = true;
			break;
		case MODE_RESTORE:
			menu.findItem(BACKUP).setVisible(false);
			menu.findItem(RESTORE).setVisible(true);
			rval = true;
			break;
		// Reached only if mode holds some value other than backup or restore; visibility is then
		// left as the default gives it.
		default:
			 rval = super.onPrepareOptionsMenu(menu);
			break;
		}
		return rval;
	}
}
