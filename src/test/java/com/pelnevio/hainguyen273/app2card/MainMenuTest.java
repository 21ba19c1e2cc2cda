/*
 * Each test reaches a feature twice: once by its main-screen button and once by its options menu
 * item through clickMenuItem. After the script the feature runs has ended, the test checks the
 * phone's files. The static helpers are shared with InstallTest. installed sets up a phone with
 * App2Card in place, scriptEnds and reloaded pump the looper until the script activity or the
 * reload's dialog is gone, and pickApp drives the app browser.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's buttons and menu: manage apps, backup, restore, wipe, help and about. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	static final String NOTES = "/data/app/com.example.notes-1.apk";

	/** The main screen of a phone with App2Card installed. */
	static MainActivity installed(Phone phone) {
		// installApp2Card needs the app to have started once, and the second start shows the main
		// screen with App2Card installed.
		StartTest.loaded(phone);
		Phone.installApp2Card();
		return StartTest.loaded(phone);
	}

	static void scriptEnds(Phone phone) {
		phone.until("the script's end", () -> !phone.runs(ScriptRunnerActivity.class));
	}

	/** Waits for the reload that the script's last line started: its loading dialog closes. */
	static void reloaded(Phone phone) {
		// Only the latest dialog is checked, so this relies on the reload's loading dialog being
		// the last one shown.
		phone.until("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Checks the app with that package in the app browser and presses OK. */
	static void pickApp(Phone phone, String pkg) {
		AppBrowserActivity browser = phone.activity(AppBrowserActivity.class);
		// The adapter is null until the app list has loaded, so the loop waits for it before
		// reading items.
		phone.until("the app list", () -> browser.getListAdapter() != null);
		ListAdapter apps = browser.getListAdapter();
		// Each app whose package matches is clicked, with its position used as both position and
		// id.
		for (int i = 0; i < apps.getCount(); i++)
			if (((AppBrowserActivity.AppData) apps.getItem(i)).packageName.equals(pkg))
				browser.getListView().performItemClick(null, i, i);
		browser.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void manageAppsMovesPickedApps() {
		Phone phone = new Phone();
		MainActivity main = installed(phone);

		main.findViewById(R.id.btnManageApps).performClick();
		pickApp(phone, "com.example.notes");
		// Neutral moves the picked app back to the phone and the toast counts it; positive, below,
		// moves it to the card.
		phone.press(phone.dialog("Manage apps"), DialogInterface.BUTTON_NEUTRAL);
		scriptEnds(phone);
		assertFalse(InstallTest.onCard(NOTES));
		assertEquals("1 apps moved", ShadowToast.getTextOfLatestToast());

		shadowOf(main).clickMenuItem(MainActivity.MNU_APPMAN);
		pickApp(phone, "com.example.notes");
		phone.press(phone.dialog("Manage apps"), DialogInterface.BUTTON_POSITIVE);
		scriptEnds(phone);
		assertTrue(InstallTest.onCard(NOTES));
	}

	@Test
	public void backupTarsTheCardsApps() {
		Phone phone = new Phone();
		MainActivity main = installed(phone);

		main.findViewById(R.id.btnBackupExt).performClick();
		scriptEnds(phone);
		// The backup runs to its end without leaving a progress activity or a showing progress
		// dialog behind.
		assertFalse(phone.runs(ProgressBarActivity.class));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		String[] tars = new File(Utils.BACKUP_FOLDER_EXT).list();
		assertEquals(1, tars.length);
		assertEquals("Backup saved: " + tars[0], ShadowToast.getTextOfLatestToast());
		// The archive lists the notes apk under app/.
		assertTrue(Phone.sh("tar -tf " + Utils.BACKUP_FOLDER_EXT + "/" + tars[0]).contains("app/com.example.notes-1.apk"));

		// The backup folder is removed so the menu route must create it again with one archive.
		Phone.sh("rm -r " + Utils.BACKUP_FOLDER_EXT);
		shadowOf(main).clickMenuItem(MainActivity.MNU_BACKUP);
		scriptEnds(phone);
		assertEquals(1, new File(Utils.BACKUP_FOLDER_EXT).list().length);
	}

	/** Picks the first backup in the restore's list. */
	static void restore(Phone phone) {
		ListBoxActivity list = phone.activity(ListBoxActivity.class);
		ListView items = (ListView) list.findViewById(R.id.list);
		items.performItemClick(null, 0, 0);
		scriptEnds(phone);
	}

	@Test
	public void restorePutsBackupBackAndReloads() {
		Phone phone = new Phone();
		StartTest.loaded(phone);
		Phone.installApp2Card();
		// The backup is made by the script directly, then notes and the card's apps are deleted so
		// the restore has something to bring back. The screen is loaded afterwards so its ext
		// figures show the wiped state.
		Phone.sh("sh " + Utils.APP2CARD_SH + " backup; rm " + NOTES + " " + Phone.E + "/app/*");
		MainActivity main = StartTest.loaded(phone);
		String wiped = StartTest.text(main, R.id.txtExt);

		main.findViewById(R.id.btnRestoreExt).performClick();
		restore(phone);
		assertTrue(InstallTest.onCard(NOTES));
		// The ext figures change only after the reload that follows the restore has run.
		phone.until("the figures", () -> !StartTest.text(main, R.id.txtExt).equals(wiped));
		// one reload, on the last line: no loading dialog stays
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());

		// This time only the phone's link is removed, and reloaded waits for the reload's dialog
		// before the check.
		Phone.sh("rm " + NOTES);
		shadowOf(main).clickMenuItem(MainActivity.MNU_RESTORE);
		restore(phone);
		reloaded(phone);
		assertTrue(InstallTest.onCard(NOTES));
	}

	@Test
	public void wipeRemovesTheCardsAppsAndReloads() {
		Phone phone = new Phone();
		MainActivity main = installed(phone);
		String before = StartTest.text(main, R.id.txtExt);

		main.findViewById(R.id.btnWipe).performClick();
		phone.press(phone.dialog("Wipe"), DialogInterface.BUTTON_POSITIVE);
		scriptEnds(phone);
		assertFalse(new File(NOTES).exists());
		// NOTES, a link into the removed app folder, no longer resolves.
		assertFalse(new File(Phone.E + "/app").exists());
		phone.until("the figures", () -> !StartTest.text(main, R.id.txtExt).equals(before));

		// A fresh app folder holding one file gives the menu route something to wipe.
		Phone.sh("mkdir " + Phone.E + "/app && touch " + Phone.E + "/app/x.apk");
		shadowOf(main).clickMenuItem(MainActivity.MNU_WIPE);
		phone.press(phone.dialog("Wipe"), DialogInterface.BUTTON_POSITIVE);
		scriptEnds(phone);
		reloaded(phone);
		assertFalse(new File(Phone.E + "/app").exists());
	}

	@Test
	public void helpSearchesTheWeb() {
		Phone phone = new Phone();
		MainActivity main = StartTest.loaded(phone);

		shadowOf(main).clickMenuItem(MainActivity.MNU_HELP);
		// The help item starts another app's activity, which Phone records in others instead of
		// starting it.
		phone.until("the search", () -> !phone.others.isEmpty());
		Intent search = phone.others.get(0);
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertTrue(search.getStringExtra(SearchManager.QUERY).length() > 0);
	}

	@Test
	public void aboutShowsAboutText() {
		Phone phone = new Phone();
		MainActivity main = StartTest.loaded(phone);

		shadowOf(main).clickMenuItem(MainActivity.MNU_ABOUT);
		String text = StartTest.text(phone.activity(About.class), R.id.txtAbout);
		assertTrue(text, text.startsWith("App2Card\n") && text.contains("ext2 partition"));
	}
}
