/*
 * Shows a root-only storage dashboard for the SD card's FAT and ext partitions and internal
 * memory, and launches shell scripts that enable, back up, restore, wipe or manage apps through
 * ScriptRunnerActivity. onCreate shows a progress dialog and starts AppInitializer, whose handler
 * runs initComplete when it finishes. On success, startControlLoader checks root, measures storage
 * and counts apps on a worker thread, and posts a ControlLoader to the main-thread handler to fill
 * in the views. On a device-not-supported or missing-bootscript message, the user can instead send
 * collected device info by e-mail. The initDlg field is reused by every phase, and restore and
 * wipe reload the storage figures when their script prints a line ending in "reloading".
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseScriptCallerActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Set by ControlLoader.run to whether the ext partition reports more than 0 MB; it stays false
	 * until storage has loaded, so Install shows the partition prompt until then.
	 */
	private boolean mHasExt = false;
	private Button btnInstall;
	private Button btnUninstall;
	private Button btnPartitioning;
	private CheckBox chkEnableDisable;
	private TextView txtFat32, txtExt, txtInternal;
	private DeviceInfo mInfo;
	private Button btnWipe;
	private Button btnManageApps;
	private Button btnBackup;
	private Button btnRestore;
	/**
	 * Menu item ids offset from Menu.FIRST; applyMenuChoice switches on these same values.
	 */
	public static final int MNU_HELP = Menu.FIRST + 1;
	public static final int MNU_ABOUT = Menu.FIRST + 2;
	public static final int MNU_APPMAN = Menu.FIRST + 3;
	public static final int MNU_WIPE = Menu.FIRST + 4;
	public static final int MNU_BACKUP = Menu.FIRST + 5;
	public static final int MNU_RESTORE = Menu.FIRST + 6;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Configuration config = getResources().getConfiguration();
		// Keeps the current orientation while initialization runs; initComplete switches back to
		// sensor orientation once the initializer reports.
		setRequestedOrientation(config.orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		chkEnableDisable = (CheckBox) findViewById(R.id.chkEnable);
		chkEnableDisable.setOnCheckedChangeListener(this);
		btnInstall = (Button) findViewById(R.id.btnInstall);
		btnInstall.setOnClickListener(this);
		btnUninstall = (Button) findViewById(R.id.btnUninstall);
		btnUninstall.setOnClickListener(this);
		btnPartitioning = (Button) findViewById(R.id.btnPartitioning);
		btnPartitioning.setOnClickListener(this);
		btnWipe = (Button) findViewById(R.id.btnWipe);
		btnWipe.setOnClickListener(this);
		btnBackup = (Button) findViewById(R.id.btnBackupExt);
		btnBackup.setOnClickListener(this);
		btnRestore = (Button) findViewById(R.id.btnRestoreExt);
		btnRestore.setOnClickListener(this);
		btnManageApps = (Button) findViewById(R.id.btnManageApps);
		btnManageApps.setOnClickListener(this);
		txtFat32 = (TextView) findViewById(R.id.txtFat32);
		txtExt = (TextView) findViewById(R.id.txtExt);
		txtInternal = (TextView) findViewById(R.id.txtInternal);
		// Looked up by device model and passed to every ext-size query in startControlLoader.
		mInfo = DBUtils.getDeviceInfo(this, Utils.getDeviceModel());
		// Indeterminate and not cancelable, so the user waits until initComplete dismisses it.
		initDlg = ProgressDialog
				.show(this,
						"Initializing...",
						"This task may take up to a minute to complete and just runs at the first launch of App2Card after installing or upgrading to new version. Please wait...",
						true, false);
		// The initializer reports through this handler, which was built with initComplete as the
		// callback to run when initialization ends.
		initHandler = new AppInitializerHandler(initComplete);
		AppInitializer init = new AppInitializer(this, initHandler);
		init.start();

	}

	/**
	 * Builds an indented tree by recursion, adding "--" per level; for /system holding app/a.apk
	 * it returns "system\n--app\n----a.apk\n". A null from listFiles, as for an unreadable
	 * directory, is skipped rather than failing the walk.
	 */
	private String printDirStructure(File f, String tab) {
		String ret = tab + f.getName() + "\n";
		if (f.isDirectory()) {
			File[] childs = f.listFiles();
			if (childs != null) {
				for (File c : childs)
					ret += printDirStructure(c, tab + "--");
			}
		}
		return ret;
	}

	/**
	 * A null message from the initializer means success and loads the storage view; the two known
	 * error messages each offer to send device info, and any other message only dismisses the
	 * dialog.
	 */
	Runnable initComplete = new Runnable() {
		@Override
		public void run() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			String msg = initHandler.getMessage();
			initDlg.dismiss();
			if (msg == null)
				startControlLoader();
			else if (msg.equals(AppInitializer.MSG_DEVICE_NOT_SUPPORTED)) {
				String error = AppInitializer.MSG_DEVICE_NOT_SUPPORTED
						+ "\nDo you want to send your device info to us for updating your device to the database of next version of App2Card?";
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						MainActivity.this);
				dlg.setTitle("Device not yet supported");
				dlg.setMessage(error);
				dlg.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendLogViaEmail();
							}
						});
				// Choosing No just closes the dialog, so the storage figures are never loaded in
				// this session.
				dlg.setNegativeButton("No", null);
				dlg.setCancelable(false);
				dlg.show();

			} else if (msg.equals(AppInitializer.MSG_NOT_FOUND_BOOTSCRIPT)) {
				String error = AppInitializer.MSG_NOT_FOUND_BOOTSCRIPT
						+ "\nDo you want to send your device info to us for updating your device to the database of next version of App2Card?";
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						MainActivity.this);
				dlg.setTitle("No bootscript found");
				dlg.setMessage(error);
				dlg.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendLogViaEmail();
							}
						});
				dlg.setNegativeButton("No", null);
				dlg.setCancelable(false);
				dlg.show();
			}
		};
	};

	/**
	 * Created fresh by sendLogViaEmail; getInfoUpdater reads the result it stores.
	 */
	GetInfoHandler getInfoHandler;
	/**
	 * Runs on the main thread once GetInfoHandler has stored the collected text. It opens a send
	 * chooser with that text, attaches the tar archive if one exists, then dismisses the progress
	 * dialog and closes this activity.
	 */
	private Runnable getInfoUpdater = new Runnable() {
		@Override
		public void run() {
			String out = getInfoHandler.result;
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example" });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Device info");
			sendIntent.putExtra(Intent.EXTRA_TEXT, out);
			File tar = new File("/sdcard/MyDevice.tar");
			// Falls back to the app's private data directory when no archive is on the SD card; if
			// neither exists the mail goes out with text only.
			if (!tar.exists())
				tar = new File("/data/data/com.pelnevio.hainguyen273.app2card/MyDevice.tar");
			if (tar.exists()) {
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tar));
			}
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			initDlg.dismiss();
			finish();
		}
	};

	/**
	 * The script and the directory walk run on a worker thread so the progress dialog stays
	 * responsive. The combined text reaches the main thread through GetInfoHandler.post.
	 */
	private void sendLogViaEmail() {
		getInfoHandler = new GetInfoHandler();
		initDlg = ProgressDialog
				.show(MainActivity.this,
						"Device info",
						"Retrieving device infomation. This takes a few moment to complete. Please wait...",
						true, false);
		new Thread() {
			public void run() {
				ScriptRunner runner = new ScriptRunner();
				// The two commands are separated by a newline: first make getinfo.sh executable by
				// its owner alone, then run it with "info".
				runner.exec("chmod 700 "
						+ Utils.TEMP_FOLDER
						+ "/getinfo.sh\n"
						+ Utils.TEMP_FOLDER
						+ "/getinfo.sh info");
				// The script output comes first, followed by a headed listing of the whole /system
				// tree from printDirStructure.
				String out = runner.getOutput() + "\n\n";
				out += "---------------------------\n";
				out += "System directory structure:\n";
				out += "---------------------------\n";
				File sys = new File("/system");
				out += printDirStructure(sys, "");
				getInfoHandler.post(out);
			}
		}.start();
	}

	/**
	 * Shared by the init, device-info and storage-load phases; each phase assigns a new dialog
	 * here, and later dismiss calls act on whichever was assigned last.
	 */
	ProgressDialog initDlg;
	AppInitializerHandler initHandler;

	@Override
	public void onStart() {

		super.onStart();
	}

	/**
	 * Created when the activity is constructed on the main thread, so ControlLoader runnables
	 * posted to it update the views on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Also called again whenever a restore or wipe script prints a line ending in "reloading", so
	 * it must cope with repeat calls. Without root it shows a blocking dialog whose only button
	 * closes the activity.
	 */
	private void startControlLoader() {
		boolean isRooted = Utils.hasRootPermission();
		if (isRooted) {			
			initDlg = ProgressDialog.show(this, "", "Loading storages...",
					true, false);
			Thread loadControls = new Thread() {
				public void run() {
					MainActivity context = MainActivity.this;
					DeviceInfo info = mInfo;
					// Byte counts become whole megabytes by integer division; 1,610,612,736 bytes
					// gives 1536 MB, and any remainder below 1 MB is dropped.
					long inTotal = MemoryStatus.getInternalTotalSize() / 1024 / 1024;
					long inFree = MemoryStatus.getInternalFreeSize() / 1024 / 1024;
					long extTotal = MemoryStatus.getExtTotalSize(context, info) / 1024 / 1024;
					long extFree = MemoryStatus.getExtFreeSize(context, info) / 1024 / 1024;
					long extUsed = MemoryStatus.getExtUsedSize(context, info) / 1024 / 1024;
					long fatTotal = MemoryStatus.getFat32TotalSize() / 1024 / 1024;
					long fatFree = MemoryStatus.getFat32FreeSize() / 1024 / 1024;
					boolean isApp2cardInstalled = Utils.isApp2CardInstalledOnThisDevice();
					boolean isApp2CardEnabled = Utils.isApp2CardEnabled();
					PackageManager pm = context.getPackageManager();
					List<ApplicationInfo> apps = pm.getInstalledApplications(0);
					int totalApps = apps.size();
					int sysApps = 0;
					// count system apps that were not updated by the user
					for (ApplicationInfo ai : apps)
						if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
							sysApps++;
					// The constructor computes the percentages and dismisses the loading dialog
					// before the runnable is posted.
					ControlLoader controlLoader = new ControlLoader(isApp2cardInstalled, isApp2CardEnabled, extTotal, extFree, extUsed,
							fatTotal, fatFree, inTotal, inFree, totalApps, sysApps);
					handler.post(controlLoader);
				}
			};
			loadControls.start();
		} else {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Check root permission");
			dlg.setMessage("Sorry, you don't have root permission, so you can't run this application.");
			dlg.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dlg.setCancelable(false);
			dlg.show();
		}
	}

	/**
	 * Its constructor derives used space and usage percentages from the sizes it is given, and run
	 * writes them into the text views, progress bars, buttons and checkbox.
	 */
	private class ControlLoader implements Runnable {
		long extTotal, extFree, extUsed;
		int extUsage;
		long fatTotal, fatFree, fatUsed;
		int fatUsage;
		long inTotal, inFree, inUsed;
		int inUsage;
		boolean isApp2cardInstalled = false, isApp2CardEnabled = false;
		int sysApps, totalApps;

		public ControlLoader(boolean isApp2cardInstalled, boolean isApp2CardEnabled, long extT, long extF, long extU, long fatT,
				long fatF, long inT, long inF, int totalApps, int sysApps) {
			extTotal = extT;
			extFree = extF;
			extUsed = extU;
			// Ext used space is passed in, while FAT and internal used space are total minus free.
			// A total of zero gives 0% instead of dividing by zero; for example, 500 used of 2000
			// gives 25%.
			extUsage = extT == 0 ? 0 : (int) (extUsed * 100 / extT);
			fatTotal = fatT;
			fatFree = fatF;
			fatUsed = (fatT - fatF);
			fatUsage = fatT == 0 ? 0 : (int) (fatUsed * 100 / fatT);
			inTotal = inT;
			inFree = inF;
			inUsed = (inT - inF);
			inUsage = inT == 0 ? 0 : (int) (inUsed * 100 / inT);
			this.sysApps = sysApps;
			this.totalApps = totalApps;
			this.isApp2cardInstalled = isApp2cardInstalled;
			this.isApp2CardEnabled = isApp2CardEnabled;
			initDlg.dismiss();
		}

		public void run() {
			MainActivity context = MainActivity.this;
			// Each storage row shows its numbers in MB, and its progress bar uses total MB as the
			// maximum and used MB as the progress.
			txtInternal.setText("Internal (MB): " + inTotal + ", Free: " + inFree + ", Used: " + inUsed + " (" + inUsage + "%)");
			ProgressBar prgInternal = (ProgressBar) findViewById(R.id.prgInternal);
			prgInternal.setMax((int) inTotal);
			prgInternal.setProgress((int) inUsed);
			txtFat32.setText("Fat (MB): " + fatTotal + ", Free: " + fatFree + ", Used: " + fatUsed + " (" + fatUsage + "%)");
			ProgressBar prgExternal = (ProgressBar) findViewById(R.id.prgFat32);
			prgExternal.setMax((int) fatTotal);
			prgExternal.setProgress((int) fatUsed);
			txtExt.setText("Ext (MB): " + extTotal + ", Free: " + extFree + ", Used: " + extUsed + " (" + extUsage + "%)");
			ProgressBar prgExt = (ProgressBar) findViewById(R.id.prgExt);
			prgExt.setMax((int) extTotal);
			prgExt.setProgress((int) extUsed);
			btnUninstall.setEnabled(isApp2cardInstalled);
			// The listener is removed so that setChecked does not call onCheckedChanged and launch
			// the enable or disable script; it is attached again right after.
			chkEnableDisable.setOnCheckedChangeListener(null);
			chkEnableDisable.setChecked(isApp2CardEnabled);
			chkEnableDisable.setEnabled(isApp2cardInstalled);
			chkEnableDisable.setOnCheckedChangeListener(context);
			mHasExt = extTotal > 0;
			// Only system apps without user updates were counted as system, so updated system apps
			// are included in the user count.
			int userApps = totalApps - sysApps;
			TextView txtApps = (TextView) findViewById(R.id.txtAppCount);
			txtApps.setText("User: " + userApps + ", System: " + sysApps + ", Total: " + totalApps);
		}
	}

	/**
	 * Each toggle runs the same settings script as root, passing "on" or "off" after "enable" plus
	 * the "backup" argument, with the log hidden.
	 */
	@Override
	public void onCheckedChanged(CompoundButton chk, boolean checked) {
		if (checked) {
			Intent aiE = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiE.putExtra("processName", "su");
			aiE.putExtra("command", "sh /system/app2card/settings/app2card.sh enable on backup");
			aiE.putExtra("showLog", false);
			startActivity(aiE);
		} else {
			Intent aiE = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiE.putExtra("processName", "su");
			aiE.putExtra("command", "sh /system/app2card/settings/app2card.sh enable off backup");
			aiE.putExtra("showLog", false);
			startActivity(aiE);
		}
	}

	/**
	 * Dispatches on the clicked view's id; ids that are not listed fall through to default and do
	 * nothing.
	 */
	@Override
	public void onClick(View button) {
		int id = button.getId();
		switch (id) {
		case R.id.btnInstall:
			// Installing requires an ext partition, so without one the dialog offers the
			// partitioning screen instead.
			if (!mHasExt) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("No Ext partition.");
				dlg.setMessage("No ext2 partition found on SD Card. Click Partition to create one.");
				dlg.setPositiveButton("Partition",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent pIt = new Intent(MainActivity.this,
										PartitionActivity2.class);
								startActivity(pIt);
							}
						});
				dlg.setNegativeButton("Cancel", null);
				dlg.show();
			} else {
				Intent iIt = new Intent(this, InstallActivity.class);
				// The same InstallActivity handles uninstall too; only the boolean "install" extra
				// differs.
				iIt.putExtra("install", true);
				startActivity(iIt);
			}
			break;
		case R.id.btnUninstall:
			Intent uIt = new Intent(this, InstallActivity.class);
			uIt.putExtra("install", false);
			startActivity(uIt);
			break;
		case R.id.btnPartitioning:
			Intent pIt = new Intent(this, PartitionActivity2.class);
			startActivity(pIt);
			break;
		case R.id.btnManageApps:
			Intent aiA = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiA.putExtra("processName", "su");
			aiA.putExtra("command", "sh /system/app2card/settings/app2card.sh appman");
			aiA.putExtra("showLog", false);
			startActivity(aiA);
			break;
		case R.id.btnBackupExt:
			Intent ai = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			ai.putExtra("processName", "su");
			ai.putExtra("command", "sh /system/app2card/settings/app2card.sh backup");
			ai.putExtra("showLog", false);
			startActivity(ai);
			break;
		case R.id.btnRestoreExt:
			// The restore script's "reloading" line triggers a fresh storage reload.
			setOnScriptOutputUpdateListener(new OnScriptOutputUpdateListener() {
				@Override
				public void OnScriptOutputUpdated(int senderId, String newLine) {
					if(newLine != null)					
						if(newLine.endsWith("reloading"))
							startControlLoader();
				}
			});
			Intent aiR = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiR.putExtra("processName", "su");
			aiR.putExtra("command", "sh /system/app2card/settings/app2card.sh restore");
			aiR.putExtra("showLog", false);
			startActivity(aiR);
			break;
		case R.id.btnWipe:
			// The wipe script's "reloading" line triggers a fresh storage reload.
			setOnScriptOutputUpdateListener(new OnScriptOutputUpdateListener() {
				@Override
				public void OnScriptOutputUpdated(int senderId, String newLine) {
					if(newLine != null)					
						if(newLine.endsWith("reloading"))
							startControlLoader();
				}
			});
			Intent aiW = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiW.putExtra("processName", "su");
			aiW.putExtra("command", "sh /system/app2card/settings/app2card.sh wipe");
			aiW.putExtra("showLog", false);
			startActivity(aiW);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {
			Intent iIt = new Intent(this, InstallActivity.class);
			startActivity(iIt);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Items are added with no explicit order, so they appear in the order they are added here.
	 */
	private void populateMenu(Menu menu) {
		menu.add(Menu.NONE, MNU_BACKUP, Menu.NONE, "Backup");
		menu.add(Menu.NONE, MNU_RESTORE, Menu.NONE, "Restore");
		menu.add(Menu.NONE, MNU_WIPE, Menu.NONE, "Wipe");
		menu.add(Menu.NONE, MNU_APPMAN, Menu.NONE, "Manage apps");
		menu.add(Menu.NONE, MNU_HELP, Menu.NONE, "Help");
		menu.add(Menu.NONE, MNU_ABOUT, Menu.NONE, "About");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When applyMenuChoice returns false, the superclass gets the item as well.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}

	/**
	 * Every path ends at return false, even after an item has been handled, so
	 * onOptionsItemSelected also passes each item to the superclass.
	 */
	private boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case MNU_HELP: {
			 // Opens a web search with a fixed query string rather than an in-app help page.
			 Intent it = new Intent(Intent.ACTION_WEB_SEARCH);
			 it.putExtra(SearchManager.QUERY,
					 "http://www.tinhte.vn");
			 startActivity(it);
			break;
		}
		case MNU_ABOUT: {
			Intent i = new Intent(this, About.class);
			startActivity(i);
			break;
		}
		case MNU_APPMAN: {
			Intent aiA = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiA.putExtra("processName", "su");
			aiA.putExtra("command", "sh /system/app2card/settings/app2card.sh appman");
			aiA.putExtra("showLog", false);
			startActivity(aiA);
			break;
		}
		case MNU_WIPE: {
			// Registers the same "reloading" listener as the wipe button, so the storage figures
			// refresh while the script runs.
			setOnScriptOutputUpdateListener(new OnScriptOutputUpdateListener() {
				@Override
				public void OnScriptOutputUpdated(int senderId, String newLine) {
					if(newLine != null)					
						if(newLine.endsWith("reloading"))
							startControlLoader();
				}
			});
			Intent aiW = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiW.putExtra("processName", "su");
			aiW.putExtra("command", "sh /system/app2card/settings/app2card.sh wipe");
			aiW.putExtra("showLog", false);
			startActivity(aiW);
			break;
		}
		case MNU_BACKUP: {
			Intent ai = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			ai.putExtra("processName", "su");
			ai.putExtra("command", "sh /system/app2card/settings/app2card.sh backup");
			ai.putExtra("showLog", false);
			startActivity(ai);
			break;
		}
		case MNU_RESTORE: {
			setOnScriptOutputUpdateListener(new OnScriptOutputUpdateListener() {
				@Override
				public void OnScriptOutputUpdated(int senderId, String newLine) {
					if(newLine != null)					
						if(newLine.endsWith("reloading"))
							startControlLoader();
				}
			});
			Intent aiR = new Intent(MainActivity.this, ScriptRunnerActivity.class);
			aiR.putExtra("processName", "su");
			aiR.putExtra("command", "sh /system/app2card/settings/app2card.sh restore");
			aiR.putExtra("showLog", false);
			startActivity(aiR);
			break;
		}
		}
		return (false);
	}
	
	/**
	 * post(String) overloads Handler.post(Runnable). It stores the text, then queues
	 * getInfoUpdater on the thread that created this handler, which is the main thread because
	 * sendLogViaEmail is called from a dialog click.
	 */
	private class GetInfoHandler extends Handler {
		String result = "";
		public void post(String result) {
			this.result = result;
			post(MainActivity.this.getInfoUpdater);
		}
	}
	

}
