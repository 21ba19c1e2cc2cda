/*
 * Reboots the phone with Utils.reboot and checks two things the boot script does. It mounts the
 * ext partition unless the disabled marker file exists. It applies a pending partition table from
 * Utils.PARTITION_DAT_PATH, and it does this on the first boot only.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
	static boolean extMounted() {
		// The mount list separates its fields with spaces, so padding the folder with spaces
		// matches it only as a whole mount point, not as part of a longer path.
		return Phone.sh("mount").contains(" " + Phone.E + " ");
	}

	@Test
	public void bootMountsExtOnlyWhenEnabled() {
		Phone phone = new Phone();
		StartTest.loaded(phone);
		Phone.installApp2Card();

		Utils.reboot(phone.app);
		assertTrue(extMounted());
		assertTrue(new File("/data/app/com.example.notes-1.apk").exists());

		Phone.sh("touch /system/app2card/settings/.app2card.disabled");
		Utils.reboot(phone.app);
		assertFalse(extMounted());
		assertTrue(new File(Phone.E).isDirectory());
	}

	@Test
	public void bootAppliesPendingPartitionsOnce() {
		Phone phone = new Phone();
		StartTest.loaded(phone);
		Phone.sh("printf 'fat32 0 800\\next2 800 1977\\n' > " + Utils.PARTITION_DAT_PATH);
		Utils.copyBootScriptFromAssetToTmpDir(phone.app, null);
		Phone.sh(Utils.APP2CARD_SH + " installbootscript run_once");

		Utils.reboot(phone.app);
		assertEquals("1 fat32 0 800\n2 ext2 800 1977", Phone.sh("cat /phone/card/table"));
		// The file written after the first reboot is still there after the second reboot, which
		// shows that the second boot did not repartition the card.
		Phone.sh("touch /sdcard/photo.jpg");
		Utils.reboot(phone.app);
		assertTrue(new File("/sdcard/photo.jpg").exists());
	}
}
