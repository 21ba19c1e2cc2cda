/*
 * Lets the user split the SD card's size, read once from Utils.getSDCardSize, among up to three
 * partitions, and saves the layout to take effect after a reboot. Each partition has a type
 * spinner, a 0–100 slider and an MB text field. Moving a slider writes its MB value into the
 * field, and typing digits into a field moves its slider. Both sides clamp or reject a value that
 * would push the three fields past the total. Save turns the fields into back-to-back start/end
 * ranges, writes a file, moves it under /system with a shell script and asks for a reboot.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class PartitionActivity extends Activity {
	private SeekBar slider1, slider2, slider3;
	TextView txtPar1, txtPar2, txtPar3;
	/**
	 * Total card size; the labels print it with an MB unit, and every percent and clamp below
	 * divides by it.
	 */
	public double Size = 0;
	/**
	 * Size as text, built once and reused by every label that resets or shows a typed value.
	 */
	String avaistring;
	Spinner spinner1, spinner2, spinner3;
	EditText etPart1, etPart2, etPart3;
	String type1, type2, type3;
	/**
	 * Scratch values shared by all listeners. Each handler re-parses the ones it needs from the
	 * fields first, so these carry nothing between events.
	 */
	Double par1size, par2size,par3size;
	Button btnSave;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partition);

		Size = Utils.getSDCardSize(this);
		avaistring = new Double(Size).toString();

		slider1 = (SeekBar) findViewById(R.id.sliderPart1);
		// Progress is a whole percent of Size, so a slider can only produce multiples of Size/100.
		slider1.setMax(100);
		// This listener reads etPart2, etPart3 and txtPar1, which are bound further down; it works
		// because no slider event fires until onCreate has bound every view.
		slider1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Integer percent;
				// An empty or non-numeric value in another field counts as 0 here, so it leaves
				// room instead of blocking the slider.
				try {
					par2size = Double.parseDouble(etPart2.getText().toString());
				} catch (Exception e) {
					par2size = 0.0;
				}
				
				try {
					par3size = Double.parseDouble(etPart3.getText().toString());
				} catch (Exception e) {
					par3size = 0.0;
				}
				
				// Clamp so that all partitions together fit into the card
				if (Size < progress * Size / 100 + par2size + par3size) {
					// Example: Size 1000, with 300 and 200 in fields 2 and 3, and the slider moved
					// to 70. Since 700+500 exceeds 1000, progress becomes (500*100)/1000 = 50 and
					// field 1 shows 500.0. The int cast truncates, so a clamped share can fall
					// just under the space left.
					progress = (int) (((Size - par2size - par3size) * 100) / Size);
					slider1.setProgress(progress);
				}
				percent = new Integer(progress);
				// This overwrites whatever was typed in field 1, also when the key listener itself
				// moves the slider.
				etPart1.setText(new Double(percent * Size / 100).toString());
				txtPar1.setText("Partition 1: "
						+ new Double(percent * Size / 100).toString() + "MB = "
						+ percent.toString() + "% of total "
						+ new Double(Size).toString() + "MB");
			}
		});
		txtPar1 = (TextView) findViewById(R.id.txtPar1);
		txtPar1.setText("Partition 1: 0MB = 0% of total " + avaistring + "MB");

		spinner1 = (Spinner) findViewById(R.id.spinner);
		// One adapter over the partitions array serves all three spinners, each starting at its
		// first entry.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.partitions, android.R.layout.simple_spinner_item);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		spinner1.setSelection(0);
		spinner1.setClickable(false);

		etPart1 = (EditText) findViewById(R.id.etPart1);
		etPart1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only digit keys trigger validation, on key up, once the EditText has applied the
				// key. Returning false below lets the EditText still handle it.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 ||
					keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 ||
					keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || 
					keyCode == KeyEvent.KEYCODE_0)) {
					// Keys such as delete or the decimal point skip this block, so the field can
					// change without the slider or label following until the next digit.
					String s = etPart1.getText().toString().trim();
					try {
						par1size = Double.parseDouble(s);

						try {
							par2size = Double.parseDouble(etPart2.getText().toString());
						} catch (Exception e) {
							par2size = 0.0;
						}
						
						try {
							par3size = Double.parseDouble(etPart3.getText().toString());
						} catch (Exception e) {
							par3size = 0.0;
						}
						
						// A size equal to the space left passes; only a larger one is rejected,
						// clearing the field and resetting slider and label. Example: with Size
						// 1000 and 300 and 200 in the other fields, up to 500 is accepted.
						if (par1size > Size - par2size - par3size) {
							etPart1.setText("");
							Toast
							.makeText(
									getApplicationContext(),
									"Partition size must be less than total amount avaiable",
									Toast.LENGTH_SHORT).show();
							slider1.setProgress(0);
							txtPar1.setText("Partition 1: " + "0MB = 0% of total " + avaistring + "MB");
						} else {
							// The percent is truncated: typing 255 on a 1000 MB card gives 25.5,
							// so the slider goes to 25, and its listener writes 250.0 into the
							// field.
							Double per = par1size * 100 / Size;
							int progress = per.intValue();
							slider1.setProgress(progress);
							Integer percent = new Integer(progress);
							// Puts back the typed text, which the slider's update rewrote, with the
							// cursor at its end, so typing goes on.
							etPart1.setText(s);
							etPart1.setSelection(s.length());
							// The label shows the typed value next to the truncated percent, so it
							// can read 255.0MB = 25%.
							txtPar1.setText("Partition 1: " + par1size.toString()
									+ "MB = " + percent.toString() + "% of total "
									+ avaistring + "MB");
						}

					} catch (NumberFormatException e) {
						// Reached when the trimmed text does not parse, such as digits mixed with
						// other characters; field, slider and label all return to zero.
						Toast.makeText(getApplicationContext(),
								"Partition size must be numeric",
								Toast.LENGTH_SHORT).show();
						etPart1.setText("");
						slider1.setProgress(0);
						txtPar1.setText("Partition 1: 0MB = 0% of total "
								+ avaistring + "MB");
					}
				}
				return false;
			}
		});

		txtPar2 = (TextView) findViewById(R.id.txtPar2);
		txtPar2.setText("Partition 2: 0MB = 0% of total " + avaistring + "MB");

		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner2.setAdapter(adapter);
		spinner2.setSelection(0);
		
		slider2 = (SeekBar) findViewById(R.id.sliderPart2);
		slider2.setMax(100);
		slider2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Integer percent;
				
				try {
					par1size = Double.parseDouble(etPart1.getText().toString());
				} catch (Exception e) {
					par1size = 0.0;
				}
				
				try {
					par3size = Double.parseDouble(etPart3.getText().toString());
				} catch (Exception e) {
					par3size = 0.0;
				}
				
				// Same clamp as slider 1, measured against fields 1 and 3.
				if (Size < progress * Size / 100 + par1size + par3size) {
					progress = (int) (((Size - par1size - par3size) * 100) / Size);
					slider2.setProgress(progress);
				}
				
				percent = new Integer(progress);
				etPart2.setText(new Double(percent * Size / 100).toString());
				txtPar2.setText("Partition 2: "
						+ new Double(percent * Size / 100).toString() + "MB = "
						+ percent.toString() + "% of total "
						+ new Double(Size).toString() + "MB");
			}
		});

		etPart2 = (EditText) findViewById(R.id.etPart2);
		etPart2.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Mirrors field 1's handling, with the room left computed from fields 1 and 3.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 ||
					keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 ||
					keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || 
					keyCode == KeyEvent.KEYCODE_0)) {
					String s = etPart2.getText().toString().trim();
					try {
						par2size = Double.parseDouble(s);

						try {
							par1size = Double.parseDouble(etPart1.getText().toString());
						} catch (Exception e) {
							par1size = 0.0;
						}
						
						try {
							par3size = Double.parseDouble(etPart3.getText().toString());
						} catch (Exception e) {
							par3size = 0.0;
						}
						
						if (par2size > Size - par1size - par3size) {
							etPart2.setText("");
							Toast
							.makeText(
									getApplicationContext(),
									"Partition size must be less than total amount avaiable",
									Toast.LENGTH_SHORT).show();
							slider2.setProgress(0);
							txtPar2.setText("Partition 2: " + "0MB = 0% of total " + avaistring + "MB");
						} else {
							// Truncated like field 1: the slider lands on the whole percent below,
							// and the typed text is restored after the slider listener rewrites
							// it.
							Double per = par2size * 100 / Size;
							int progress = per.intValue();
							slider2.setProgress(progress);
							Integer percent = new Integer(progress);
							etPart2.setText(s);
							etPart2.setSelection(s.length());
							txtPar2.setText("Partition 2: " + par2size.toString()
									+ "MB = " + percent.toString() + "% of total "
									+ avaistring + "MB");
						}

					} catch (NumberFormatException e) {
						Toast.makeText(getApplicationContext(),
								"Partition size must be numeric",
								Toast.LENGTH_SHORT).show();
						etPart2.setText("");
						slider2.setProgress(0);
						txtPar2.setText("Partition 2: 0MB = 0% of total "
								+ avaistring + "MB");
					}
				}
				return false;
			}
		});

		txtPar3 = (TextView) findViewById(R.id.txtPar3);
		txtPar3.setText("Partition 3: 0MB = 0% of total " + avaistring + "MB");

		spinner3 = (Spinner) findViewById(R.id.spinner3);
		spinner3.setAdapter(adapter);
		spinner3.setSelection(0);
		
		etPart3 = (EditText) findViewById(R.id.etPart3);
		etPart3.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Mirrors field 1's handling, with the room left computed from fields 1 and 2.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 ||
					keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 ||
					keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || 
					keyCode == KeyEvent.KEYCODE_0)) {
					String s = etPart3.getText().toString().trim();
					try {
						par3size = Double.parseDouble(s);

						try {
							par1size = Double.parseDouble(etPart1.getText().toString());
						} catch (Exception e) {
							par1size = 0.0;
						}
						
						try {
							par2size = Double.parseDouble(etPart2.getText().toString());
						} catch (Exception e) {
							par2size = 0.0;
						}
						
						if (par3size > Size - par1size - par2size) {
							etPart3.setText("");
							Toast
							.makeText(
									getApplicationContext(),
									"Partition size must be less than total amount avaiable",
									Toast.LENGTH_SHORT).show();
							slider3.setProgress(0);
							txtPar3.setText("Partition 3: " + "0MB = 0% of total " + avaistring + "MB");
						} else {
							// Truncated like field 1; the typed text is put back after the slider
							// listener rewrites it.
							Double per = par3size * 100 / Size;
							int progress = per.intValue();
							slider3.setProgress(progress);
							Integer percent = new Integer(progress);
							etPart3.setText(s);
							etPart3.setSelection(s.length());
							txtPar3.setText("Partition 3: " + par3size.toString()
									+ "MB = " + percent.toString() + "% of total "
									+ avaistring + "MB");
						}

					} catch (NumberFormatException e) {
						Toast.makeText(getApplicationContext(),
								"Partition size must be numeric",
								Toast.LENGTH_SHORT).show();
						etPart3.setText("");
						slider3.setProgress(0);
						txtPar3.setText("Partition 3: 0MB = 0% of total "
								+ avaistring + "MB");
					}
				}
				return false;
			}
		});

		// slider3 is bound after field 3's key listener that uses it, which works because that
		// listener first runs on a key press.
		slider3 = (SeekBar) findViewById(R.id.sliderPart3);
		slider3.setMax(100);
		slider3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Integer percent;
				try {
					par1size = Double.parseDouble(etPart1.getText().toString());
				} catch (Exception e) {
					par1size = 0.0;
				}
				
				try {
					par2size = Double.parseDouble(etPart2.getText().toString());
				} catch (Exception e) {
					par2size = 0.0;
				}
				
				// Same clamp as slider 1, measured against fields 1 and 2.
				if (Size < progress * Size / 100 + par1size + par2size) {
					progress = (int) (((Size - par1size - par2size) * 100) / Size);
					slider3.setProgress(progress);
				}
				percent = new Integer(progress);
				etPart3.setText(new Double(percent * Size / 100).toString());
				txtPar3.setText("Partition 3: "
						+ new Double(percent * Size / 100).toString() + "MB = "
						+ percent.toString() + "% of total "
						+ new Double(Size).toString() + "MB");
			}
		});
		
		btnSave = (Button) findViewById(R.id.btnSave);
		View.OnClickListener listener = new View.OnClickListener() {		
			public void onClick(View v) {
				// Unlike the listeners, this parse does not fall back to 0: non-numeric text
				// throws, and the outer catch shows the error before any file is opened.
				try {
					// The offsets come from the fields as they read now; an empty one counts as 0.
					par1size = etPart1.getText().length() > 0 ? Double.parseDouble(etPart1.getText().toString()) : 0.0;
					par2size = etPart2.getText().length() > 0 ? Double.parseDouble(etPart2.getText().toString()) : 0.0;
					par3size = etPart3.getText().length() > 0 ? Double.parseDouble(etPart3.getText().toString()) : 0.0;
					// Each line: "<type> <start> <end>"
					OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream("/data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp/partition.dat"));
					if (!etPart1.getText().toString().equals("")) {
						// Partition 1 always starts at 0 and ends at the field's raw text, while
						// the later lines print double values such as 200.0.
						out.write((String) spinner1.getSelectedItem() + " " + "0" + " " + etPart1.getText().toString() + "\n");
					}
					
					// A line is written only for a field with text. Starts are summed from the
					// fields before it, so an empty field 1 makes partition 2 start at 0.0.
					if (!etPart2.getText().toString().equals("")) {
						// Example: 200, 300 and 100 give "0 200", "200.0 500.0" and "500.0 600.0".
						out.write((String) spinner2.getSelectedItem() + " " + par1size + " " + (par1size + par2size) + "\n");
					}
					
					if (!etPart3.getText().toString().equals("")) {
						// The last line is written without a trailing newline.
						out.write((String) spinner3.getSelectedItem() + " " + (par1size + par2size) + " " + (par1size + par2size + par3size));
					}
					
					out.flush();
					// Flushing and closing here come before the script, so the move sees the full
					// content.
					out.close();
					
					
					// One script runs the mount command from Utils, creates the settings folders
					// and moves the file; waitForExecuting makes the dialog appear only after it
					// returns.
					String command = Utils.getMountCommand();
					ScriptRunner r = new ScriptRunner();
					r.exec(command
					          + "\n"
					          + "mkdir /system/app2card"
					          + "\n"
					          + "mkdir /system/app2card/settings" 
					          + "\n"
					          + "mv /data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp/partition.dat /system/app2card/settings/partition.dat");
					r.waitForExecuting();
					
					AlertDialog.Builder dlg = new AlertDialog.Builder(PartitionActivity.this);
					dlg.setTitle("Partition");
					dlg.setMessage("You need reboot to apply");
					// Reboot leaves the file in /system/app2card/settings and hands over to
					// Utils.reboot.
					dlg.setPositiveButton("Reboot", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.reboot(PartitionActivity.this);
						}
					});
					
					dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel runs the mount command again and removes the file from both
							// the temporary path and the /system path in one rm, undoing the save.
							String command = Utils.getMountCommand();
							ScriptRunner r = new ScriptRunner();
							r.exec(command
							          + "\n"
							          + "rm /data/data/com.pelnevio.hainguyen273.app2card/.app2card_tmp/partition.dat" + " " + "/system/app2card/settings/partition.dat");
							r.waitForExecuting();
						}
					});
							
					// The dialog cannot be dismissed with back, so one of the two buttons always
					// runs.
					dlg.setCancelable(false);
					dlg.show();
				} catch (Exception e) {
					// If the exception has no message, string concatenation makes this read
					// "Error: null".
					Toast.makeText(PartitionActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}		
			}
		};
		// Any exception from writing or running the script ends the click with an error message
		// and without the dialog.
		btnSave.setOnClickListener(listener);
		
		
	}

}
