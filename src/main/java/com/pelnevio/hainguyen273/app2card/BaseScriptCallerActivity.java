package com.pelnevio.hainguyen273.app2card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.UUID;

public class BaseScriptCallerActivity extends Activity {	
	public static final String REPORT_ACTION = "com.pelnevio.hainguyen273.app2card.action.RunningMonitor";
	public static final String EXTRA_WHAT = "what";
	public static final String EXTRA_LAST_LINE = "lastLine";
	public static final String EXTRA_WHAT_VALUE_UPDATE = "update";
	public static final String EXTRA_WHAT_VALUE_COMPLETE = "complete";
	public static final String EXTRA_FULL_RESULT = "fullResult";
	public static final String EXTRA_SENDER_ID = "senderId";
	private static final String EXTRA_TOKEN = "token";
	/**
	 * The token is random for each process. The receiver ignores broadcasts that don't carry it,
	 * so only senders in this process are accepted.
	 */
	private static final String REPORT_TOKEN = UUID.randomUUID().toString();
	
	BroadcastReceiver mScriptRunningMonitor;
	
	protected interface OnScriptOutputUpdateListener{
		/**
		 * Actions to take when script's outputs are updated
		 * @param senderId Identity of script which sent intent to this activity
		 * @param newLine New outputted line
		 */
		public void OnScriptOutputUpdated(int senderId, String newLine);
	}
	
	private OnScriptOutputUpdateListener mOnScriptOutputUpdateListener;
	/**
	 * Set a listener for update script outputs' action
	 */
	protected void setOnScriptOutputUpdateListener(OnScriptOutputUpdateListener listener){
		mOnScriptOutputUpdateListener = listener;
	}
	
	/**
	 * Listeners are optional; with none set, events are dropped.
	 */
	private void raiseOnScriptOutputUpdate(int senderId, String newLine){
		if(mOnScriptOutputUpdateListener != null){
			mOnScriptOutputUpdateListener.OnScriptOutputUpdated(senderId, newLine);
		}
	}
	
	protected interface OnScriptCompleteListener{
		/**
		 * Actions to take when script is complete
		 * @param senderId Identity of script which sent intent to this activity
		 * @param fullResult Full output of script
		 */
		public void OnScriptCompleted(int senderId, String fullResult);
	}
	
	private OnScriptCompleteListener mOnScriptCompleteListener;
	/**
	 * Set a listener for complete script's action
	 */
	protected void setOnScriptCompleteListener(OnScriptCompleteListener listener){
		mOnScriptCompleteListener = listener;
	}
	
	private void raiseOnScriptCompleteListener(int senderId, String fullResult){
		if(mOnScriptCompleteListener != null){
			mOnScriptCompleteListener.OnScriptCompleted(senderId, fullResult);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		mScriptRunningMonitor = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(REPORT_ACTION)
						&& REPORT_TOKEN.equals(intent.getStringExtra(EXTRA_TOKEN))){
					// senderId falls back to 0 when the extra is absent.
					int senderId = intent.getIntExtra(EXTRA_SENDER_ID, 0);
					String what = intent.getStringExtra(EXTRA_WHAT);
					String lastLine = intent.getStringExtra(EXTRA_LAST_LINE);
					// An update carries only the last line; a completion carries only the full
					// result.
					if(what.equals(EXTRA_WHAT_VALUE_UPDATE)){
						raiseOnScriptOutputUpdate(senderId, lastLine);
					}
					else if(what.equals(EXTRA_WHAT_VALUE_COMPLETE)){
						String fullResult = intent.getStringExtra(EXTRA_FULL_RESULT);
						raiseOnScriptCompleteListener(senderId, fullResult);
					}
				}
			}
		};
		
		registerReceiver(mScriptRunningMonitor, new IntentFilter(REPORT_ACTION));
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mScriptRunningMonitor);
	}
	
	/**
	 * This method must be used for informing progress when executing a script
	 * @param fullSource pass this param with non-null value to tell that script is complete
	 */
	public static void sendScriptRunningResult(Activity context,
			String lastLine, String fullSource){
		Intent it = new Intent(REPORT_ACTION);
		// setPackage limits delivery to this app's own receivers.
		it.setPackage(context.getPackageName());
		it.putExtra(EXTRA_TOKEN, REPORT_TOKEN);
		// A null fullSource means a progress update. Any non-null value, even "", marks the script
		// complete, and lastLine is not sent.
		if(fullSource == null){
			it.putExtra(EXTRA_WHAT, EXTRA_WHAT_VALUE_UPDATE);
			it.putExtra(EXTRA_LAST_LINE, lastLine);
		}
		else{
			it.putExtra(EXTRA_WHAT, EXTRA_WHAT_VALUE_COMPLETE);
			it.putExtra(EXTRA_FULL_RESULT, fullSource);
		}
		context.sendBroadcast(it);
	}
}
