/*
 * Covers two partition screens. PartitionActivity2, opened from the main screen, keeps part 1 and
 * part 2 within the card's total. On save its Partition alert either repartitions at once or
 * writes partition.dat and installs the boot script that applies it later. The older
 * PartitionActivity is started directly and checked for how its sliders, typed sizes and save
 * write partition.dat in the settings folder.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PartitionTest {
	/**
	 * The line the boot script's install appends to install-recovery.sh; while it is there, the
	 * table is applied on the next boot.
	 */
	static final String HOOK = "sh /system/app2card/settings/bootscript.sh";

	/** The partition screen from the main screen's button, with the card's partitions loaded. */
	static PartitionActivity2 screen(Phone phone) {
		StartTest.loaded(phone).findViewById(R.id.btnPartitioning).performClick();
		PartitionActivity2 p = phone.activity(PartitionActivity2.class);
		// pi2's size is zero until the card's table has been read, so the wait ends only once the
		// screen shows real figures.
		phone.until("the partitions", () -> p.pi2.partitionSize > 0);
		return p;
	}

	static void type(PartitionInfo pi, String mb) {
		((EditText) pi.findViewById(R.id.txtMB)).setText(mb);
	}

	@Test
	public void saveAndRebootRepartitionsTheCard() {
		Phone phone = new Phone();
		PartitionActivity2 p = screen(phone);
		assertEquals("SD card total size: 1,977MB", StartTest.text(p, R.id.txtTotalSD));
		// The loaded table is 1 fat32 0 1500 and 2 ext2 1500 1977, which gives parts of 1500 MB
		// and 477 MB.
		assertEquals(1500, p.pi1.partitionSize, 0);
		assertEquals(477, p.pi2.partitionSize, 0);

		// part 2 gets at most what part 1 leaves
		type(p.pi1, "1000");
		type(p.pi2, "1200");
		// 1977 minus 1000 leaves 977, so the typed 1200 is cut down to 977 and a toast says the
		// card is full.
		assertEquals(977, p.pi2.partitionSize, 0);
		assertEquals("Your SD card is full.", ShadowToast.getTextOfLatestToast());
		((SeekBar) p.pi3.findViewById(R.id.slider)).setProgress(10);
		// With parts 1 and 2 filling the card, part 3's slider cannot give it any space.
		assertEquals(0, p.pi3.partitionSize, 0);
		p.findViewById(R.id.btnSave).performClick();
		phone.press(phone.dialog("Partition"), DialogInterface.BUTTON_POSITIVE);

		// Positive repartitions straight away: the card's table takes the new sizes, written as
		// floats, and the pending file is removed.
		assertEquals("1 fat32 0 1000.0\n2 ext2 1000.0 1977.0", Phone.sh("cat /phone/card/table"));
		assertFalse(new File(Utils.PARTITION_DAT_PATH).exists());
		// run once: the hook has left the boot script
		assertFalse(Phone.sh("cat /system/etc/install-recovery.sh").contains(HOOK));
	}

	@Test
	public void laterOnlyInstallsTheBootScript() {
		Phone phone = new Phone();
		PartitionActivity2 p = screen(phone);
		p.findViewById(R.id.btnSave).performClick();
		phone.press(phone.dialog("Partition"), DialogInterface.BUTTON_NEUTRAL);

		// Neutral saves the sizes to partition.dat and only adds the hook, so the card's table
		// below is unchanged.
		phone.until("the hook", () -> Phone.sh("cat /system/etc/install-recovery.sh").endsWith("\n" + HOOK));
		assertTrue(new File("/system/app2card/settings/bootscript.sh").exists());
		// partition.dat lies in the app's data folder, beside the databases folder that holds
		// app2card.db.
		String dat = p.getDatabasePath("app2card.db").getParentFile().getParent() + "/partition.dat";
		assertEquals("fat32 0 1500.0\next2 1500.0 1977.0", Phone.sh("cat " + dat));
		// the table that root applies at boot is no one else's to change
		assertEquals("644", Phone.sh("stat -c %a " + dat));
		assertEquals("1 fat32 0 1500\n2 ext2 1500 1977", Phone.sh("cat /phone/card/table"));
	}

	@Test
	public void partOneBlankOrSmallIsRefused() {
		Phone phone = new Phone();
		PartitionActivity2 p = screen(phone);
		// A blank part 1 and one under 35 MB are both refused with a toast, and no Partition alert
		// opens.
		type(p.pi1, "");
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("Part#1 can not be blank.", ShadowToast.getTextOfLatestToast());
		type(p.pi1, "20");
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("Part#1 size must greater or equals to 35.0", ShadowToast.getTextOfLatestToast());
		assertEquals(null, phone.shown("Partition"));
	}

	static void key(EditText field, String text) {
		field.setText(text);
		// A key-up follows the new text; the toast check after key on etPart2 shows the screen
		// validates the field when it receives this event.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
	}

	/** Types the digits on a keyboard, each key down and up. */
	static void type(EditText field, String digits) {
		for (char d : digits.toCharArray()) {
			// KEYCODE_0 plus the digit's offset from '0' gives that digit's key code, since
			// KEYCODE_0 to KEYCODE_9 are consecutive.
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + d - '0'));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + d - '0'));
		}
	}

	@Test
	public void oldPartitionScreenSavesInSettings() {
		Phone phone = new Phone();
		StartTest.loaded(phone);
		PartitionActivity p = phone.start(PartitionActivity.class, new Intent());
		// Before anything is set, part 2 is 0 MB of the card's 1977.0 MB.
		assertEquals("Partition 2: 0MB = 0% of total 1977.0MB", StartTest.text(p, R.id.txtPar2));

		((SeekBar) p.findViewById(R.id.sliderPart1)).setProgress(50);
		// Progress 50 puts half of the 1977 MB into part 1, which is 988.5.
		assertEquals("988.5", StartTest.text(p, R.id.etPart1));
		key((EditText) p.findViewById(R.id.etPart2), "1000");
		// 1000 is more than the 988.5 MB that part 1 leaves, so it is refused. Typing 900 key by
		// key fits, and 900 of 1977 is shown as 45%, the fraction being truncated.
		assertEquals("Partition size must be less than total amount avaiable", ShadowToast.getTextOfLatestToast());
		type((EditText) p.findViewById(R.id.etPart2), "900");
		assertEquals("900", StartTest.text(p, R.id.etPart2));
		assertEquals("Partition 2: 900.0MB = 45% of total 1977.0MB", StartTest.text(p, R.id.txtPar2));
		// a size typed in field 1 and then replaced by the slider's
		key((EditText) p.findViewById(R.id.etPart1), "500");
		((SeekBar) p.findViewById(R.id.sliderPart1)).setProgress(50);
		p.findViewById(R.id.btnSave).performClick();

		File dat = new File("/system/app2card/settings/partition.dat");
		// Both partitions are written as fat32. Part 1 ends where the slider set it, so the 500
		// typed before was overridden, and part 2 runs 900 MB from 988.5 to 1888.5.
		assertEquals("fat32 0 988.5\nfat32 988.5 1888.5", Phone.sh("cat " + dat));
		// Negative on the Partition alert deletes the pending file.
		phone.press(phone.dialog("Partition"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dat.exists());

		((EditText) p.findViewById(R.id.etPart3)).setText(".");
		p.findViewById(R.id.btnSave).performClick();
		// A lone dot cannot be read as a size, so save shows an error toast and no file is
		// written.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertFalse(dat.exists());
	}
}
