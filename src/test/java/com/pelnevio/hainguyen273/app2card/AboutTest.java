package com.pelnevio.hainguyen273.app2card;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void aboutShowsAboutText() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		String text = ((TextView) about.findViewById(R.id.txtAbout)).getText().toString();
		assertTrue(text, text.startsWith("App2Card\n") && text.contains("ext2 partition"));
	}
}
