/*
 * Drives three screens that are started by intent: the app manager, the backup picker and the icon
 * picker. The first two tests load the main screen, so that app2card.sh init has run, and then
 * install the app2card script before moving or restoring apks. Results are read from the file
 * system, from the intents kept in phone.others and from the app's broadcasts.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that other apps and scripts start by intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The notes app's apk, which InstallTest.onCard checks for a copy on the card.
	 */
	static final String NOTES = "/data/app/com.example.notes-1.apk";

	/**
	 * Finds a row by package name, so the tests do not depend on the list order. It throws an
	 * AssertionError naming the package when no row matches.
	 */
	static int row(ManageAppsActivity apps, String pkg) {
		for (int i = 0; i < apps.getListAdapter().getCount(); i++)
			if (((ManageAppsActivity.AppData) apps.getListAdapter().getItem(i)).packageName.equals(pkg))
				return i;
		throw new AssertionError(pkg);
	}

	@Test
	public void manageAppsMovesCheckedApps() {
		Phone phone = new Phone();
		StartTest.loaded(phone);
		Phone.installApp2Card();
		// Moves the notes apk to internal storage first, so the move to SD has something to do.
		Phone.sh("sh " + Utils.APP2CARD_SH + " moveapk int " + NOTES);
		ManageAppsActivity apps = phone.start(ManageAppsActivity.class, new Intent());
		assertEquals(4, apps.getListAdapter().getCount());

		// A click checks the row. The button then moves every checked app, and the wait lasts
		// until the apk is on the card and the progress dialog has closed.
		apps.getListView().performItemClick(null, row(apps, "com.example.notes"), 0);
		apps.findViewById(R.id.btnMoveToSd).performClick();
		phone.until("the move to SD", () -> InstallTest.onCard(NOTES) && !ShadowDialog.getLatestDialog().isShowing());
		apps.findViewById(R.id.btnMoveToInt).performClick();
		// A length of 409600 bytes after the move back shows the whole apk came back, not just a
		// link.
		phone.until("the move back", () -> !InstallTest.onCard(NOTES) && new File(NOTES).length() == 409600
				&& !ShadowDialog.getLatestDialog().isShowing());

		// The button flips between checking and unchecking everything, and its label follows. Two
		// presses leave nothing checked.
		Button checkAll = (Button) apps.findViewById(R.id.btnCheckAll);
		checkAll.performClick();
		assertEquals("Uncheck all", checkAll.getText().toString());
		checkAll.performClick();
		assertEquals("Check all", checkAll.getText().toString());
		// Only chess is checked now, so the uninstall sends a single ACTION_DELETE for its
		// package.
		apps.getListView().performItemClick(null, row(apps, "com.example.chess"), 0);
		apps.findViewById(R.id.btnUninstall).performClick();
		phone.until("the uninstall", () -> !phone.others.isEmpty());
		assertEquals(1, phone.others.size());
		assertEquals(Intent.ACTION_DELETE, phone.others.get(0).getAction());
		assertEquals("package:com.example.chess", phone.others.get(0).getDataString());
	}

	/**
	 * The type extra chooses the folder: 0 lists the ext backups and 1 the internal ones.
	 */
	static SelectBackupActivity backups(Phone phone, int type) {
		return phone.start(SelectBackupActivity.class, new Intent().putExtra("type", type));
	}

	@Test
	public void selectBackupRestoresTheNamedBackup() {
		Phone phone = new Phone();
		StartTest.loaded(phone);
		Phone.installApp2Card();
		// Tars the app folder into a backup whose name holds a space, then deletes the notes apk
		// from both of its places, so only the restore can bring it back.
		Phone.sh("cd " + Phone.E + " && mkdir -p " + Utils.BACKUP_FOLDER_EXT + " && tar -cf '" + Utils.BACKUP_FOLDER_EXT + "/my apps.tar' app"
				+ " && rm " + NOTES + " " + Phone.E + "/app/com.example.notes-1.apk");
		SelectBackupActivity ext = backups(phone, 0);
		assertEquals("my apps.tar", ext.getListAdapter().getItem(0));
		// Picking the backup restores it before the Apply change prompt appears, so the apk is
		// already back on the card.
		ext.getListView().performItemClick(null, 0, 0);
		AlertDialog prompt = phone.dialog("Apply change");
		assertTrue(InstallTest.onCard(NOTES));
		// the screen stays under its prompt until Later
		assertFalse(ext.isFinishing());
		// The negative button (Later) is what closes the picker.
		phone.press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ext.isFinishing());

		// an internal backup that is no tar
		Phone.sh("mkdir -p " + Utils.BACKUP_FOLDER_INT + " && echo x > " + Utils.BACKUP_FOLDER_INT + "/bad.tar");
		// The internal backup is not a tar. Picking it shows the error toast and closes the
		// screen.
		SelectBackupActivity internal = backups(phone, 1);
		internal.getListView().performItemClick(null, 0, 0);
		phone.until("the error", () -> internal.isFinishing());
		assertEquals("bad.tar: Backup bad.tar could not be read", ShadowToast.getTextOfLatestToast().trim());

		// a backup folder that can't be listed lists nothing
		Phone.sh("rm -r " + Utils.BACKUP_FOLDER_INT + " && touch " + Utils.BACKUP_FOLDER_INT);
		// With the folder replaced by a plain file, the list is empty instead of failing.
		assertEquals(0, backups(phone, 1).getListAdapter().getCount());
	}

	@Test
	public void selectIconBroadcastsThePickedImage() {
		Phone phone = new Phone();
		// The pics folder holds one image and one text file, and the picker shows only the image.
		Phone.sh("mkdir -p /sdcard/pics && cp src/main/res/drawable/icon.png /sdcard/pics/cat.png && touch /sdcard/pics/notes.txt");
		SelectIconFromSdActivity icons = phone.start(SelectIconFromSdActivity.class, new Intent());
		ListView list = (ListView) icons.findViewById(R.id.list);
		assertEquals("[Root],[Up],pics", ScriptControlsTest.names(list));

		// Position 2 is the first entry after the [Root] and [Up] rows. The first click opens
		// pics, and the second picks cat.png.
		list.performItemClick(null, 2, 2);
		assertEquals("[Root],[Up],cat.png", ScriptControlsTest.names(list));
		list.performItemClick(null, 2, 2);
		// The pick goes out as a broadcast that carries the path, and the picker then finishes.
		List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
		Intent picked = sent.get(sent.size() - 1);
		assertEquals("com.pelnevio.VisualShell.action.IMAGE_SELECTED", picked.getAction());
		assertEquals("/sdcard/pics/cat.png", picked.getStringExtra("imagePath"));
		assertTrue(icons.isFinishing());
	}
}
