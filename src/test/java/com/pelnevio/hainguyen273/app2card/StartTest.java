/*
 * Starts MainActivity on a fresh Phone and checks the first launch's outcomes. With root and a
 * known model, the main screen shows memory figures and app counts once app2card.sh init has run.
 * An unknown model or a missing boot script offers to mail the device info. With no su, only an
 * exit is offered. loaded is also used by ScreensTest to get a phone with init done.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the app and waits for its figures to load and for app2card.sh init to end. */
	static MainActivity loaded(Phone phone) {
		// Counts the runner launches made so far, so the wait needs a new run, not one left over
		// from an earlier start in the same test.
		int runs = java.util.Collections.frequency(phone.launched, ScriptRunnerActivity.class);
		MainActivity main = phone.start();
		// Ready means the counts are shown, a new runner was launched and no runner is still
		// running.
		phone.until("main screen", () -> text(main, R.id.txtAppCount).length() > 0
				&& java.util.Collections.frequency(phone.launched, ScriptRunnerActivity.class) > runs && !phone.runs(ScriptRunnerActivity.class));
		return main;
	}

	@Test
	public void startShowsFiguresAndAppCounts() {
		Phone phone = new Phone();
		MainActivity main = loaded(phone);

		// The init puts app2card.sh in the settings folder.
		assertTrue(new File("/system/app2card/settings/app2card.sh").exists());
		// The free figures vary, so only the prefixes are checked.
		assertTrue(text(main, R.id.txtInternal), text(main, R.id.txtInternal).startsWith("Internal (MB): 512, Free: "));
		assertTrue(text(main, R.id.txtFat32), text(main, R.id.txtFat32).startsWith("Fat (MB): 1500, Free: "));
		// Ext is 477 MB with nothing free or used, and the ext bar's max is 477.
		assertEquals("Ext (MB): 477, Free: 0, Used: 0 (0%)", text(main, R.id.txtExt));
		assertEquals(477, ((ProgressBar) main.findViewById(R.id.prgExt)).getMax());
		assertEquals(1500, ((ProgressBar) main.findViewById(R.id.prgFat32)).getMax());
		// Four user apps and one system app make a total of 5.
		assertEquals("User: 4, System: 1, Total: 5", text(main, R.id.txtAppCount));
		CheckBox enable = (CheckBox) main.findViewById(R.id.chkEnable);
		// The box is checked but cannot be changed, and Uninstall is disabled.
		assertTrue(enable.isChecked());
		assertFalse(enable.isEnabled());
		assertFalse(((Button) main.findViewById(R.id.btnUninstall)).isEnabled());
	}

	/** Yes on the offer mails the device info; the app then closes. */
	static Intent sendInfo(Phone phone, MainActivity main, String title) {
		// Yes sends the mail as an ACTION_SEND, whose text lists the system directory structure.
		// The main screen then finishes.
		phone.press(phone.dialog(title), DialogInterface.BUTTON_POSITIVE);
		phone.until("the mail", () -> !phone.others.isEmpty());
		Intent send = phone.others.get(0);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("System directory structure:\n"));
		assertTrue(main.isFinishing());
		return send;
	}

	@Test
	public void unknownModelOffersToMailTheDeviceInfo() {
		Phone phone = new Phone();
		// A model that DBUtils has no entry for, as RulesTest shows.
		ShadowBuild.setModel("Unknown One");
		MainActivity main = phone.start();

		Intent send = sendInfo(phone, main, "Device not yet supported");
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Model: StandIn\nBoot scripts: /system/etc/install-recovery.sh\n"));
		// The card gets a tar of the boot script, attached as the stream, which holds only that
		// one path without its leading slash.
		assertEquals(Uri.fromFile(new File("/sdcard/MyDevice.tar")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("system/etc/install-recovery.sh", Phone.sh("tar -tf /sdcard/MyDevice.tar"));
		// the root script was never open to other apps' writes
		assertEquals("700", Phone.sh("stat -c %a " + Utils.TEMP_FOLDER + "/getinfo.sh"));
	}

	@Test
	public void noBootScriptOffersToMailTheDeviceInfo() {
		Phone phone = new Phone();
		// Without install-recovery.sh the offer still comes, but the mail carries no attachment.
		Phone.sh("rm /system/etc/install-recovery.sh");
		MainActivity main = phone.start();

		Intent send = sendInfo(phone, main, "No bootscript found");
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void noRootOnlyOffersExit() {
		Phone phone = new Phone();
		// Without su, the root check's dialog offers only an exit.
		Phone.sh("rm /system/bin/su");
		MainActivity main = phone.start();

		phone.press(phone.dialog("Check root permission"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// The figures never load, so the app count stays empty.
		assertEquals("", text(main, R.id.txtAppCount));
		// the closed screen listens no more
		phone.until("the close", () -> !phone.runs(MainActivity.class));
		// The init's runner still starts and must end before the receivers are checked.
		phone.until("the init's end", () -> phone.launched.contains(ScriptRunnerActivity.class) && !phone.runs(ScriptRunnerActivity.class));
		// No REPORT_ACTION receiver is left once the main screen has closed.
		assertTrue(shadowOf(phone.app).getReceiversForIntent(new Intent(BaseScriptCallerActivity.REPORT_ACTION)).isEmpty());
	}
}
