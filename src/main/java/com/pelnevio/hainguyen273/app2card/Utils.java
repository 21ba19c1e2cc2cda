/*
 * Static helpers that detect the device's state, stage files and run shell work for moving app
 * storage onto an ext partition. Asset files are first written into TEMP_FOLDER, and shell scripts
 * handed to ScriptRunner then remount /system with getMountCommand and copy them from there, so
 * staging must finish before those copy commands run. State is read from the output lines of the
 * mount and parted commands and from marker files under /system/app2card. A separate part scales
 * application icons, reusing one static Canvas, Rect and cached icon size across calls.
 */
package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * This class is used to make some util functions
 * 
 */
public class Utils {

	/*
	 * Some constant strings
	 */
	public static final String APP2CARD_SH = "/system/app2card/settings/app2card.sh";
	public static final String PARTITION_DAT_PATH = "/data/partition.dat";
	public static final String SYS_APP2CARD_FOLDER = "/system/app2card";
	/**
	 * The three subfolders below derive from SYS_APP2CARD_FOLDER, so changing it moves all of
	 * them.
	 */
	public static final String SYS_DRIVER_FOLDER = SYS_APP2CARD_FOLDER + "/drivers";
	public static final String SYS_SETTINGS_FOLDER = SYS_APP2CARD_FOLDER + "/settings";
	public static final String SYS_EXT_FOLDER = SYS_APP2CARD_FOLDER + "/ext_drive";

	/**
	 * Staging area: every asset copy and generated text file lands here, and later shell commands
	 * copy from this path.
	 */
	public static final String TEMP_FOLDER = "/data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp";

	public static final String BACKUP_FOLDER_INT = "/sdcard/app2card/backups/internal";
	public static final String BACKUP_FOLDER_EXT = "/sdcard/app2card/backups/ext";

	/**
	 * This function is to get the Model of the Android phone
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * If the su binary exists, i.e. the phone is rooted
	 */
	public static boolean hasRootPermission() {
		// Only checks whether an su binary exists in either location, not whether access is
		// granted; any exception while checking leaves the result false.
		boolean root = false;
		try {
			if ((new File("/system/bin/su")).exists()) {
				root = true;
			} else if ((new File("/system/xbin/su")).exists()) {
				root = true;
			} else {
				root = false;
			}
		} catch (Exception e) {
		}
		return root;
	}

	/**
	 * This function is used to get mount command to remount system folder for
	 * write permission
	 */
	public static String getMountCommand() {
		String cmd = "mount -t auto -o rw,remount  /system";

		// Picks the device from the line whose text contains "/system ", e.g.
		// "/dev/block/mtdblock3 /system yaffs2 rw" gives "mount -t auto -o rw,remount
		// /dev/block/mtdblock3 /system"; with no such line the device-less default above is kept.
		ArrayList<String> lines = ScriptRunner.execSingleCommand2("mount");
		if (lines != null && lines.size() > 0)
			for (String line : lines) {
				if (line.contains("/system ")) {
					int pos = line.indexOf(' ');
					if (pos < 0)
						pos = line.indexOf("\t");
					if (pos >= 0) {
						String device = line.substring(0, pos);
						cmd = "mount -t auto -o rw,remount " + device + " /system";
						break;
					}
				}
			}

		return cmd;
	}

	/**
	 * Check if app2card has been mounted
	 */
	public static boolean isApp2CardMounted() {
		ArrayList<String> lines = ScriptRunner.execSingleCommand2("mount");
		if (lines != null && lines.size() > 0) {
			for (String line : lines) {
				// The trailing space keeps a longer path such as ".../ext_drive2" from matching.
				if (line.contains(SYS_EXT_FOLDER + " "))
					return true;
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Check if app2card has been installed
	 */
	public static boolean isApp2CardInstalledOnThisDevice() {
		File f = new File(SYS_EXT_FOLDER);
		return f.exists();
	}

	/**
	 * This function is used to copy an asset file into the temp folder
	 * 
	 * @param context
	 * @param fileName
	 */
	public static boolean copyAssetFileToTmpDir(Context context, String fileName) {
		AssetManager assets = context.getAssets();

		try {
			InputStream in = assets.open(fileName); // the file in asset folder

			File folder = new File(TEMP_FOLDER);
			// mkdirs does nothing when the folder already exists, so repeated staging simply
			// overwrites the file.
			folder.mkdirs();

			// the file path to be copied into
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));

			byte[] buff = new byte[512];
			int len = 0;
			// read returns -1 at end of stream, which ends the copy; any exception makes the
			// method return false.
			while ((len = in.read(buff)) > 0) {
				out.write(buff, 0, len);
			}

			out.close();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static File createTextFileToTmpDir(String strToWrite, String fileName) {
		File f = null;
		try {
			File folder = new File(TEMP_FOLDER);

			folder.mkdirs();
			f = new File(folder, fileName);

			// FileWriter truncates an existing file; on any failure the method returns null
			// instead of a File.
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			out.write(strToWrite);
			out.close();
		} catch (Exception e) {
			f = null;
		}
		return f;
	}

	public static ArrayList<String> readTxtFile(File f) {
		ArrayList<String> lines = new ArrayList<String>();

		try {

			// A missing file raises FileNotFoundException, an IOException, so the caller gets an
			// empty list; a read error keeps the lines read so far.
			BufferedReader in = new BufferedReader(new FileReader(f));
			String str;
			try {
				while ((str = in.readLine()) != null) {
					lines.add(str);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	public static long getDirSize(File dir) {
		long size = 0;
		if (dir != null) {
			File[] childs = dir.listFiles();

			// listFiles returns null for a plain file or an unreadable folder, which counts as 0
			// bytes.
			if (childs == null)
				return size;
			for (File file : childs) {
				if (file.isDirectory()) {
					size += getDirSize(file);
				} else {
					size += file.length();
				}
			}
		}
		return size;
	}

	public static void copyBootScriptFromAssetToTmpDir(Context ctx, DeviceInfo info) {

		copyAssetFileToTmpDir(ctx, "bootscript.sh");

	}

	public static void copyVarFromAssetToTmpDir(Context ctx, DeviceInfo info) {
		// With null info nothing is staged. Otherwise var.sh is read line by line, and only the
		// first matching default assignment on each line is swapped for the device value, so the
		// order of these checks decides which branch handles a line.
		if (info != null) {
			copyAssetFileToTmpDir(ctx, "var.sh");
			String bootscript = info.getValidBootScript(ctx);
			ArrayList<String> lines = readTxtFile(new File(TEMP_FOLDER + "/" + "var.sh"));
			String var = "";
			for (String line : lines) {

				if (line.contains("script_path=/system/bin/mot_boot_mode")) {
					line = line.replace("script_path=/system/bin/mot_boot_mode", "script_path=" + bootscript);

				} else if (line.contains("mmcblk0_path=/dev/block/mmcblk0p2")) {
					line = line.replace("mmcblk0_path=/dev/block/mmcblk0p2", "mmcblk0_path=" + info.extBlock);
				} else if (line.contains("system_perm=775")) {
					line = line.replace("system_perm=775", "system_perm=" + info.sytemPermission);
				} else if (line.contains("other_perm=771")) {
					line = line.replace("other_perm=771", "other_perm=" + info.otherPermission);
				} else if (line.contains("para=")) {
					// replace changes every "para=" on the line, e.g. "para=" becomes "para="
					// followed by localOwner.
					line = line.replace("para=", "para=" + info.localOwner);
				} else if (line.contains("other_owner=1000.1000")) {
					line = line.replace("other_owner=1000.1000", "other_owner=" + info.otherOwner);
				} else if (line.contains("mount_system=\"mount -t auto -o rw,remount /dev/block/mtdblock6 /system\"")) {
					line = line.replace("mount_system=\"mount -t auto -o rw,remount /dev/block/mtdblock6 /system\"", "mount_system=\"" + Utils.getMountCommand() + "\"");
				} else if (line.contains("mmc_device=/dev/block/mmcblk0")) {
					line = line.replace("mmc_device=/dev/block/mmcblk0", "mmc_device=" + info.mmcDevice);
				}
				var += line + "\n";
			}
			File oldFile = new File(TEMP_FOLDER + "/" + "var.sh");
			// The old file is removed and the rebuilt text is written under the same name.
			oldFile.delete();
			Utils.createTextFileToTmpDir(var, "var.sh");

		}

	}

	public static String echoMsg(String successfulMsg, String errorMsg) {
		// Builds a shell fragment that tests the exit status of the command just before it and
		// echoes one message with a yymmddHHMMSS timestamp, e.g. "150102030405: parted run
		// failed".
		return "if [ $? -eq 0 ]; then \n" + "echo \"`date +%y%m%d%H%M%S`: " + successfulMsg + "\" \n" + "else \n" + "echo \"`date +%y%m%d%H%M%S`: " + errorMsg + "\" \n" + "fi \n";
	}

	public static String echoMsg(String mess) {
		return "echo \"`date +%y%m%d%H%M%S`: " + mess + "\" \n";
	}

	public static ArrayList<String> getExtPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		ScriptRunner run = new ScriptRunner("mount");
		run.exec();
		ArrayList<String> lines = run.getOutputLines();
		for (String line : lines) {
			// Fields are split on single spaces: the third is checked for "ext" and the second
			// kept, e.g. "/dev/block/mmcblk0p2 /system/app2card/ext_drive ext3 rw" adds
			// "/system/app2card/ext_drive".
			String[] cols = line.split(" ");
			if (cols[2].contains("ext")) {
				paths.add(cols[1]);
			}
		}
		return paths;

	}

	public static void installModules(boolean installation, Context ctx, String... modules) {
		for (String module : modules) {
			Utils.copyAssetFileToTmpDir(ctx, module);
			ScriptRunner run = new ScriptRunner();
			// Each module is copied into the drivers folder; insmod is appended only when
			// installation is true, and waiting per module runs them one after another.
			run.exec("mkdir /system/app2card\n" + "mkdir /system/app2card/drivers\n" + "cp " + Utils.TEMP_FOLDER + "/" + module + " /system/app2card/drivers/" + module + "\n"
					+ (installation ? "insmod /system/app2card/drivers/" + module : "") + "\n");
			run.waitForExecuting();
		}
	}

	public static void copyAssetsTo(Context context, String assestName, String destinationDir) {
		copyAssetFileToTmpDir(context, assestName);
		ScriptRunner run = new ScriptRunner();
		// destinationDir is the full target path, since chmod 755 is applied to it after cp -f
		// overwrites.
		run.exec(getMountCommand() + "\n" + "cp -f " + TEMP_FOLDER + "/" + assestName + " " + destinationDir + "\n" + "chmod 755 " + destinationDir + "\n");
		run.waitForExecuting();
	}
	public static void copyAssetsNotExistTo(Context context, String assestName, String destinationDir) {
		copyAssetFileToTmpDir(context, assestName);
		ScriptRunner run = new ScriptRunner();
		// The shell test copies only when nothing exists at the destination, so an existing file
		// is left as is.
		run.exec(getMountCommand() + "\n" + "if [ ! -e "+destinationDir+" ]; then\n"+"cp " + TEMP_FOLDER + "/" + assestName + " " + destinationDir + "\n" + "chmod 755 " + destinationDir + "\n"+"fi\n");
		run.waitForExecuting();
	}
	public static void copyAssetsTo(Context context, String assestName, String destinationDir, boolean fileCopied) {
		// Callers that already staged the asset pass true to skip restaging it.
		if (!fileCopied)
			copyAssetFileToTmpDir(context, assestName);	
		ScriptRunner run = new ScriptRunner();
		run.exec(getMountCommand() + "\n" + "cp -f " + TEMP_FOLDER + "/" + assestName + " " + destinationDir + "\n" + "chmod 755 " + destinationDir + "\n");
		run.waitForExecuting();
	}

	public static boolean isApp2CardEnabled() {

		// Enabled unless the marker file exists in the settings folder.
		File disabled = new File(SYS_SETTINGS_FOLDER + "/" + ".app2card.disabled");
		return !disabled.exists();
	}

	public static boolean hasExt() {
		ScriptRunner run = new ScriptRunner("parted -s /dev/block/mmcblk0 print");
		run.exec();
		ArrayList<String> lines = run.getOutputLines();
		int i = 0;
		for (String string : lines) {
			// The first six output lines are skipped; later lines are split on runs of whitespace,
			// where a leading space gives an empty first field, and the seventh field is tested
			// for "ext" regardless of case.
			if (i < 6) {
				i++;
				continue;
			}
			String cols[] = string.split("[\\s]+");
			if (cols.length >= 7)
				if (cols[6].toLowerCase().contains("ext")) {
					return true;
				}
		}
		return false;
	}

	public static double getSDCardSize(Context ctx) {
		ScriptRunner run = new ScriptRunner();
		// The appended echoMsg adds a status line, so output with at most one line means parted
		// gave nothing usable; it is logged and 0.0 returned.
		run.exec("parted -s /dev/block/mmcblk0 print\n" + echoMsg("parted run successfully", "parted run failed"));
		ArrayList<String> lines = run.getOutputLines();
		if (lines.size() <= 1) {
			String str = "";
			for (int i = 0; i < lines.size(); i++) {
				str = str + lines.get(i) + "\n";
			}
			Log.w("com.pelnevio.hainguyen273.app2card", str);
			return 0.0;
		}
		// Takes the third space-separated field of the second line, e.g. "Disk /dev/block/mmcblk0:
		// 1977MB" gives "1977mb", returned in megabytes.
		String size = lines.get(1).split(" ")[2].toLowerCase();
		Double ret = 0.0;
		// "mb", "kb" and "gb" are tested before bare "b" because each of them contains "b": "2gb"
		// gives 2048.0, "512kb" gives 0.5.
		if (size.contains("mb")) {
			ret = Double.parseDouble(size.replace("mb", ""));
		} else if (size.contains("kb")) {
			ret = Double.parseDouble(size.replace("kb", "")) / 1024;
		} else if (size.contains("gb")) {
			ret = Double.parseDouble(size.replace("gb", "")) * 1024;
		} else if (size.contains("b")) {
			ret = Double.parseDouble(size.replace("b", "")) / 1024 / 1024;
		}

		return ret;

	}

	public static void reboot(Context ctx) {
		// sync runs before reboot to flush pending writes.
		ScriptRunner run = new ScriptRunner("sync\n" + "reboot\n");
		run.exec();
		run.waitForExecuting();
	}

	public static ArrayList<String> readTextFile(String path) {
		ArrayList<String> result = new ArrayList<String>();
		try {

			BufferedReader in = new BufferedReader(new FileReader(new File(path)));
			String str;
			try {
				while ((str = in.readLine()) != null) {
					result.add(str);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isInteger(String val) {
		boolean ret = false;
		try {
			// Null, non-numeric or out-of-range text such as "3000000000" throws and yields false.
			Integer.parseInt(val);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	public static boolean isSystemApp(ApplicationInfo ai) {
		// Only preinstalled apps that have not been updated count as system apps.
		if (((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
			return true;
		}
		return false;
	}

	public static boolean isSystemApp(PackageManager pm, String pkgName) {
		boolean ret = false;
		try {
			// An unknown package name is treated as not a system app.
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			ApplicationInfo ai = pi.applicationInfo;
			ret = isSystemApp(ai);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * -1 marks the cached icon size as not yet loaded; createIconThumbnail fills both from
	 * app_icon_size on first use.
	 */
	private static int sIconWidth = -1;
	private static int sIconHeight = -1;

	private static final Rect sOldBounds = new Rect();
	private static Canvas sCanvas = new Canvas();

	/**
	 * Returns a Drawable representing the thumbnail of the specified Drawable.
	 * The size of the thumbnail is defined by the dimension
	 * android.R.dimen.app_icon_size.
	 * 
	 * This method is not thread-safe and should be invoked on the UI thread
	 * only.
	 * 
	 * @param icon
	 *            The icon to get a thumbnail of.
	 * @param res
	 *            The application's resources.
	 * 
	 * @return A thumbnail for the specified icon or the icon itself if the
	 *         thumbnail could not be created.
	 */
	static Drawable createIconThumbnail(Drawable icon, Resources res) {
		if (sIconWidth == -1) {
			sIconHeight = sIconWidth = (int) res.getDimension(android.R.dimen.app_icon_size);
		}

		int width = sIconWidth;
		int height = sIconHeight;

		// The icon is fitted into a box 8 pixels smaller than the cached size, leaving a margin;
		// if that box is not positive the icon is returned unchanged.
		width = width - 8;
		height = height - 8;

		// The intrinsic size is read before a PaintDrawable is resized, so the scaling decision
		// uses the icon's own size.
		int iconWidth = icon.getIntrinsicWidth();
		int iconHeight = icon.getIntrinsicHeight();

		if (icon instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) icon;
			painter.setIntrinsicWidth(width);
			painter.setIntrinsicHeight(height);
		}

		if (width > 0 && height > 0) {
			if (width < iconWidth || height < iconHeight) {
				// Keeps the aspect ratio: with app_icon_size 48 the box is 40x40, and a 64x32 icon
				// has ratio 2.0, so height becomes 20 and it is drawn at x 4, y 14 in a 48x48
				// bitmap.
				final float ratio = (float) iconWidth / iconHeight;

				if (iconWidth > iconHeight) {
					height = (int) (width / ratio);
				} else if (iconHeight > iconWidth) {
					width = (int) (height * ratio);
				}

				// Opaque icons use RGB_565 to save memory; others need ARGB_8888 to keep
				// transparency.
				final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
				final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, c);
				final Canvas canvas = sCanvas;
				canvas.setBitmap(thumb);
				// Copy the old bounds to restore them later
				// If we were to do oldBounds = icon.getBounds(),
				// the call to setBounds() that follows would
				// change the same instance and we would lose the
				// old bounds
				sOldBounds.set(icon.getBounds());
				final int x = (sIconWidth - width) / 2;
				final int y = (sIconHeight - height) / 2;
				icon.setBounds(x, y, x + width, y + height);
				icon.draw(canvas);
				// The caller's bounds are restored because drawing required changing them on the
				// icon itself.
				icon.setBounds(sOldBounds);
				icon = new FastBitmapDrawable(thumb);
			} else if (iconWidth < width && iconHeight < height) {
				final Bitmap.Config c = Bitmap.Config.ARGB_8888;
				final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, c);
				final Canvas canvas = sCanvas;
				canvas.setBitmap(thumb);
				sOldBounds.set(icon.getBounds());
				final int x = (sIconWidth - iconWidth) / 2;
				final int y = (sIconHeight - iconHeight) / 2;
				icon.setBounds(x, y, x + iconWidth, y + iconHeight);
				icon.draw(canvas);
				icon.setBounds(sOldBounds);
				icon = new FastBitmapDrawable(thumb);
			}
		}

		return icon;
	}
}
