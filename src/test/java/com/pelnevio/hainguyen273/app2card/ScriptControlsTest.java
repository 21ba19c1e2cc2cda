/*
 * Runs short shell scripts under su through ScriptRunnerActivity. Each <func> XML line a script
 * echoes opens a control screen, and the value the user chooses is what the script's next read
 * gets. run starts the runner, reads adds a read and an echo of got[value], and got waits for
 * Script finished and then looks for that line in the log. Several tests also check which
 * broadcasts may drive a control: those sent by chess, which lacks the control permission, must
 * neither answer a control nor hear its answer.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A script's controls, shown through ScriptRunnerActivity, and the values they hand back. */
@RunWith(RobolectricTestRunner.class)
public class ScriptControlsTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Phone.
	 */
	final Phone phone = new Phone();
	/**
	 * Set by run, and log reads from the latest runner.
	 */
	ScriptRunnerActivity runner;

	/** Runs a script with its log shown. */
	void run(String script) {
		Intent it = new Intent();
		// processName names the shell to start, command is the script and showLog fills txtLog.
		it.putExtra("processName", "su");
		it.putExtra("command", script);
		it.putExtra("showLog", true);
		runner = phone.start(ScriptRunnerActivity.class, it);
	}

	/** Runs a script that reports what it reads next as got[VALUE]. */
	void reads(String script) {
		// The brackets let an empty answer still show up, as got[].
		run(script + "\nread v\necho \"got[$v]\"");
	}

	String log() {
		return ((TextView) runner.findViewById(R.id.txtLog)).getText().toString();
	}

	/** Waits for the value that the script read. */
	void got(String value) {
		phone.until("got[" + value + "]", () -> log().contains("Script finished"));
		// Matching ": got[" through "\n" pins a whole log line, so got[1] cannot match got[10].
		assertTrue(log(), log().contains(": got[" + value + "]\n"));
	}

	void control(String xml) {
		// The XML sits inside double quotes in the echo, which is why every attribute uses single
		// quotes.
		reads("echo \"" + xml + "\"");
	}

	void finished() {
		phone.until("the end", () -> log().contains("Script finished"));
	}

	@Test
	public void logShowsTimedLinesAndFinish() {
		run("echo hello");

		finished();
		// Each log line starts with an h:m:s time. No newline follows Script finished, and OK is
		// enabled once the run ends.
		assertTrue(log(), log().matches("\\d+:\\d+:\\d+: Script started\n\\d+:\\d+:\\d+: hello\n\\d+:\\d+:\\d+: Script finished"));
		assertTrue(runner.findViewById(R.id.btnOk).isEnabled());

		// a shell that can't be started still ends the run
		runner = phone.start(ScriptRunnerActivity.class, new Intent().putExtra("processName", "no-such-shell").putExtra("command", "echo hello").putExtra("showLog", true));
		finished();
		assertTrue(runner.findViewById(R.id.btnOk).isEnabled());
	}

	@Test
	public void dialogReturnsTheChosenValue() {
		// the template's XML spans several lines; the script's later lines are still logged
		reads(Control.getCodeSnipet(Control.TYPE_DIALOG));
		phone.press(phone.dialog("Your title"), DialogInterface.BUTTON_NEUTRAL);
		got("1");

		// Four buttons come up as a list of their names. Picking d, the fourth item, returns its
		// value D.
		control("<func name='dialog' title='Many' text='Pick'><buttons><button name='a' value='A'></button><button name='b'></button>"
				+ "<button name='c'></button><button name='d' value='D'></button></buttons></func>");
		phone.until("the list", () -> phone.shown(null) != null);
		AlertDialog list = phone.shown(null);
		assertEquals("[a, b, c, d]", java.util.Arrays.toString(shadowOf(list).getItems()));
		shadowOf(list).clickOnItem(3);
		got("D");

		// Cancelling a dialog hands the script an empty value.
		control("<func name='dialog' title='Cancel me' text='x'></func>");
		phone.dialog("Cancel me").cancel();
		got("");
	}

	@Test
	public void inputReturnsTheTextOrNothing() throws Exception {
		// A number data-type makes the field numeric and fills it with default-value.
		control("<func name='input' title='Age' data-type='number' default-value='42'></func>");
		InputBoxActivity input = phone.activity(InputBoxActivity.class);
		EditText value = (EditText) input.findViewById(R.id.txtValue);
		assertEquals("Age", ((TextView) input.findViewById(R.id.lblTitle)).getText().toString());
		assertEquals("42", value.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, value.getInputType());
		// another app's broadcast neither answers for the box nor hears its answer
		foreign(new Intent("com.pelnevio.VisualShell.action.RESULT_RETURNED").putExtra("value", "other"));
		List<String> heard = new ArrayList<>();
		// A receiver in chess must hear nothing when the box answers, so heard stays empty.
		other().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent it) {
				heard.add(it.getStringExtra("value"));
			}
		}, new IntentFilter("com.pelnevio.VisualShell.action.RESULT_RETURNED"));
		value.setText("7");
		input.findViewById(R.id.btnOk).performClick();
		got("7");
		assertEquals("[]", heard.toString());

		control("<func name='input' title='Name' default-value='x'></func>");
		// Cancel hands the script an empty value.
		phone.activity(InputBoxActivity.class).findViewById(R.id.btnCancel).performClick();
		got("");
	}

	/**
	 * Builds each row through the adapter and joins the txtFileName texts with commas, so a whole
	 * listing is checked in one string.
	 */
	static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.txtFileName)).getText());
		}
		return s.toString();
	}

	@Test
	public void fileChoserBrowsesAndPicks() {
		Phone.sh("mkdir -p /sdcard/docs/sub/deeper && touch /sdcard/docs/a.txt /sdcard/docs/b.log /sdcard/docs/sub/c.txt");
		control("<func name='filechoser' title='Pick' start-dir='/sdcard/docs' mode='single' filter='*.txt'></func>");
		FileChoserActivity files = phone.activity(FileChoserActivity.class);
		ListView list = (ListView) files.findViewById(R.id.list);
		// The *.txt filter hides b.log. Folders come before files, after the [Root] and [Up] rows.
		assertEquals("[Root],[Up],sub,a.txt", names(list));
		// Position 2 is sub. Opening it lists deeper and c.txt.
		list.performItemClick(null, 2, 2);
		assertEquals("[Root],[Up],deeper,c.txt", names(list));
		// [Up] goes back to docs, where position 3 is a.txt. In single mode one click on a file
		// returns its path.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 3, 3);
		got("/sdcard/docs/a.txt");

		// return-type directory lists only folders. A long click checks sub, and OK returns the
		// checked paths.
		control("<func name='filechoser' title='Dirs' start-dir='/sdcard/docs' mode='multi' return-type='directory'></func>");
		files = phone.activity(FileChoserActivity.class);
		list = (ListView) files.findViewById(R.id.list);
		assertEquals("[Root],[Up],sub", names(list));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		files.findViewById(R.id.btnOk).performClick();
		got("/sdcard/docs/sub");

		// Check all of files alone leaves the folders out
		control("<func name='filechoser' title='Files' start-dir='/sdcard/docs' mode='multi' return-type='file'></func>");
		// With no filter, b.log shows. Check all here checks only the files, so the answer is the
		// two paths joined by a comma.
		files = phone.activity(FileChoserActivity.class);
		files.findViewById(R.id.btnCheckAll).performClick();
		files.findViewById(R.id.btnOk).performClick();
		got("/sdcard/docs/a.txt,/sdcard/docs/b.log");
	}

	@Test
	public void toastShowsForTheGivenTime() {
		// time='long' maps to LENGTH_LONG, while a number such as 2500 is used as the duration as
		// given.
		run("echo \"<func name='toastmsg' message='Saved' time='long'></func>\"");
		finished();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());

		run("echo \"<func name='toastmsg' message='Soon' time='2500'></func>\"");
		finished();
		assertEquals(2500, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void listBoxReturnsOneOrTheCheckedValues() {
		String items = "<items><item name='One' value='1'></item><item name='Two' value='2'></item><item name='Three' value='3'></item></items>";
		control("<func name='listbox' title='Pick one'>" + items + "</func>");
		ListBoxActivity box = phone.activity(ListBoxActivity.class);
		// In single mode there is no OK button, and a click on Two returns 2 at once.
		assertEquals(View.GONE, box.findViewById(R.id.btnOk).getVisibility());
		((ListView) box.findViewById(R.id.list)).performItemClick(null, 1, 1);
		got("2");

		control("<func name='listbox' title='Pick some' mode='multi'>" + items + "</func>");
		box = phone.activity(ListBoxActivity.class);
		ListView list = (ListView) box.findViewById(R.id.list);
		// Clicks toggle rows: One on, Three on, One off, Two on. The values come back in the order
		// they were checked, 3 and then 2, not in list order.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		box.findViewById(R.id.btnOk).performClick();
		got("3,2");
	}

	/** Checks every app listed and presses OK. */
	void checkAll() {
		AppBrowserActivity browser = phone.activity(AppBrowserActivity.class);
		// The adapter is set some time after the screen opens, so the wait is needed before Check
		// all.
		phone.until("the app list", () -> browser.getListAdapter() != null);
		browser.findViewById(R.id.btnCheckAll).performClick();
		browser.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void appBrowserReturnsWhatIsAsked() {
		// The system filter with packageName returns got[Settings] once every listed app is
		// checked.
		control("<func name='appbrowser' title='System' filter='system' returnType='packageName'></func>");
		checkAll();
		got("Settings");

		// returnType all joins package|label|version|path for each app with commas, and the user
		// filter leaves out Settings.
		control("<func name='appbrowser' title='User' filter='user' returnType='all'></func>");
		checkAll();
		finished();
		assertTrue(log(), log().contains(",com.example.chess|chess|1.0|/data/app/com.example.chess-1.apk,"));
		assertFalse(log().contains("Settings"));

		// With no filter, both user and system apps are listed.
		control("<func name='appbrowser' title='All' returnType='label'></func>");
		checkAll();
		finished();
		assertTrue(log(), log().contains("chess,") && log().contains("Settings"));
	}

	/** Another app on the phone, which lacks App2Card's permission. */
	Context other() throws Exception {
		// A context of the chess app, used to send broadcasts as that app.
		return phone.app.createPackageContext("com.example.chess", 0);
	}

	/** A broadcast from another app. */
	void foreign(Intent it) throws Exception {
		other().sendBroadcast(it);
		phone.until("the other app's broadcast", () -> true);
	}

	/** Lets the script go on past its next read. */
	void proceed() {
		// Answers the script's pending read a with the control permission, so it goes on to its
		// next echo.
		phone.app.sendBroadcast(new Intent("com.pelnevio.VisualShell.action.RESULT_RETURNED").putExtra("value", "go"), ControlActivity.CONTROL_PERMISSION);
	}

	@Test
	public void progressIsUpdatedAndDismissedById() throws Exception {
		// Open, then update, then dismiss, with a read after each of the first two steps, so the
		// test sets the pace through proceed.
		run("echo \"<func name='progress' id='p' title='Copy' message='Starting' max='10' progress='1' indeterminable='false'></func>\"\nread a\n"
				+ "echo \"<func name='progress' id='p' action='update' message='Half' progress='5'></func>\"\nread a\n"
				+ "echo \"<func name='progress' id='p' action='dismiss'></func>\"");
		ProgressBarActivity bar = phone.activity(ProgressBarActivity.class);
		// A dismiss for the same id that chess sends leaves the screen running.
		foreign(new Intent("com.pelnevio.VisualShell.action.CONTROL_UPDATED").putExtra("control", new XMLControlParser("<func name='progress' id='p' action='dismiss'></func>").getControl()));
		assertTrue(phone.runs(ProgressBarActivity.class));
		android.widget.ProgressBar prg = (android.widget.ProgressBar) bar.findViewById(R.id.prg);
		// max and progress come from the opening attributes, 10 and 1.
		assertEquals(10, prg.getMax());
		assertEquals(1, prg.getProgress());
		proceed();
		phone.until("the update", () -> prg.getProgress() == 5);
		assertEquals("Half", ((TextView) bar.findViewById(R.id.lblMessage)).getText().toString());
		// An update changes the message and progress but keeps the title.
		assertEquals("Copy", ((TextView) bar.findViewById(R.id.lblTitle)).getText().toString());
		proceed();
		phone.until("the dismiss", () -> !phone.runs(ProgressBarActivity.class));

		// With no max or progress, the control is shown as a ProgressDialog spinner.
		run("echo \"<func name='progress' id='s' title='Wait' message='Working'></func>\"\nread a\n"
				+ "echo \"<func name='progress' id='s' action='update' message='Almost'></func>\"\nread a\n"
				+ "echo \"<func name='progress' id='s' action='dismiss'></func>\"");
		phone.activity(ProgressBarActivity.class);
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Wait", shadowOf(spinner).getTitle());
		proceed();
		phone.until("the update", () -> "Almost".equals(String.valueOf(shadowOf(spinner).getMessage())));
		proceed();
		phone.until("the dismiss", () -> !spinner.isShowing() && !phone.runs(ProgressBarActivity.class));

		// a cancelled spinner closes its screen too
		run("echo \"<func name='progress' id='c' title='Stop me' message='Working' cancelable='true'></func>\"");
		// A cancelable spinner that is cancelled closes its screen, and the script then runs to
		// its end.
		phone.activity(ProgressBarActivity.class);
		ShadowDialog.getLatestDialog().cancel();
		phone.until("the cancel", () -> !phone.runs(ProgressBarActivity.class));
		finished();
	}

	@Test
	public void messageShowsOneButton() {
		run("echo \"<func name='message' title='Note' message='All done' buttonText='Close'></func>\"");
		AlertDialog msg = phone.dialog("Note");
		assertEquals("All done", shadowOf(msg).getMessage());
		assertEquals("Close", msg.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// A message has a single button, labelled with buttonText, and its negative button is
		// hidden.
		assertEquals(View.GONE, msg.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		phone.press(msg, DialogInterface.BUTTON_POSITIVE);
		phone.until("the message's end", () -> !phone.runs(MessageActivity.class));
		assertFalse(msg.isShowing());
		// its screen left no receiver behind
		finished();
		// After the message screen closes, no receiver for CONTROL_UPDATED remains.
		assertTrue(shadowOf(phone.app).getReceiversForIntent(new Intent("com.pelnevio.VisualShell.action.CONTROL_UPDATED")).isEmpty());
	}
}
