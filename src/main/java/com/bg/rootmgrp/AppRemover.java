/*
 * Lists the files in /system/app sorted without regard to case. On tap it asks for confirmation
 * and then deletes the chosen file through a root shell, telling the user to reboot. APPS is the
 * link between the shown rows and the delete command.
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

public class AppRemover extends ListActivity {
	/**
	 * File names of the app directory, sorted in place; the row lookup and the rm command both
	 * index into it.
	 */
	String[] APPS;

	/**
	 * Wraps s in single quotes for the shell and turns each embedded quote into '\'' (close,
	 * escaped quote, reopen), so a name such as it's becomes 'it'\''s' and reaches rm as one word.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		File dir = new File(BackupRestore.getAndDir(BackupRestore.APP_DIR));
		APPS = dir.list();
		BackupRestore.sortArray(APPS);
		super.onCreate(savedInstanceState);
		// Remounts /system writable so the rm run later from the dialog can delete from it.
		RootManager.runRoot("mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system");
		setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, APPS));
		getListView().setTextFilterEnabled(true);
	}
	 @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
		    // With text filtering on, position counts rows of the filtered view, so the row's name
		    // is looked up in APPS to get its index in the full array.
		    final int f = Arrays.asList(APPS).indexOf(l.getItemAtPosition(position));
			AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this);
		    warningBuilder.setTitle(getString(R.string.warning));
		    warningBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        // Runs only when OK is pressed; the full path is quoted as a single argument.
		        RootManager.runRoot("rm "+ shellQuote(BackupRestore.getAndDir(BackupRestore.APP_DIR) +"/" + APPS[f]));
		        Toast.makeText(AppRemover.this, APPS[f] + " " + getString(R.string.removed) + "\n" + getString(R.string.should_reboot),
					       Toast.LENGTH_SHORT).show();
		        }
		    });

		    warningBuilder.setNegativeButton(getString(R.string.cancel), null);
		    warningBuilder.setMessage(APPS[f] + " " + getString(R.string.will_remove_f) +"\n" + getString(R.string.continue_q));
		    warningBuilder.show();
	 }
}
