/*
 * Runs the install and uninstall flow behind a single button, choosing which from the boolean
 * "install" extra of the starting intent. Install first runs device checks on a worker thread
 * through a series of ScriptRunner shell calls. The UI-thread handler then either shows a failure
 * dialog or calls install(), which compares app folders on internal storage and on the ext2 drive
 * and asks how to treat duplicates. It then launches ScriptRunnerActivity with the install script.
 * Worker threads and script listeners only post msg codes to handler, which owns the progress
 * dialog, the details text and the result dialogs, and checks that fail after the folders are
 * created roll back with the nobootscript uninstall.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class InstallActivity extends BaseScriptCallerActivity implements
		View.OnClickListener {

	/**
	 * Read in onCreate from the intent; true runs the check-and-install path, false the full
	 * uninstall.
	 */
	private boolean isInstall = true;

	public static final String ERR_MSG_BOOTSCRIPT_NOT_FOUND = "Your device model is supported, but the current ROM/Mod you're using is not supported.";
	public static final String ERR_MSG_DEVICE_NOT_SUPPORTED = "Sorry, your device's currently not supported.";
	public static final String ERR_MSG_MOUNT_SYSTEM = "Cannot remount system.";
	public static final String ERR_MSG_INSMOD = "Loading ext2 driver failed";
	public static final String ERR_MSG_MOUNT_EXT = "Mount ext2 failed";
	public static final String ERR_MSG_WRITE_EXT = "Can't write to ext2 partition";
	public static final String ERR_MSG_EXT_FULL = "Ext2 storage is full";
	/**
	 * The {num} placeholder is replaced with the duplicate count in install().
	 */
	public static final String INSTALL_OVERWRITE_MSG = "Found {num} apps are already existed.\nWhat do you want to do now?\n  *Overwrite mode:\nApps in internal memory will be force transferred to SD card & any app which already exists on SD card will be overwritten\n\n*Merge mode:\nJust apps in internal memory which doesn't exist on SD card will be transferred to SD card";

	/**
	 * Looked up by device model in onCreate; checkAndInstall turns a null result into the
	 * unsupported-device error.
	 */
	private DeviceInfo mInfo;

	private Button btnOk;
	private TextView txtDetails;

	private Thread installThread;
	/**
	 * Both the install check thread and the uninstall thread are given this name.
	 */
	private String installThreadName = "com.pelnevio.hainguyen273.app2card.installer";
	/**
	 * Shown in onClick before the worker thread starts, so it already exists when handler
	 * dismisses it on check failure, check success or uninstall completion.
	 */
	ProgressDialog prgDlg = null;

	/**
	 * Message codes dispatched by handler; obj carries the error text for msgCheckFailed and one
	 * script output line for msgInstalling.
	 */
	private static final int msgCheckFailed = 0;
	private static final int msgCheckDone = 1;
	private static final int msgUninstallDone = 2;
	private static final int msgInstalling = 3;
	private static final int msgInstallDone = 4;
	/**
	 * Created as a field while the activity is built, so it binds to that thread's looper and
	 * handleMessage runs there; this is how worker threads reach the views.
	 */
	Handler handler = new Handler() {
		// Reused by every case that builds a dialog; only the latest builder is kept.
		AlertDialog.Builder dlg;

		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case msgCheckFailed:
				String error = msg.obj.toString();
				dlg = new AlertDialog.Builder(InstallActivity.this);
				dlg.setTitle("Installation failed.");
				dlg.setMessage(error);
				dlg.setPositiveButton("Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								InstallActivity.this.finish();
							}
						});
				// Not cancelable, so the Exit button, which finishes the activity, is the only way
				// out.
				dlg.setCancelable(false);
				dlg.show();
				prgDlg.dismiss();
				break;
			case msgCheckDone:
				prgDlg.dismiss();
				// Checks passed; install() continues on this thread and may stop to ask about
				// duplicates.
				InstallActivity.this.install();
				break;
			case msgUninstallDone:
				dlg = new AlertDialog.Builder(InstallActivity.this);
				dlg.setTitle("Uninstall App2Card");
				dlg.setMessage("Uninstall completed successfully. You must reboot your device to to apply changes.");
				dlg.setPositiveButton("Reboot",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Utils.reboot(InstallActivity.this);
							}
						});
				dlg.setNegativeButton("Later", null);
				dlg.setCancelable(false);
				dlg.show();
				prgDlg.dismiss();
				break;
			case msgInstalling:
				String line = msg.obj.toString();
				String s = txtDetails.getText().toString();
				// Each line the install script prints is appended to the details text, one per
				// line.
				s = s + line + "\n";
				txtDetails.setText(s);
				break;
			case msgInstallDone:
				// Re-enables the button that onClick disabled when the check started.
				btnOk.setEnabled(true);

				dlg = new AlertDialog.Builder(InstallActivity.this);
				dlg.setTitle("Install App2Card");
				dlg.setMessage("Install completed successfully. You must reboot your device to apply changes.");
				dlg.setPositiveButton("Reboot",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Utils.reboot(InstallActivity.this);
							}
						});
				dlg.setNegativeButton("Later", null);
				dlg.setCancelable(false);
				dlg.show();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install);

		Intent intent = getIntent();
		// Defaults to true, so an intent without the extra installs.
		isInstall = intent.getBooleanExtra("install", true);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setText(isInstall ? R.string.install_app2card
				: R.string.uninstall_app2card);
		btnOk.setOnClickListener(this);

		txtDetails = (TextView) findViewById(R.id.txtDetails);

		mInfo = DBUtils.getDeviceInfo(this, Utils.getDeviceModel());
	}

	@Override
	public void onClick(View btn) {
		int id = btn.getId();
		switch (id) {
		case R.id.btnOk:
			if (isInstall) {
				// Stays disabled for the whole install; within this class only msgInstallDone
				// enables it again.
				btnOk.setEnabled(false);
				prgDlg = ProgressDialog
						.show(this,
								"Checking your device...",
								"Checking your device, please wait...",
								true, false);

				checkAndInstall();
			} else {
				prgDlg = ProgressDialog.show(this, "Uninstall App2Card",
						"Uninstalling, please wait...", true, false);
				uninstall();
			}
			break;
		}
	}

	/**
	 * Runs the checks in order: device entry, boot script, /system remount, folder and driver
	 * setup, ext2 mount or remount, write test, then free space. Each failure posts msgCheckFailed
	 * with its message and stops; only the last step posts msgCheckDone.
	 */
	private void checkAndInstall() {
		installThread = new Thread() {
			@Override
			public void run() {
				InstallActivity ctx = InstallActivity.this;

				// check device model
				if (mInfo == null) {
					handler.sendMessage(Message.obtain(handler, msgCheckFailed,
							ERR_MSG_DEVICE_NOT_SUPPORTED));
					return;
				}

				// check bootscript
				String bootScript = mInfo.getValidBootScript(ctx);
				// A null boot script means the model is known but no boot script suits the current
				// ROM.
				if (bootScript == null) {
					handler.sendMessage(Message.obtain(handler, msgCheckFailed,
							ERR_MSG_BOOTSCRIPT_NOT_FOUND));
					return;
				}

				// check that /system can be remounted
				Utils.installModules(false, ctx, "ext2.ko");

				Utils.copyBootScriptFromAssetToTmpDir(ctx, mInfo);

				// The echoMsg line appended to each command is what the contains("false") tests
				// read; the rest of the output is only logged.
				String mountcmd = Utils.getMountCommand();
				ScriptRunner runner = new ScriptRunner();
				runner.exec(mountcmd
						+ "\n"
						+ Utils.echoMsg("true", "false"));

				String output = runner.getOutput();
				Log.i("com.pelnevio.hainguyen273.app2card", "Mount result: " + output);
				if (output.contains("false")) {
					handler.sendMessage(Message.obtain(handler, msgCheckFailed,
							ERR_MSG_MOUNT_SYSTEM));
					return;
				}

				// create the app2card folders, copy the driver and load it
				ScriptRunner runner1 = new ScriptRunner();
				// The echoed message covers mkdir both creating and finding the folder, and the
				// batch carries on either way. The three subfolders are made world-writable, then
				// drivers is narrowed to 755 and the module to root-owned 644.
				runner1.exec("mkdir /system/app2card\n"
						+ Utils.echoMsg("Directory /system/app2card created successful", "Directory /system/app2card existed.")
						+ "chmod 755 /system/app2card\nfor i in drivers settings ext_drive; do\n mkdir /system/app2card/$i\nchmod 777 /system/app2card/$i\ndone\n"
						+ "chmod 755 /system/app2card/drivers\n"
						+ "cp -f /data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp/ext2.ko /system/app2card/drivers/ext2.ko"
						+ "\nchown 0:0 /system/app2card/drivers/ext2.ko\nchmod 644 /system/app2card/drivers/ext2.ko\n");
				// Waits for the whole batch so the driver file has been copied before insmod reads
				// it.
				runner1.waitForExecuting();
				Log.i("com.pelnevio.hainguyen273.app2card", "mkdir done.");

				ScriptRunner runner2 = new ScriptRunner();
				runner2.exec("insmod /system/app2card/drivers/ext2.ko\n"
						+ Utils.echoMsg("true", "false"));
				// Only logged; the ext2 mount below decides whether the check goes on.
				output = runner2.getOutput();
				Log.i("com.pelnevio.hainguyen273.app2card", "Insmod result: " + output);

				// check if can mount ext2 partition
				boolean canWriteExt2 = false;
				ScriptRunner runner3 = new ScriptRunner();
				// mInfo.extBlock is the device argument handed to mount for this model, mounted on
				// ext_drive.
				runner3.exec("mount -t ext2 " + mInfo.extBlock
						+ " /system/app2card/ext_drive\n"
						+ Utils.echoMsg("true", "false"));
				output = runner3.getOutput();
				Log.i("com.pelnevio.hainguyen273.app2card", "Mount ext2: " + output);
				// A plain mount fails, for instance, when the partition is already mounted there,
				// so a read-write remount is tried before giving up.
				if (output.contains("false")) {
					// try remount
					ScriptRunner runner4 = new ScriptRunner();
					runner4.exec("mount -t ext2 -o rw,remount " + mInfo.extBlock
							+ " /system/app2card/ext_drive\n"
							+ Utils.echoMsg("true", "false"));
					output = runner4.getOutput();
					Log.i("com.pelnevio.hainguyen273.app2card", "Remount ext2: " + output);
					if (output.contains("false")) {
						ScriptRunner runner5 = new ScriptRunner();
						// Rolls back the folders and driver with the nobootscript uninstall before
						// reporting.
						runner5.exec(uninstallScript(false));
						output = runner5.getOutput();
						Log.i("com.pelnevio.hainguyen273.app2card", "Uninstall: " + output);
						handler.sendMessage(Message.obtain(handler,
								msgCheckFailed, ERR_MSG_MOUNT_EXT));
						return;
					} else {
						// check if can write ext2
						ScriptRunner runner5 = new ScriptRunner();
						// Writing and then deleting an empty test file shows the mount is
						// writable, not just mounted.
						runner5.exec("echo > /system/app2card/ext_drive/test\n"
								+ Utils.echoMsg("true", "false"));
						output = runner5.getOutput();
						Log.i("com.pelnevio.hainguyen273.app2card", "Write test: " + output);
						if (output.contains("false")) {
							ScriptRunner runner6 = new ScriptRunner();
							runner6.exec(uninstallScript(false));
							output = runner6.getOutput();
							Log.i("com.pelnevio.hainguyen273.app2card", "Uninstall: " + output);
							handler.sendMessage(Message.obtain(handler,
									msgCheckFailed, ERR_MSG_WRITE_EXT));
							return;
						} else {
							ScriptRunner runner6 = new ScriptRunner();
							runner6.exec("rm /system/app2card/ext_drive/test");
							output = runner6.getOutput();
							canWriteExt2 = true;
							Log.i("com.pelnevio.hainguyen273.app2card", "Deleted test." + output);
						}
					}
				} else {
					// check if can write ext2
					ScriptRunner runner4 = new ScriptRunner();
					// Same write test as in the remount branch, with the same rollback on failure.
					runner4.exec("echo > /system/app2card/ext_drive/test\n"
							+ Utils.echoMsg("true", "false"));
					output = runner4.getOutput();
					Log.i("com.pelnevio.hainguyen273.app2card", "Write test: " + output);
					if (output.contains("false")) {
						ScriptRunner runner5 = new ScriptRunner();
						runner5.exec(uninstallScript(false));
						output = runner5.getOutput();
						Log.i("com.pelnevio.hainguyen273.app2card", "Uninstall: " + output);
						handler.sendMessage(Message.obtain(handler,
								msgCheckFailed, ERR_MSG_WRITE_EXT));
						return;
					} else {
						ScriptRunner runner5 = new ScriptRunner();
						runner5.exec("rm /system/app2card/ext_drive/test");
						output = runner5.getOutput();
						Log.i("com.pelnevio.hainguyen273.app2card", "Delete test: " + output);
						canWriteExt2 = true;
					}
				}

				// Every branch that leaves this false has already returned, so it is true whenever
				// this point is reached.
				if (canWriteExt2) {
					// The three /data folders are summed as the amount that has to fit on ext2.
					long appSize = Utils.getDirSize(new File("/data/app"));
					long pAppSize = Utils
							.getDirSize(new File("/data/app-private"));
					long sysSize = Utils.getDirSize(new File("/data/system"));
					long dataSize = appSize + pAppSize + sysSize;
					Log.i("com.pelnevio.hainguyen273.app2card", "/data size(B)" + dataSize);

					DeviceInfo info = DBUtils.getDeviceInfo(InstallActivity.this,
							Utils.getDeviceModel());
					long freeSize = MemoryStatus.getExtFreeSize(
							InstallActivity.this, info);

					// Equal sizes count as full. Example: 300 MB of apps, 40 MB private and 20 MB
					// system give 360 MB, so a drive with 360 MB free fails and one with 361 MB
					// passes.
					if (freeSize <= dataSize) {
						ScriptRunner runner4 = new ScriptRunner();
						runner4.exec(uninstallScript(false));
						output = runner4.getOutput();
						Log.i("com.pelnevio.hainguyen273.app2card", "Uninstall: " + output);
						handler.sendMessage(Message.obtain(handler,
								msgCheckFailed, ERR_MSG_EXT_FULL));
						return;
					} else {
						Log.i("com.pelnevio.hainguyen273.app2card", "Checking completed successfully");
						handler.sendMessage(Message.obtain(handler,
								msgCheckDone, ""));

						return;
					}
				}
			}
		};

		installThread.setName(installThreadName);
		installThread.start();
	}

	/**
	 * Runs on the UI thread from msgCheckDone and lists file names with ls -1 in both internal
	 * folders and their ext_drive counterparts. Example: /data/app holding a.apk and b.apk with
	 * only b.apk on ext_drive/app gives one duplicate, so the dialog reports 1 and offers
	 * overwrite, merge or cancel.
	 */
	private void install() {
		// check folders
		ScriptRunner runner = new ScriptRunner();
		runner.exec("ls -1 /data/app/");
		ArrayList<String> apps = runner.getOutputLines();

		runner = new ScriptRunner();
		runner.exec("ls -1 /data/app-private/");
		ArrayList<String> appPrivates = runner.getOutputLines();

		runner = new ScriptRunner();
		runner.exec("ls -1 /system/app2card/ext_drive/app/");
		ArrayList<String> appsSd = runner.getOutputLines();

		runner = new ScriptRunner();
		runner.exec("ls -1 /system/app2card/ext_drive/app-private/");
		ArrayList<String> appPrivatesSd = runner.getOutputLines();

		ArrayList<String> duplicates = new ArrayList<String>();
		// Names are compared only within the same folder pair, app against app and app-private
		// against app-private.
		for (String app : apps) {
			if (appsSd.contains(app))
				duplicates.add(app);
		}
		for (String app : appPrivates) {
			if (appPrivatesSd.contains(app))
				duplicates.add(app);
		}

		int duplicateCount = duplicates.size();
		if (duplicateCount > 0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Duplicated apps");
			dlg.setMessage(INSTALL_OVERWRITE_MSG.replace("{num}",
					String.valueOf(duplicateCount)));
			dlg.setPositiveButton("Overwrite",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							install(false);
						}
					});
			dlg.setNeutralButton("Merge",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							install(true);
						}
					});
			dlg.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel undoes the check's setup with the nobootscript uninstall and
							// waits for it before finishing.
							ScriptRunner sr = new ScriptRunner(
									uninstallScript(false));
							sr.exec();
							sr.waitForExecuting();

							finish();
						}
					});

			dlg.setCancelable(false);
			dlg.show();
		} else {
			// Nothing would be overwritten, so merge mode is used without asking.
			install(true);
		}

	}

	/**
	 * Hands the real install to ScriptRunnerActivity, which runs the script under su in merge or
	 * overwrite mode. Both listeners are registered with the base class before the activity starts
	 * and only forward to handler: each non-null line as msgInstalling and the full result as
	 * msgInstallDone.
	 */
	private void install(boolean merge) {
		setOnScriptOutputUpdateListener(new OnScriptOutputUpdateListener() {
			@Override
			public void OnScriptOutputUpdated(int senderId, String newLine) {
				if (newLine == null)
					return;

				handler.sendMessage(Message.obtain(handler, msgInstalling, newLine));
			}
		});
		setOnScriptCompleteListener(new OnScriptCompleteListener() {
			@Override
			public void OnScriptCompleted(int senderId, String fullResult) {
				handler.sendMessage(Message.obtain(handler, msgInstallDone, fullResult));
			}
		});

		Intent intent = new Intent(this, ScriptRunnerActivity.class);
		intent.putExtra("processName", "su");
		intent.putExtra("command", "sh /system/app2card/settings/app2card.sh install "
				+ (merge ? "merge" : "overwrite"));

		intent.putExtra("showLog", false);
		startActivity(intent);

	}

	Thread uninstallThread;

	/**
	 * Runs the full uninstall on a worker thread and posts msgUninstallDone after getOutput
	 * returns, which dismisses the progress dialog and offers a reboot.
	 */
	private void uninstall() {
		uninstallThread = new Thread() {
			@Override
			public void run() {
				ScriptRunner runner = new ScriptRunner();
				runner.exec(uninstallScript(true));
				String output = runner.getOutput();
				Log.i("com.pelnevio.hainguyen273.app2card", "Uninstall: " + output);
				handler.sendMessage(Message.obtain(handler, msgUninstallDone,
						""));
			}
		};

		uninstallThread.setName(installThreadName);
		uninstallThread.start();
	}

	/**
	 * true builds the full uninstall used by the uninstall button; false builds the nobootscript
	 * variant used to roll back failed checks and a cancelled install.
	 */
	private String uninstallScript(boolean remove) {
		return "/system/app2card/settings/app2card.sh uninstall "
				+ (remove ? "full" : "nobootscript");
	}
}
