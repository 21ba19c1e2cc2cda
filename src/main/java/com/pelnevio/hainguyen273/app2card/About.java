/*
 * Shows a bundled text asset on the about screen: the asset is copied to the app's temp directory,
 * read back line by line, and joined with newlines into the text view.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

public class About extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView txtAbout = (TextView)findViewById(R.id.txtAbout);
		String content = "";
		
		Utils.copyAssetFileToTmpDir(this, "about.txt");
		// Reads from the temp directory the asset was just copied into, so the copy on the line
		// above has to run first.
		ArrayList<String> lines = Utils.readTextFile("/data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp/about.txt");
		for (String l : lines) {
			content += l + "\n";
		}
		txtAbout.setText(content);
		txtAbout.setBackgroundResource(R.color.white);
	}
}
