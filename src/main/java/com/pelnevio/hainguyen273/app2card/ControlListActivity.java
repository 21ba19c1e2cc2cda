/*
 * Gives list screens the same control handling as ControlActivity on a ListActivity base. The
 * starting intent's control is unescaped and stored, CONTROL_UPDATED broadcasts reach an optional
 * listener, and answers leave as RESULT_RETURNED broadcasts sent with the permission constant that
 * ControlActivity defines. The valueReturned flag lets onDestroy send an empty answer when an
 * interactive control closes unanswered. createControlActivityIntent repeats the type-to-activity
 * mapping.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ControlListActivity extends ListActivity {
    /**
     * Filled once in onCreate and kept as the old value passed to the listener.
     */
    protected Control control;
    /**
     * Guards against a second answer from onDestroy after a subclass has already replied.
     */
    protected boolean valueReturned = false;
    protected BroadcastReceiver mUpdateReceiver;

    OnControlUpdatedListener mOnControlUpdatedListener = null;

    protected void setOnControlUpdatedListener(OnControlUpdatedListener OnControlUpdatedListener) {
        this.mOnControlUpdatedListener = OnControlUpdatedListener;
    }

    /**
     * The new control comes straight from the broadcast without formatStrings.
     */
    private void raiseOnControlUpdated(Control newObject) {
        if (mOnControlUpdatedListener != null) {
            mOnControlUpdatedListener.onControlUpdated(control, newObject);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.pelnevio.VisualShell.action.CONTROL_UPDATED")) {
                    Control newObj = (Control) intent.getSerializableExtra("control");
                    raiseOnControlUpdated(newObj);
                }
            }
        };
        // only senders that hold the app's own permission reach it
        registerReceiver(mUpdateReceiver, new IntentFilter("com.pelnevio.VisualShell.action.CONTROL_UPDATED"), ControlActivity.CONTROL_PERMISSION, null);

        // A missing extra finishes the activity, and control stays null.
        Serializable control = this.getIntent().getSerializableExtra("control");
        if (control != null) {
            this.control = Control.formatStrings(control);
        } else {
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
        }
        // started without a control: nothing was asked, so nothing is returned
        if (control != null && control.type != Control.TYPE_PROGRESS
                && control.type != Control.TYPE_TOAST
                && control.type != Control.TYPE_MESSAGE//Add your control type if want to check here
                ) {
            // Only types other than progress, toast and message reach here; the empty answer keeps
            // the waiting side from going without a reply. The activity is already closing, so
            // finish is not requested.
            if (!valueReturned) {
                returnResult("", false);
            }
        }
    }

    protected void returnResult(String value) {
        returnResult(value, true);
    }

    protected void returnResult(String value, boolean finishActivity) {
        // Must be set before finish, whose onDestroy checks it.
        this.valueReturned = true;
        Intent it = new Intent("com.pelnevio.VisualShell.action.RESULT_RETURNED");
        it.putExtra("value", value);
        // only the app's own receivers, which hold its permission, read the value
        sendBroadcast(it, ControlActivity.CONTROL_PERMISSION);
        if (finishActivity) {
            this.finish();
        }
    }

    /**
     * Same mapping as ControlActivity: the type picks the activity and a log line with its title,
     * or a toast's message. A mismatched class throws ClassCastException; unmatched types go to
     * DialogActivity and log nothing.
     */
    public static Intent createControlActivityIntent(Context context, Control ctl, StringBuilder logString) {
        Class<?> activityClass = DialogActivity.class;
        switch (ctl.type) {
            case Control.TYPE_APP:
                activityClass = AppBrowserActivity.class;
                logString.append("show app browser '" + ((AppBrowser) ctl).title + "'");
                break;
            case Control.TYPE_DIALOG:
                activityClass = DialogActivity.class;
                logString.append("show dialog '" + ((DialogBox) ctl).title + "'");
                break;
            case Control.TYPE_FILE:
                activityClass = FileChoserActivity.class;
                logString.append("show file box '" + ((FileChoser) ctl).title + "'");
                break;
            case Control.TYPE_INPUT:
                activityClass = InputBoxActivity.class;
                logString.append("show input box '" + ((InputBox) ctl).title + "'");
                break;
            case Control.TYPE_LIST:
                activityClass = ListBoxActivity.class;
                logString.append("show list box '" + ((ListBox) ctl).title + "'");
                break;
            case Control.TYPE_PROGRESS:
                activityClass = ProgressBarActivity.class;
                logString.append("show progress '" + ((ProgressBar) ctl).title + "'");
                break;
            case Control.TYPE_TOAST:
                activityClass = ToastMessageActivity.class;
                logString.append("show toast message '" + ((ToastMessage) ctl).message + "'");
                break;
            case Control.TYPE_MESSAGE:
                activityClass = MessageActivity.class;
                logString.append("show message '" + ((Message) ctl).title + "'");
                break;
        }

        Intent it = new Intent(context, activityClass);
        it.putExtra("control", ctl);
        return it;
    }

    /**
     * Callback for subclasses that follow CONTROL_UPDATED changes.
     */
    protected interface OnControlUpdatedListener {
        void onControlUpdated(Control oldControl, Control newControl);
    }
}
