/*
 * Drives the install and uninstall flows from the main screen through the Phone harness, answering
 * each alert by its title and then checking the phone's files, mounts and boot hook. A copy of
 * notes placed on the card's ext2 partition beforehand forces the duplicate-apps alert. That
 * alert's positive, neutral and negative buttons lead to overwrite, merge and cancel, and each has
 * its own test.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	static final String NOTES = "/data/app/com.example.notes-1.apk";

	/** Whether the app's file is a link to its copy on the card. */
	static boolean onCard(String app) {
		// A moved app is a symlink to the same name under the ext folder's app directory;
		// substring(5) drops the leading /data, so the target reads E/app/name.
		return Phone.sh("readlink " + app).equals(Phone.E + app.substring(5));
	}

	/** The card's ext2 partition already holds another copy of notes. */
	static void cardHoldsNotes() {
		// /phone/card/p2 holds partition 2's files, as the merge test shows by reading this copy
		// back through the ext mount.
		Phone.sh("mkdir -p /phone/card/p2/app && echo old > /phone/card/p2/app/com.example.notes-1.apk");
	}

	/** Main screen, Install, then its button: the checks run. */
	static InstallActivity checked(Phone phone) {
		MainActivity main = StartTest.loaded(phone);
		main.findViewById(R.id.btnInstall).performClick();
		InstallActivity install = phone.activity(InstallActivity.class);
		install.findViewById(R.id.btnOk).performClick();
		return install;
	}

	@Test
	public void installMovesAppsToTheCard() {
		Phone phone = new Phone();
		cardHoldsNotes();
		InstallActivity install = checked(phone);

		AlertDialog dup = phone.dialog("Duplicated apps");
		assertTrue(Shadows.shadowOf(dup).getMessage().toString().startsWith("Found 1 apps are already existed."));
		// Positive lets the phone's copy replace the card's, so the notes apk measured below is
		// the full 409600-byte one and not the card's old copy.
		phone.press(dup, DialogInterface.BUTTON_POSITIVE);
		phone.press(phone.dialog("Install App2Card"), DialogInterface.BUTTON_NEGATIVE);
		MainMenuTest.scriptEnds(phone);

		for (String app : new File("/data/app").list())
			assertTrue(app, onCard("/data/app/" + app));
		// File.length follows the link, so this checks the moved file's content arrived whole on
		// the card.
		assertEquals(409600, new File(NOTES).length());
		assertTrue(Phone.sh("mount").contains("/dev/block/mmcblk0p2 " + Phone.E + " ext2"));
		// The boot hook is appended as the last line of install-recovery.sh; the uninstall test
		// checks that it is gone again.
		assertTrue(Phone.sh("cat /system/etc/install-recovery.sh").endsWith("\nsh /system/app2card/settings/bootscript.sh"));
		String details = ((TextView) install.findViewById(R.id.txtDetails)).getText().toString();
		// The details view logs one line for each moved app and ends with the count.
		assertTrue(details, details.contains("Moved com.example.notes-1.apk to SD card\n") && details.endsWith("3 apps moved to SD card\n"));
		assertTrue(install.findViewById(R.id.btnOk).isEnabled());
	}

	@Test
	public void mergeKeepsTheCardsCopy() {
		Phone phone = new Phone();
		cardHoldsNotes();
		checked(phone);

		// Neutral merges: the card's copy is kept, so notes stays a plain file on the phone while
		// the other apps still move.
		phone.press(phone.dialog("Duplicated apps"), DialogInterface.BUTTON_NEUTRAL);
		phone.dialog("Install App2Card");
		MainMenuTest.scriptEnds(phone);
		assertFalse(onCard(NOTES));
		assertEquals("old", Phone.sh("cat " + Phone.E + "/app/com.example.notes-1.apk"));
		assertTrue(onCard("/data/app/com.example.chess-1.apk"));
	}

	@Test
	public void cancelUndoesTheChecks() {
		Phone phone = new Phone();
		cardHoldsNotes();
		InstallActivity install = checked(phone);

		phone.press(phone.dialog("Duplicated apps"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(install.isFinishing());
		// Cancelling removes the ext folder the checks had set up, and moves nothing.
		assertFalse(new File(Phone.E).exists());
		assertFalse(onCard(NOTES));
	}

	@Test
	public void noExtPartitionOffersPartition() {
		Phone phone = new Phone();
		// A single fat32 partition covering the whole card leaves no ext partition, so Install
		// offers partitioning and InstallActivity never starts.
		Phone.sh("echo '1 fat32 0 1977' > /phone/card/table");
		MainActivity main = StartTest.loaded(phone);

		main.findViewById(R.id.btnInstall).performClick();
		phone.press(phone.dialog("No Ext partition."), DialogInterface.BUTTON_POSITIVE);
		PartitionActivity2 partition = phone.activity(PartitionActivity2.class);
		// The partition screen's loading dialog closes once the card's table has been read.
		phone.until("the partitions", () -> !partition.pDlg.isShowing());
		assertFalse(phone.runs(InstallActivity.class));
	}

	@Test
	public void failedCheckIsUndone() {
		Phone phone = new Phone();
		// partition 2 is no ext2 partition, so it does not mount
		Phone.sh("printf '1 fat32 0 1000\\n2 fat32 1000 1500\\n3 ext2 1500 1977\\n' > /phone/card/table");
		checked(phone);

		AlertDialog failed = phone.dialog("Installation failed.");
		// The message shown is InstallActivity's own constant, and the failed check removes the
		// ext folder again.
		assertEquals(InstallActivity.ERR_MSG_MOUNT_EXT, Shadows.shadowOf(failed).getMessage());
		assertFalse(new File(Phone.E).exists());
	}

	@Test
	public void uninstallBringsAppsBack() {
		Phone phone = new Phone();
		MainActivity main = MainMenuTest.installed(phone);

		main.findViewById(R.id.btnUninstall).performClick();
		phone.activity(InstallActivity.class).findViewById(R.id.btnOk).performClick();
		phone.press(phone.dialog("Uninstall App2Card"), DialogInterface.BUTTON_NEGATIVE);

		assertFalse(onCard(NOTES));
		assertEquals(409600, new File(NOTES).length());
		assertFalse(new File(Phone.E).exists());
		// Uninstall copies the apps back to the phone at full size and removes both the ext folder
		// and the boot hook.
		assertFalse(Phone.sh("cat /system/etc/install-recovery.sh").contains("bootscript.sh"));
	}

	@Test
	public void enableBoxTurnsApp2CardOffAndOn() {
		Phone phone = new Phone();
		MainActivity main = MainMenuTest.installed(phone);
		CheckBox enable = (CheckBox) main.findViewById(R.id.chkEnable);
		assertTrue(enable.isEnabled() && enable.isChecked());
		File marker = new File("/system/app2card/settings/.app2card.disabled");

		// Unchecking writes the disabled marker that the boot script reads; the script it runs
		// also leaves exactly one backup in BACKUP_FOLDER_EXT.
		enable.performClick();
		phone.until("the marker", marker::exists);
		phone.until("the script's end", () -> !phone.runs(ScriptRunnerActivity.class));
		assertEquals(1, new File(Utils.BACKUP_FOLDER_EXT).list().length);

		// Checking the box again deletes the marker, and the test then waits for that script to
		// end.
		enable.performClick();
		phone.until("the marker gone", () -> !marker.exists());
		MainMenuTest.scriptEnds(phone);
	}
}
