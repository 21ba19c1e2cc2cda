/*
 * Prepares the device on a background thread: it looks up the device model in the database, and
 * when the model or its boot script is unknown it copies busybox and toolbox and reports why
 * through the handler. For a known device it compares the bundled build.info with the installed
 * one. It reinstalls tools, kernel modules, libraries, folders and scripts under /system when the
 * versions differ or any of seven required files is missing. It then signals success and launches
 * ScriptRunnerActivity to run the init command as su.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class AppInitializer extends Thread {
	public static String MSG_DEVICE_NOT_SUPPORTED = "Your device is not supported at current version.";
	public static String MSG_NOT_FOUND_BOOTSCRIPT = "Bootscript is a Shell program which runs at the boot time to setup confirgurations of operation system. App2CArd must be installed into it as a part of system to be able perform full functions.";

	/**
	 * Receives the outcome: post(message) carries a failure text, post() with no argument means
	 * setup finished.
	 */
	AppInitializerHandler _handler;
	Context _context;

	public AppInitializer(Context context, AppInitializerHandler handler) {
		_handler = handler;
		_context = context;
	}

	@Override
	public void run() {
		// Copied on every run, before the device lookup and whatever its result.
		Utils.copyAssetFileToTmpDir(_context, "getinfo.sh");
		DeviceInfo info = DBUtils.getDeviceInfo(_context,
				Utils.getDeviceModel());
		if (info == null) {
			// device is not supported, only run some basic programs
			Utils.copyAssetsNotExistTo(_context, "busybox",
					"/system/bin/busybox");
			Utils.copyAssetsNotExistTo(_context, "toolbox",
					"/system/bin/toolbox");
			_handler.post(MSG_DEVICE_NOT_SUPPORTED);
		} else {
			String bootScript = info.getValidBootScript(_context);
			// A null or empty boot script path both count as missing, giving the same basic tools
			// and a message as an unsupported device.
			if (bootScript == null || bootScript.length() == 0) {
				Utils.copyAssetsNotExistTo(_context, "busybox",
						"/system/bin/busybox");
				Utils.copyAssetsNotExistTo(_context, "toolbox",
						"/system/bin/toolbox");
				_handler.post(MSG_NOT_FOUND_BOOTSCRIPT);
			} else {
				boolean isDifferenceVer = false;
				// Compares the first line of the installed build.info with the first line of the
				// bundled copy; a different line, or no installed file, counts as a new version
				// and installs the bundled build.info.
				if (new File("/system/app2card/settings/build.info").exists()) {
					String installedVer = Utils.readTextFile(
							"/system/app2card/settings/build.info").get(0);
					Utils.copyAssetFileToTmpDir(_context, "build.info");
					String newVer = Utils.readTextFile(
							"/data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp/build.info")
							.get(0);

					if (newVer.equals(installedVer)) {
						isDifferenceVer = false;
					} else {
						// new version comes
						isDifferenceVer = true;
						Utils.copyAssetsTo(_context, "build.info",
								"/system/app2card/settings/build.info");
					}
				} else {
					// build.info is not exist
					isDifferenceVer = true;
					Utils.copyAssetsTo(_context, "build.info",
							"/system/app2card/settings/build.info");
				}
				// init device
				boolean ok1 = new File("/system/app2card/drivers/ext2.ko")
						.exists(), ok2 = new File(
						Utils.APP2CARD_SH).exists(), ok3 = new File(
						"/system/app2card/settings/partition.sh").exists(), ok4 = new File(
						"/system/bin/busybox").exists(), ok5 = new File(
						"/system/bin/toolbox").exists(), ok6 = new File(
						"/system/app2card/settings/bootscript.sh").exists(), ok7 = new File(
						"/system/app2card/settings/var.sh").exists();
				// The install block is skipped only when the versions match and all seven files
				// exist; a new version or any missing file reruns all of it.
				if (!isDifferenceVer && ok1 && ok2 && ok3 && ok4 && ok5 && ok6
						&& ok7) {
					// system is already installed
				} else {
					Utils.copyAssetsNotExistTo(_context, "busybox",
							"/system/bin/busybox");
					Utils.copyAssetsNotExistTo(_context, "toolbox",
							"/system/bin/toolbox");
					Utils.copyAssetsNotExistTo(_context, "e2fsck",
							"/system/bin/e2fsck");
					Utils.copyAssetsTo(_context, "parted", "/system/bin/parted");
					Utils.installModules(true, _context, "ext2.ko");
					Utils.installModules(true, _context, "ext4.ko");
					Utils.installModules(true, _context, "crc16.ko");
					Utils.installModules(true, _context, "jbd2.ko");
					Utils.copyAssetsNotExistTo(_context,
							"libext2_blkid.so", "/system/lib/libext2_blkid.so");
					Utils.copyAssetsNotExistTo(_context,
							"libext2_com_err.so",
							"/system/lib/libext2_com_err.so");
					Utils.copyAssetsNotExistTo(_context,
							"libext2_e2p.so", "/system/lib/libext2_e2p.so");
					Utils.copyAssetsNotExistTo(_context,
							"libext2_profile.so",
							"/system/lib/libext2_profile.so");
					Utils.copyAssetsNotExistTo(_context,
							"libext2_uuid.so", "/system/lib/libext2_uuid.so");
					Utils.copyAssetsNotExistTo(_context, "libext2fs.so",
							"/system/lib/libext2fs.so");
					// create folders
					ScriptRunner sudo = new ScriptRunner();
					sudo.exec(Utils.getMountCommand()
							+ "\n"
							+ "mkdir /system/app2card/settings \n");
					sudo.waitForExecuting();
					ScriptRunner init = new ScriptRunner(
							"mkdir /system/internal\n"
									+ "chmod 777 /system/internal\n");
					init.exec();
					init.waitForExecuting();
					ScriptRunner init2 = new ScriptRunner(
							"mkdir /system/ext\n" + "chmod 777 /system/ext\n");
					init2.exec();
					init2.waitForExecuting();

					// Each of var.sh and bootscript.sh gets a step driven by the device info just
					// before it is copied into settings.
					Utils.copyVarFromAssetToTmpDir(_context, info);
					Utils.copyAssetsTo(_context, "var.sh",
							"/system/app2card/settings/var.sh", true);
					Utils.copyBootScriptFromAssetToTmpDir(_context, info);
					Utils.copyAssetsTo(_context, "bootscript.sh",
							"/system/app2card/settings/bootscript.sh");
					Utils.copyAssetsTo(_context, "partition.sh",
							"/system/app2card/settings/partition.sh");
					Utils.copyAssetsTo(_context, "app2card.sh",
							Utils.APP2CARD_SH);
				}
				// Success: post() clears any earlier message, then the init command runs as su in
				// ScriptRunnerActivity with its log hidden.
				_handler.post();
				Intent initIntent = new Intent(_context, ScriptRunnerActivity.class);
				initIntent.putExtra("processName", "su");
				initIntent.putExtra("command",
						"/system/app2card/settings/app2card.sh init");
				initIntent.putExtra("showLog", false);
				_context.startActivity(initIntent);
			}
		}
	}
}
