/*
 * Lists the files in a fixed backup folder on the sd card. On tap it asks for confirmation and
 * then, through a root shell, remounts /system writable and copies the chosen file into
 * /system/app. It deletes the backup copy only after that copy succeeds. Two toasts then show the
 * copy command and ask for a reboot.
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

public class AppRestorer extends ListActivity {
	/**
	 * Both fields are set when the instance is built, before onCreate, so the list shows the
	 * folder as it was at construction.
	 */
	File dir = new File("/sdcard/RootMgrBackup");
	String[] APPS = dir.list();

	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, APPS));
		getListView().setTextFilterEnabled(true);
	}
	 @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
		    // Maps the row, which may come from a filtered view, back to its index in the full
		    // APPS array.
		    final int f = Arrays.asList(APPS).indexOf(l.getItemAtPosition(position));
			AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this);
		    warningBuilder.setTitle("Warning");
		    warningBuilder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			        // The ';' lets cp run even if the remount fails, while '&&' keeps the backup
			        // file unless cp exits with success.
			        RootManager.runRoot("mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system" +
			        		" ; cp " + shellQuote("/sdcard/RootMgrBackup/" + APPS[f]) + " /system/app/ && rm " + shellQuote("/sdcard/RootMgrBackup/" + APPS[f]));
			        Toast.makeText(AppRestorer.this, "cp /sdcard/RootMgrBackup/" + APPS[f] + " /system/app/",
						       -308934592).show();
			        Toast.makeText(AppRestorer.this, APPS[f] + " restored" + "\n" + "You must reboot now",
						       Toast.LENGTH_SHORT).show();
			        
			        }
			    });

			    warningBuilder.setNegativeButton("Stop", null);
			    warningBuilder.setMessage("You are restoring " + APPS[f] + ". Do you want to continue?");
			    warningBuilder.show();
	 }
}
