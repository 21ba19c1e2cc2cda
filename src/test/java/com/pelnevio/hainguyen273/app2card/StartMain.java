package com.pelnevio.hainguyen273.app2card;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): lays the stand-in phone, starts the app from the launcher, lets the
 * first-launch initialiser and app2card.sh init run, and prints what the main screen then shows,
 * or the dialog shown instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	@Test
	public void start() {
		Phone phone = new Phone();
		MainActivity main = phone.start();
		phone.until("the main screen", () -> phone.shown(null) != null
				|| text(main, R.id.txtAppCount).length() > 0 && phone.launched.contains(ScriptRunnerActivity.class)
				&& !phone.runs(ScriptRunnerActivity.class));
		AlertDialog dlg = phone.shown(null);
		System.out.println();
		if (dlg != null) {
			System.out.println("[" + shadowOf(dlg).getTitle() + "] " + shadowOf(dlg).getMessage());
		} else {
			System.out.println(text(main, R.id.txtInternal));
			System.out.println(text(main, R.id.txtFat32));
			System.out.println(text(main, R.id.txtExt));
			System.out.println("Apps: " + text(main, R.id.txtAppCount));
			CheckBox enable = (CheckBox) main.findViewById(R.id.chkEnable);
			System.out.println("[" + (enable.isChecked() ? "x" : " ") + "] " + enable.getText() + (enable.isEnabled() ? "" : " (disabled)"));
			TextView uninstall = (TextView) main.findViewById(R.id.btnUninstall);
			System.out.println("<" + uninstall.getText() + ">" + (uninstall.isEnabled() ? "" : " (disabled)"));
		}
		System.out.println();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
