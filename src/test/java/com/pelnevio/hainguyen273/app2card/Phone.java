package com.pelnevio.hainguyen273.app2card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What Android does for the app on the stand-in phone of stubs/: lays a fresh phone, gives the
 * app its model, storage and packages, and runs the main looper, starting each activity that the
 * app starts in turn, as the phone would. The tests and the start command share it.
 */
public class Phone {
	static final String MODEL = "StandIn";
	static final String E = Utils.SYS_EXT_FOLDER;
	static final long TIMEOUT = 60000;

	final Application app = RuntimeEnvironment.getApplication();
	/** The activities started here, oldest first; finished ones are destroyed and dropped. */
	final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	/** What the app started that is another app's. */
	final List<Intent> others = new ArrayList<>();
	/** The classes of the activities started here, in turn. */
	final List<Class<?>> launched = new ArrayList<>();

	Phone() {
		if (!System.getenv("PATH").startsWith(new File("stubs/bin").getAbsolutePath()))
			throw new IllegalStateException("stubs/bin must lead PATH, so that the phone's commands are the stand-in's");
		sh("stubs/lay-phone.sh");
		ShadowBuild.setModel(MODEL);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		for (File apk : new File("/data/app").listFiles())
			install(apk.getPath(), 0);
		install("/system/app/Settings.apk", ApplicationInfo.FLAG_SYSTEM);
		statFs();
	}

	/** A package for an .apk, named after its file: /data/app/com.example.notes-1.apk. */
	void install(String apk, int flags) {
		String name = new File(apk).getName();
		PackageInfo pi = new PackageInfo();
		pi.packageName = name.substring(0, name.lastIndexOf('-') > 0 ? name.lastIndexOf('-') : name.lastIndexOf('.'));
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = pi.packageName.substring(pi.packageName.lastIndexOf('.') + 1);
		pi.applicationInfo.sourceDir = apk;
		pi.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	/** StatFs for /data and the card's fat32 partition: sizes set by the phone, used space from their files. */
	void statFs() {
		register("/data", sh("cat /phone/data_size"), sh("du -sk /data | cut -f1"));
		register("/sdcard", sh("awk '$1 == 1 { print $4 - $3 }' /phone/card/table"), sh("du -skL /sdcard | cut -f1"));
	}

	private static void register(String path, String mb, String usedKb) {
		int blocks = (int) (Double.parseDouble(mb) * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		int free = blocks - (int) (Long.parseLong(usedKb) * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(path, blocks, free, free);
	}

	/** Runs a command on the phone, as root, and gives its output. */
	static String sh(String command) {
		try {
			Process p = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			p.waitFor();
			return out.trim();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(command, e);
		}
	}

	/** Installs App2Card the way its install does, through its own script; the app must have started once. */
	static void installApp2Card() {
		sh("mkdir -p " + E + " && mount -t ext2 /dev/block/mmcblk0p2 " + E + " && sh " + Utils.APP2CARD_SH + " install merge");
	}

	/** The launcher's start of the app. */
	MainActivity start() {
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		intent.setClass(app, cls);
		statFs();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		running.add(c);
		launched.add(cls);
		return c.get();
	}

	/** Runs the main looper, and starts what the app starts, until done holds, and once more after. */
	void until(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			pump();
			if (done.getAsBoolean()) {
				pump();
				return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName()))
				start(activityClass(next), next);
			else
				others.add(next);
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
			if (c.get().isFinishing()) {
				running.remove(c);
				c.pause().stop().destroy();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent it) {
		try {
			return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The running activity of that class, once there is one. */
	<T extends Activity> T activity(Class<T> cls) {
		until(cls.getSimpleName(), () -> find(cls) != null);
		return find(cls);
	}

	<T extends Activity> T find(Class<T> cls) {
		for (ActivityController<? extends Activity> c : running)
			if (cls.isInstance(c.get()) && !c.get().isFinishing())
				return cls.cast(c.get());
		return null;
	}

	/** Whether an activity of that class still runs. */
	boolean runs(Class<? extends Activity> cls) {
		return find(cls) != null;
	}

	/** The alert on screen with that title, once there is one; progress dialogs aside. A null title takes any. */
	AlertDialog dialog(String title) {
		until("dialog " + title, () -> shown(title) != null);
		return shown(title);
	}

	AlertDialog shown(String title) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& (title == null || title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))))
				return (AlertDialog) d;
		}
		return null;
	}

	/** Presses a button of an alert and lets the looper run. */
	void press(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
