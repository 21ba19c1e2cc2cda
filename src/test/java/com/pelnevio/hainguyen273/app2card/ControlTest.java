/*
 * Parses control XML through XMLControlParser and checks which Control subclass comes back. Each
 * type's template must parse back to its own class and type constant. Missing or unreadable
 * attributes fall back to fixed defaults, and an unknown function or text that is not XML gives
 * null. The last test starts FileChoserActivity through the Phone harness to see which names a
 * wildcard filter lets into the list.
 */
package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.InputType;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The controls' XML: the templates, the parser's types and defaults, and the file chooser's filter. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	static Control parse(String xml) throws Exception {
		return new XMLControlParser(xml).getControl();
	}

	@Test
	public void templatesParseBackIntoTheirControls() throws Exception {
		// The array is indexed by type constant, so the loop relies on TYPE_DIALOG through
		// TYPE_MESSAGE being 1 to 8 in this order; index 0 is never read.
		Class<?>[] classes = {null, DialogBox.class, InputBox.class, FileChoser.class, ToastMessage.class, ListBox.class,
				AppBrowser.class, ProgressBar.class, Message.class};
		for (int type = Control.TYPE_DIALOG; type <= Control.TYPE_MESSAGE; type++) {
			Control c = parse(Control.getXMLTemplate(type));
			assertEquals(classes[type], c.getClass());
			assertEquals(type, c.type);
			assertEquals("\necho \"" + Control.getXMLTemplate(type) + "\"\n", Control.getCodeSnipet(type));
		}
		DialogBox dialog = (DialogBox) parse(Control.getXMLTemplate(Control.TYPE_DIALOG));
		assertEquals("Your title", dialog.title);
		assertEquals("2", dialog.buttons.get(2).value);
		assertEquals(2, ((ListBox) parse(Control.getXMLTemplate(Control.TYPE_LIST))).items.size());
		// Both extra types parse to ProgressBar, and only the progress-dialog template comes back
		// indeterminate.
		assertFalse(((ProgressBar) parse(Control.getXMLTemplate(Control.EXTRA_TYPE_PROGRESS_BAR))).indetermine);
		assertTrue(((ProgressBar) parse(Control.getXMLTemplate(Control.EXTRA_TYPE_PROGRESS_DIALOG))).indetermine);
	}

	@Test
	public void missingAttributesTakeTheirDefaults() throws Exception {
		// Attribute values are matched without regard to case, so FALSE turns cancelable off. A
		// button without a value takes its index as a string, so b gets 1.
		DialogBox dialog = (DialogBox) parse("<func name='dialog' title='t' cancelable='FALSE'><buttons><button name='a'></button>"
				+ "<button name='b'></button></buttons></func>");
		assertFalse(dialog.cancelable);
		assertEquals("1", dialog.buttons.get(1).value);
		// A dialog without buttons still gets a first button named Ok with value 0, and cancelable
		// defaults to true.
		DialogBox bare = (DialogBox) parse("<func name='dialog' title='t'></func>");
		assertTrue(bare.cancelable);
		assertEquals("Ok", bare.buttons.get(0).name);
		assertEquals("0", bare.buttons.get(0).value);

		InputBox input = (InputBox) parse("<func name='input' data-type='email'></func>");
		assertEquals("Ok", input.buttonOkName);
		assertEquals("Cancel", input.buttonCancelName);
		// email maps to the text class with the email variation, while the value Number yields the
		// plain text class rather than a number class.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input.dataType);
		assertEquals(InputType.TYPE_CLASS_TEXT, ((InputBox) parse("<func name='input' data-type='Number'></func>")).dataType);

		FileChoser files = (FileChoser) parse("<func name='filechoser' mode='Multi' return-type='Both'></func>");
		// Without start-dir the chooser opens at external storage, which Phone set to /sdcard.
		// Multi does not turn multi-selection on, while Both is read as RETURN_BOTH.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), files.startDir);
		assertFalse(files.multiSelection);
		assertEquals(FileChoser.RETURN_BOTH, files.returnType);

		// A time that cannot be parsed gives 0, and a list box without items has an empty list
		// rather than a null one.
		assertEquals(0, ((ToastMessage) parse("<func name='toastmsg' message='m' time='soon'></func>")).time);
		assertEquals(0, ((ListBox) parse("<func name='listbox' title='t'></func>")).items.size());
		// SYSTEM selects system apps, and the return type defaults to the path.
		AppBrowser apps = (AppBrowser) parse("<func name='appbrowser' filter='SYSTEM'></func>");
		assertEquals(AppBrowser.TYPE_SYS_APPS, apps.filter);
		assertEquals(AppBrowser.RETURN_PATH, apps.returnType);

		// Only the id and action take effect here: max falls back to 100, and the bar stays
		// indeterminate and cancelable despite indeterminable False.
		ProgressBar progress = (ProgressBar) parse("<func name='progress' id='p' action='dismiss' max='lots' indeterminable='False'></func>");
		assertEquals(ProgressBar.ACTION_DISMISS, progress.action);
		assertEquals(100, progress.max);
		assertTrue(progress.indetermine);
		assertTrue(progress.cancelable);

		assertNull(parse("<func name='slider'></func>"));
		assertNull(parse("not xml"));
	}

	/** What a file chooser with that filter lists in a folder of a few files. */
	static String listed(Phone phone, String filter) throws Exception {
		// The chooser is started through ControlActivity's intent, as a script's control would be.
		// The result is the list's names joined by commas, with [Root] and [Up] first.
		Control c = parse("<func name='filechoser' start-dir='/sdcard/f' filter='" + filter + "'></func>");
		FileChoserActivity files = phone.start(FileChoserActivity.class, ControlActivity.createControlActivityIntent(phone.app, c, new StringBuilder()));
		return ScriptControlsTest.names((ListView) files.findViewById(R.id.list));
	}

	@Test
	public void wildcardFilterMatchesFileNames() throws Exception {
		Phone phone = new Phone();
		Phone.sh("mkdir -p /sdcard/f/dir && cd /sdcard/f && touch report.txt notes.TXT readme a.txt.bak data.log");
		// Matching ignores case, so notes.TXT passes *.txt. The pattern must reach the end of the
		// name, which keeps a.txt.bak out. The folder dir is listed whatever the filter is.
		assertEquals("[Root],[Up],dir,notes.TXT,report.txt", listed(phone, "*.txt"));
		// A leading literal anchors the match at the start of the name, so re* takes readme and
		// report.txt but not data.log.
		assertEquals("[Root],[Up],dir,readme,report.txt", listed(phone, "re*"));
		// *e* finds an e anywhere in the name; data.log and a.txt.bak have none.
		assertEquals("[Root],[Up],dir,notes.TXT,readme,report.txt", listed(phone, "*e*"));
		// a middle part may open the name
		assertEquals("[Root],[Up],dir,readme,report.txt", listed(phone, "*re*"));
		// The literal parts must appear in order, with r at the start and t.txt at the end; readme
		// has no t.txt ending.
		assertEquals("[Root],[Up],dir,report.txt", listed(phone, "r*t.txt"));
		// A lone star passes all five files.
		assertEquals("[Root],[Up],dir,a.txt.bak,data.log,notes.TXT,readme,report.txt", listed(phone, "*"));
	}
}
