/*
 * Runs a script, either a .sh path given to sh or a raw command, through ScriptRunner. Its output
 * appears either in a visible log with an OK button or behind a translucent window. Lines holding
 * an XML control, on one line or spread between start and end markers, are parsed and opened as
 * control activities; all other lines are logged and forwarded through
 * BaseScriptCallerActivity.sendScriptRunningResult. A broadcast receiver passes values returned by
 * the controls back to the script's standard input. After a configuration change, the intent
 * carries the log and noRun, so an onCreate with that intent shows the old log instead of running
 * again.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class ScriptRunnerActivity extends Activity {
	private TextView txtLog;
	private Button btnExit;
	
	private ScriptRunner mRunner;

	private ControlCollection mParsedControls;
	private String mXmlTempString = "";
	private boolean mStartFetchXml = false;
	
	private BroadcastReceiver mBroadcastReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the current orientation while the script runs; completion and the noRun path
		// switch back to the sensor.
		Configuration config = getResources().getConfiguration();
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        	orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(orientation);
        
        mParsedControls = new ControlCollection();
        mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent it) {
				// Each value is written as one input line to the running script. It is ignored
				// when there is no runner, as on the noRun path.
				String value = it.getStringExtra("value");
				if (mRunner != null)
					mRunner.writeBytes(value);
			}
        };
        // only the app's own controls, which hold its permission, write to the script
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnevio.VisualShell.action.RESULT_RETURNED"), ControlActivity.CONTROL_PERMISSION, null);

		Intent it = getIntent();
		String shFilePath = it.getStringExtra("shFilePath");
		String processName = it.getStringExtra("processName");
		boolean showLog = it.getBooleanExtra("showLog", false);
		
		// A non-empty shFilePath takes precedence. The path is double-quoted so spaces survive,
		// e.g. /sdcard/a b.sh becomes sh "/sdcard/a b.sh".
		String command;
		if (shFilePath != null && shFilePath.length() != 0)
			command = "sh \"" + shFilePath + "\"";
		else
			command = it.getStringExtra("command");
		
		
		if (showLog) {
	        setTheme(android.R.style.Theme_Black);

			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams ();
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
			lpWindow.dimAmount = 0.9f;
			getWindow().setAttributes(lpWindow);
		} else {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		}
		setContentView(R.layout.scriptrunner);
		txtLog = (TextView)findViewById(R.id.txtLog);
		btnExit = (Button)findViewById(R.id.btnOk);
		// Stays disabled until a ShowLogUpdater posted with the finished flag enables it.
		btnExit.setEnabled(false);
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (showLog) {
			txtLog.setVisibility(View.VISIBLE);
			btnExit.setVisibility(View.VISIBLE);
		} else {
			txtLog.setVisibility(View.INVISIBLE);
			btnExit.setVisibility(View.INVISIBLE);
		}
		
		// Set by onConfigurationChanged: the saved log is restored and no runner is created.
		boolean noRun = it.getBooleanExtra("noRun", false);
		
		if (noRun) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			String oldLog = it.getStringExtra("oldLog");
			if (oldLog != null) {
				txtLog.setText(oldLog);
			}
		} else {
			mRunner = new ScriptRunner(command, processName);
			
			mRunner.setOnOutputUpdatedListener(new ScriptRunner.OnOutputUpdatedListener() {
				@Override
				public void OnOutputUpdated(Object source, final String lineAdded) {
					try {
						// Newlines and tabs become spaces before the marker checks. A line with
						// both markers is shown at once. A start-only line resets the buffer and
						// begins collecting. An end-only line completes the buffer, shows it and
						// stops collecting. For example, the three lines "start…", "x" and "…end"
						// are joined with no separators and parsed as one control.
						String line = lineAdded.replace("\n", " ").replace("\t", " ");
						if (line.startsWith(Control.XML_CONTROL_START) && line.endsWith(Control.XML_CONTROL_END)) {
							showControl(lineAdded);
						} else {
							if (line.startsWith(Control.XML_CONTROL_START)) {
								mStartFetchXml = true;
								mXmlTempString = "";
							} else if (line.endsWith(Control.XML_CONTROL_END)) {
								mXmlTempString += line;
								showControl(mXmlTempString);
								mStartFetchXml = false;
							}
							
							// While collecting, lines go only to the system log, not to the screen
							// log or the caller.
							if (mStartFetchXml) {
								mXmlTempString += line;
								Log.w("com.pelnevio.VisualShell", mXmlTempString);
							} else {
								if (mXmlTempString.length() == 0) {
									mShowLogHandler.post(new ShowLogUpdater (lineAdded, false));
									BaseScriptCallerActivity.sendScriptRunningResult(ScriptRunnerActivity.this, lineAdded, null);
								} else {
									// the control is shown; its closing line stays out of the log
									mXmlTempString = "";
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			mRunner.setOnRunningCompletedListener(new ScriptRunner.OnRunningCompletedListener() {
				@Override
				public void OnRunningCompleted(Object source, String result) {
					// Runs on the Executor thread. The whole output goes to the caller as the
					// result, with no line.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					BaseScriptCallerActivity.sendScriptRunningResult(ScriptRunnerActivity.this, null, result);	
					// Without a log the screen closes; with one, "Script finished" enables the OK
					// button.
					if (!showLog)
						finish();
					else {
						mShowLogHandler.post(new ShowLogUpdater ("Script finished", true));
					}
				}
			});
			// Posted before exec, so this entry precedes any output.
			mShowLogHandler.post(new ShowLogUpdater ("Script started", false));
			mRunner.exec();
		}
	}
	
	/**
	 * XML that parses to no control is treated as ordinary output. A missing id becomes "ctl_"
	 * plus the count of stored controls, e.g. "ctl_2" when two are stored. A known id of the same
	 * type is broadcast as CONTROL_UPDATED to the open control instead of starting a new activity.
	 * A known id of a different type starts a new activity while the stored entry stays.
	 */
	private void showControl(String xml) {
		try {
			XMLControlParser parser = new XMLControlParser(xml);
			Control ctl = parser.getControl();
			if (ctl != null) {
		        
	    		boolean create = true;
	    		String id = ctl.id;
	    		
	    		if (id == null || id.length() == 0) {
					id = "ctl_" + mParsedControls.size();
					ctl.id = id;
				}
	    		
	    		int controlPos = mParsedControls.indexOfId(id);
	    		if (controlPos  < 0) {
	    			mParsedControls.add(ctl);
				} else if (mParsedControls.get(controlPos).type == ctl.type) {
					create = false;
					Intent itCtlUpdate = new Intent("com.pelnevio.VisualShell.action.CONTROL_UPDATED");
					itCtlUpdate.putExtra("control", ctl);
					sendBroadcast(itCtlUpdate, ControlActivity.CONTROL_PERMISSION);
				}

	    		if (create) {
	    			StringBuilder logText = new StringBuilder();
					// createControlActivityIntent fills logText, which is then shown in the log.
					Intent it = ControlActivity.createControlActivityIntent(this, ctl, logText);
					mShowLogHandler.post(new ShowLogUpdater(logText.toString(), false));
					startActivity(it);
				}
			} else {
				mShowLogHandler.post(new ShowLogUpdater(xml, false));
				BaseScriptCallerActivity.sendScriptRunningResult(ScriptRunnerActivity.this, xml, null);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Built during construction on the UI thread, so posted updaters run there.
	 */
	private Handler mShowLogHandler = new Handler();
	private class ShowLogUpdater implements Runnable {
		String _message;
		boolean _isScriptFinished;
		
		public ShowLogUpdater(String message, boolean isScriptFinished) {
			this._message = message;
			this._isScriptFinished = isScriptFinished;
		}
		@Override
		public void run() {
			// Hours, minutes and seconds are not zero-padded, e.g. 9:05:03 shows as 9:5:3.
			Calendar c = Calendar.getInstance();
			String time = c.get(Calendar.HOUR_OF_DAY) + ":" + 
						c.get(Calendar.MINUTE) + ":" + 
						c.get(Calendar.SECOND);
			String oldText = txtLog.getText().toString();
			// Each entry starts on its own line.
			if (oldText.length() > 0 && !oldText.endsWith("\n"))
				oldText += "\n";
			txtLog.setText(oldText + time + ": " + _message);
			btnExit.setEnabled(_isScriptFinished);
		}
	};
		
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Intent newIt = getIntent();
		newIt.putExtra("oldLog", txtLog.getText().toString());
		// A later onCreate with this intent shows the saved log and does not run the script again.
		newIt.putExtra("noRun", true);
		setIntent(newIt);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
	}
}
