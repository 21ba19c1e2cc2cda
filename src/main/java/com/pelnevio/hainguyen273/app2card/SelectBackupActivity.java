/*
 * Lists the entries of the external backup folder (type 0) or the internal one, and restores the
 * tapped entry by running app2card.sh restore through a ScriptRunner. A progress dialog that
 * cannot be cancelled covers the screen while the script runs. Output containing "true" leads to a
 * reboot prompt; any other output is shown in a toast and the screen closes.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.File;

public class SelectBackupActivity extends ListActivity
	implements AdapterView.OnItemClickListener {
	private int type = 0;
	private ArrayAdapter<String> mAdapter;
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		type = getIntent().getIntExtra("type", 0);
		
		File backupDir = new File(type == 0 ? Utils.BACKUP_FOLDER_EXT : Utils.BACKUP_FOLDER_INT);
		// Creating the folder first means a fresh install lists nothing rather than a missing
		// folder.
		backupDir.mkdirs();
		String[] backups = backupDir.list();
		// an unreadable folder lists no backups
		if (backups == null)
			backups = new String[0];
		mAdapter = new ArrayAdapter<String>(this,
												android.R.layout.simple_list_item_1,
												backups);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> adap, View view, int pos, long id) {
		final String backup = mAdapter.getItem(pos);
		// Shows a progress dialog that cannot be cancelled until the script reports completion.
		final ProgressDialog dialog = ProgressDialog.show(this, "Restore " + backup, "Please wait...", true, false);
		final ScriptRunner runner = new ScriptRunner();
		// the backup name is single-quoted so the shell treats it as one literal argument
		runner.exec("/system/app2card/settings/app2card.sh restore " + (type == 0 ? "ext " : "internal ")
				+ "'" + backup.replace("'", "'\\''") + "'");
		// Completion arrives on the runner's thread, so the dialog work is moved to the UI thread.
		runner.setOnRunningCompletedListener(new ScriptRunner.OnRunningCompletedListener() {
			@Override
			public void OnRunningCompleted(Object source, final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Any output containing "true" counts as success; an exception result
						// starts with "error:" instead.
						if (result.contains("true")) {
							AlertDialog.Builder dlg2 = new AlertDialog.Builder(SelectBackupActivity.this);
							dlg2.setTitle("Apply change");
							dlg2.setMessage("You need reboot to apply change");
							dlg2.setPositiveButton("Reboot", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Utils.reboot(SelectBackupActivity.this);
								}
							});
							// the screen stays under its prompt, and Later closes both
							dlg2.setNegativeButton("Later", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							dlg2.show();
						} else {
							Toast.makeText(SelectBackupActivity.this, backup + ": " + result, Toast.LENGTH_LONG).show();
							finish();
						}
					}
				});
			}
		});
	}
}
