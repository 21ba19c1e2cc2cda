package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsFiguresAndAppCounts() {
		Phone phone = new Phone();
		MainActivity main = phone.start();
		phone.until("main screen", () -> text(main, R.id.txtAppCount).length() > 0 && !phone.runs(ScriptRunnerActivity.class));

		assertTrue(new File("/system/app2card/settings/app2card.sh").exists());
		assertTrue(text(main, R.id.txtInternal), text(main, R.id.txtInternal).startsWith("Internal (MB): 512, Free: "));
		assertTrue(text(main, R.id.txtFat32), text(main, R.id.txtFat32).startsWith("Fat (MB): 1500, Free: "));
		assertEquals("Ext (MB): 477, Free: 0, Used: 0 (0%)", text(main, R.id.txtExt));
		assertEquals(477, ((ProgressBar) main.findViewById(R.id.prgExt)).getMax());
		assertEquals(1500, ((ProgressBar) main.findViewById(R.id.prgFat32)).getMax());
		assertEquals("User: 4, System: 1, Total: 5", text(main, R.id.txtAppCount));
		CheckBox enable = (CheckBox) main.findViewById(R.id.chkEnable);
		assertTrue(enable.isChecked());
		assertFalse(enable.isEnabled());
		assertFalse(((Button) main.findViewById(R.id.btnUninstall)).isEnabled());
	}
}
