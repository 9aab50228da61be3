/*
 * Lists the folders in /data/data, sorted without regard to case. On tap it asks for confirmation
 * and then deletes the chosen folder recursively through a root shell. Listing depends on
 * AppOptions having made /data/data readable before starting this screen. When the activity
 * finishes, it takes that read permission back.
 */
package com.bg.rootmgrp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

public class DataRemover extends ListActivity {
	/**
	 * Folder names under /data/data, sorted in place; the row lookup and the rm command index into
	 * it.
	 */
	String[] DATA;

	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dir.list() needs read access to /data/data, which AppOptions grants with chmod just
		// before starting this activity.
		File dir = new File(BackupRestore.getAndDir(BackupRestore.DATA_DIR));
		DATA = dir.list();
		BackupRestore.sortArray(DATA);
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, DATA));
		getListView().setTextFilterEnabled(true);
	}
	@Override
	protected void onDestroy() {
		// AppOptions lets every app read /data/data so that this list can be made; take it back
		if (isFinishing()) {
			RootManager.runRoot("chmod o-r /data/data");
		}
		super.onDestroy();
	}
	 @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
		    // Maps the tapped row, which may come from a filtered view, back to its index in the
		    // full DATA array.
		    final int f = Arrays.asList(DATA).indexOf(l.getItemAtPosition(position));
			AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this);
		    warningBuilder.setTitle(getString(R.string.warning));
		    warningBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        // The ';' lets rm -r run even if the remount fails; the folder path is quoted so a
		        // name with spaces or quotes stays one argument.
		        RootManager.runRoot("mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system" +
		        		" ; rm -r " + shellQuote(BackupRestore.getAndDir(BackupRestore.DATA_DIR ) + "/" + DATA[f]));
		        Toast.makeText(DataRemover.this, DATA[f] + " " + getString(R.string.removed) + "\n" + getString(R.string.should_reboot),
					       Toast.LENGTH_SHORT).show();
		        }
		    });

		    warningBuilder.setNegativeButton(getString(R.string.cancel), null);
		    // The message names the folder before the user confirms, since rm -r removes it with
		    // all its contents.
		    warningBuilder.setMessage(getString(R.string.following_data_folder) + " " + DATA[f] + " " + getString(R.string.will_remove_f) +"\n"+ getString(R.string.continue_q));
		    warningBuilder.show();
	 }
}
