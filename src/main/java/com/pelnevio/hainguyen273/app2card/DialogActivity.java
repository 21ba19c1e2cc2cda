/*
 * Shows a DialogBox control as an alert dialog and reports the chosen button's value. Up to three
 * buttons become the positive, neutral and negative buttons under the message text; more than
 * three become a single-choice list, with the text moved into a custom title. Each choice or
 * cancel goes through returnResult, which closes the activity.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class DialogActivity extends ControlActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any Control class other than DialogBox throws ClassCastException here.
        final DialogBox dialog = (DialogBox) control;
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(dialog.title);

        //Set icon
        if (dialog.iconFile != null) {
            File fIcon = new File(dialog.iconFile);
            Drawable icon = null;
            // A missing file keeps the default icon; a found image is shrunk by
            // Utils.createIconThumbnail first.
            if (fIcon.exists()) {
                icon = Drawable.createFromPath(dialog.iconFile);
                icon = Utils.createIconThumbnail(icon, getResources());
                dlg.setIcon(icon);
            }
        }

        int buttonCount = dialog.buttons.size();
        if (buttonCount <= 3) {
            dlg.setMessage(dialog.text);
            for (int i = 0; i < buttonCount; i++) {
                // A new final per pass, so each listener keeps its own button's value.
                final DialogBoxButton btn = dialog.buttons.get(i);
                // Position picks the slot: first positive, second neutral, third negative.
                if (i == 0)
                    dlg.setPositiveButton(btn.name, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnResult(btn.value);
                        }
                    });
                if (i == 1)
                    dlg.setNeutralButton(btn.name, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnResult(btn.value);
                        }
                    });
                if (i == 2)
                    dlg.setNegativeButton(btn.name, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnResult(btn.value);
                        }
                    });
            }
        } else {
            // An AlertDialog shows either a message or a list, so the text moves into a custom
            // title view.
            TextView txtTitle = new TextView(DialogActivity.this);
            txtTitle.setPadding(10, 10, 10, 10);
            txtTitle.setText(dialog.text);
            txtTitle.setTextSize(17);
            txtTitle.setTextColor(Color.WHITE);
            txtTitle.setBackgroundColor(Color.BLACK);
            dlg.setCustomTitle(txtTitle);

            CharSequence[] texts = new CharSequence[buttonCount];
            for (int i = 0; i < buttonCount; i++) {
                texts[i] = dialog.buttons.get(i).name;
            }

            // -1 preselects nothing; a tap returns that button's value, which finishes the
            // activity, then dismisses the dialog.
            dlg.setSingleChoiceItems(texts, -1, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    returnResult(dialog.buttons.get(which).value);
                    dialogInterface.dismiss();
                }
            });
        }

        // When false, back does not close the dialog, so only a button ends it.
        dlg.setCancelable(dialog.cancelable);
        if (dialog.cancelable) {
            dlg.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling answers with an empty string.
                    returnResult("");
                }
            });
        }

        dlg.show();
    }
}
