/*
 * Shows a three-entry menu and, on tap, starts the remover or backup screen. Before opening either
 * remover it runs a root shell command that loosens permissions on the directory that screen works
 * on. The tapped position is matched against the constants below, so the order OPTIONS is filled
 * in must follow them.
 */
package com.bg.rootmgrp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AppOptions extends ListActivity {
    /**
     * List positions of the entries; onListItemClick switches on these, so they must match the
     * indexes used when OPTIONS is filled.
     */
    static final int APP_REMOVER = 0;
    static final int DATA_REMOVER = 1;
    static final int APP_BACKUP_RESTORE = 2;
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] OPTIONS = new String[3];
		OPTIONS[0] = getString(R.string.app_remover);
		OPTIONS[1] = getString(R.string.data_remover);
		OPTIONS[2] = getString(R.string.app_backup_restore);
		setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, OPTIONS));
	}
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        switch(position) {
        case APP_REMOVER: {
        	RootManager.runRoot("mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system ; chmod 777 /system/apps");
        	 Intent i = new Intent(this, AppRemover.class);
                startActivity(i);
        	break;
        }
        case DATA_REMOVER:
        	// Lets others read /data/data so DataRemover, running as this app, can list it;
        	// DataRemover takes the read bit back in onDestroy once it finishes.
        	RootManager.runRoot("chmod o+r /data/data");
        	Intent i = new Intent(this, DataRemover.class);
            startActivity(i);
        	break;
        // No root command is run here; BackupRestore runs its own when the user picks backup or
        // restore.
        case APP_BACKUP_RESTORE:
        	Intent j = new Intent(this, BackupRestore.class);
            startActivity(j);
        	break;
        }
        
    }

}
