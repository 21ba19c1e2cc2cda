/*
 * Shows a ProgressBar control in one of two ways. A determinate control appears as a bar in a
 * dialog-themed layout, and an indeterminate one as a ProgressDialog over a translucent screen.
 * Later updates arrive through onControlUpdated and are matched by id. An update action refreshes
 * the title, message or progress, and a dismiss action closes the dialog and finishes the
 * activity.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class ProgressBarActivity extends ControlActivity implements ControlActivity.OnControlUpdatedListener{
	
	private ProgressBar mControl;
	private TextView lblMessage, lblTitle;
	private android.widget.ProgressBar prg;
	
	private ProgressDialog prgDialog;
	
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     mControl = (ProgressBar) control;
	     setOnControlUpdatedListener(this);
	     
	    
	     // requestWindowFeature has to come before any content is set, and the theme is chosen
	     // before the layout or dialog is shown.
	     this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     if(!mControl.indetermine) {
	    	 this.setTheme(android.R.style.Theme_Dialog);
	    	 this.setContentView(R.layout.progressbar);
	    	 
	    	 lblTitle = (TextView)findViewById(R.id.lblTitle);
		     lblMessage = (TextView)findViewById(R.id.lblMessage);
		     prg = (android.widget.ProgressBar) findViewById(R.id.prg);
		     prg.setMax(mControl.max);
			  prg.setProgress(mControl.progress);
			  
			  lblTitle.setText(mControl.title);
			  lblMessage.setText(mControl.message);
	     } else {
	    	 this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
	    	 prgDialog = ProgressDialog.show(this, mControl.title, mControl.message, true, mControl.cancelable);
	    	 if(mControl.cancelable)
	    		 prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		    		@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						// the translucent screen holds nothing else, so it closes with its dialog
						finish();
					}
	    		 });
	     }   
	}

	@Override
	public void onControlUpdated(Control oldObject, Control newObject) {
		ProgressBar p = (ProgressBar)newObject;
		// Updates carrying a different id are ignored. An empty or null title or message keeps the
		// current text.
		if(oldObject.id.equals(p.id)){
			if(p.action == ProgressBar.ACTION_UPDATE){
				if(!mControl.indetermine){
					if(p.title != null && p.title.length() > 0)
						lblTitle.setText(p.title);
					if(p.message != null && p.message.length() > 0)
						lblMessage.setText(p.message);
					// Progress applies only to the determinate bar; the indeterminate dialog has
					// no progress value.
					prg.setProgress(p.progress);
				} else {
					if(prgDialog != null){
						if(p.title != null && p.title.length() > 0)
							prgDialog.setTitle(p.title);
						if(p.message != null && p.message.length() > 0)
							prgDialog.setMessage(p.message);
					}
				}
			} else if(p.action == ProgressBar.ACTION_DISMISS){
				// prgDialog is created only in the indeterminate branch of onCreate, so it is null
				// for a determinate bar.
				if(prgDialog != null)
					prgDialog.dismiss();
				
				this.finish();
			}
		}
	}
}
