/*
 * Checks three rules of the app under Robolectric: how MemoryStatus turns the text app2card.sh
 * prints into an ext size in bytes, how PartitionInfo keeps a typed or slid size within the space
 * left on the card, and how DBUtils maps a model name to a DeviceInfo. Each test builds its own
 * Phone. The ext test swaps app2card.sh for a script that only echoes a fixed answer, so the size
 * read depends on that text alone.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on: storage units, partition limits and the device lookup. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** The ext size that MemoryStatus reads when the script answers with that text. */
	static long extTotal(Phone phone, String answer) {
		// Writes a script that only prints the answer and makes it executable (755). The answer is
		// placed unquoted inside the printf text, so it must hold no quotes or spaces.
		Phone.sh("printf '#!/bin/sh\\necho " + answer + "\\n' > " + Utils.APP2CARD_SH + " && chmod 755 " + Utils.APP2CARD_SH);
		return MemoryStatus.getExtTotalSize(phone.app, null);
	}

	@Test
	public void extSizesAreReadInTheirUnits() {
		Phone phone = new Phone();
		// Creates the settings folder first, so the redirect in extTotal has a folder to write the
		// script into.
		Phone.sh("mkdir -p /system/app2card/settings");
		// Units scale by 1024: MB gives 477 * 1024², lowercase kb gives 1536 * 1024, and 1.5GB
		// gives 1.5 * 1024³ = 1610612736. Text with no size in it gives 0.
		assertEquals(477L * 1024 * 1024, extTotal(phone, "477MB"));
		assertEquals(1536L * 1024, extTotal(phone, "1536kb"));
		assertEquals(3L * 1024 * 1024 * 1024 / 2, extTotal(phone, "1.5GB"));
		assertEquals(0, extTotal(phone, "error"));
		// Once the card's table lists a single fat32 partition, the same 477MB answer gives 0, and
		// getCurrentPartitions reports that one row as its type and size.
		Phone.sh("echo '1 fat32 0 1977' > /phone/card/table");
		assertEquals(0, extTotal(phone, "477MB"));
		assertEquals(1, MemoryStatus.getCurrentPartitions().size());
		assertArrayEquals(new String[] {"fat32", "1977"}, MemoryStatus.getCurrentPartitions().get(0));
	}

	@Test
	public void partitionSizesStayWithinWhatIsLeft() {
		Phone phone = new Phone();
		// Partition 2 on a 1000 MB card with 400 MB still free.
		PartitionInfo part = new PartitionInfo(phone.app);
		part.setPosition(2);
		part.setSdCardTotalSize(1000);
		part.setAvailableSize(400);
		EditText mb = (EditText) part.findViewById(R.id.txtMB);

		mb.setText("250");
		assertEquals(250, part.partitionSize, 0);
		// The slider is a percent of the whole card: 250 / 1000 * 100 = 25.
		assertEquals(25, ((SeekBar) part.findViewById(R.id.slider)).getProgress());
		// 500 is more than the 400 left, so the size is cut to 400 and a toast says the card is
		// full.
		mb.setText("500");
		assertEquals(400, part.partitionSize, 0);
		assertEquals("Your SD card is full.", ShadowToast.getTextOfLatestToast());
		// Text that is not a number sets the size to 0 and shows its own toast.
		mb.setText("many");
		assertEquals(0, part.partitionSize, 0);
		assertEquals("Partition size must be number", ShadowToast.getTextOfLatestToast());
		((SeekBar) part.findViewById(R.id.slider)).setProgress(90);
		// Slider 90 means 900 MB of 1000, which is again cut to the 400 left.
		assertEquals(400, part.partitionSize, 0);
		assertEquals("PART#2: Set: 400, Max: 400MB", ((TextView) part.findViewById(R.id.txtStatus)).getText().toString());
		// The second partition offers three types, while the first offers only fat32.
		assertEquals(3, ((Spinner) part.findViewById(R.id.spinner)).getCount());

		PartitionInfo first = new PartitionInfo(phone.app);
		first.setPosition(1);
		assertEquals(1, ((Spinner) first.findViewById(R.id.spinner)).getCount());
		assertEquals("fat32", first.getSelectedType());
	}

	@Test
	public void devicesAreLookedUpByModel() {
		Phone phone = new Phone();
		DeviceInfo info = DBUtils.getDeviceInfo(phone.app, "StandIn");
		assertArrayEquals(new String[] {"/system/etc/install-recovery.sh", "/system/bin/mot_boot_mode"}, info.bootScripts);
		assertEquals("/dev/block/mmcblk0p2", info.extBlock);
		assertEquals(775, info.sytemPermission);
		// Of the two listed scripts, the first one, install-recovery.sh, is returned.
		assertEquals("/system/etc/install-recovery.sh", info.getValidBootScript(phone.app));
		// Milestone maps to the same ext block. A model with no entry gives null.
		assertEquals("/dev/block/mmcblk0p2", DBUtils.getDeviceInfo(phone.app, "Milestone").extBlock);
		assertNull(DBUtils.getDeviceInfo(phone.app, "Unknown One"));
	}
}
