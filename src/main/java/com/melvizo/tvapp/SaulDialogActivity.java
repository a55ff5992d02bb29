/*
 * Shows a small dialog whose text and buttons depend on the "type" extra. "privmsg" shows the
 * message with only an OK button, while "reminder" and "goal" offer "Go to Channel" and Cancel.
 * The button actions live in DialogDismissListener and LastChannelClickListener; each is handed
 * this activity and a mode number that differs by type.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.DialogDismissListener;
import app.tvui.LastChannelClickListener;

public class SaulDialogActivity extends Activity {

    public TextView saulText;
    public Button btnOK;
    public Button btnCancel;

    @Override
    public final void onBackPressed() {
        Boolean opened = HomeActivity.appUpToDate;
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saul_dialog);
        saulText = findViewById(R.id.saulText);
        btnOK = findViewById(R.id.btnOK);
        btnCancel = findViewById(R.id.btnCancel);
        // The three checks are independent. A missing type extra throws NullPointerException at
        // the first one, and an unknown type leaves both buttons as the layout defines them.
        if (getIntent().getStringExtra("type").equals("privmsg")) {
            saulText.setText(getIntent().getStringExtra("msg"));
            btnOK.setOnClickListener(new DialogDismissListener(SaulDialogActivity.this, 0));
            btnOK.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("type").equals("reminder")) {
            String msgInput = getIntent().getStringExtra("msg");
            // The message holds fields joined by "||", the first being a channel id; "42||Kick-off
            // soon" shows "Kick-off soon" for channel 42. A message with fewer than two fields
            // throws ArrayIndexOutOfBoundsException.
            String[] split = msgInput.split("\\|\\|");
            String channelId = split[0];
            saulText.setText(split[1]);
            btnOK.setText("Go to Channel");
            btnOK.setOnClickListener(new LastChannelClickListener(SaulDialogActivity.this, channelId, 0));
            btnCancel.setOnClickListener(new DialogDismissListener(SaulDialogActivity.this, 1));
            btnOK.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }
        if (getIntent().getStringExtra("type").equals("goal")) {
            String msgInput = getIntent().getStringExtra("msg");
            // Goal messages show the third field, so they need at least three fields; the second
            // field is not shown.
            String[] split = msgInput.split("\\|\\|");
            String channelId = split[0];
            saulText.setText(split[2]);
            btnOK.setText("Go to Channel");
            btnOK.setOnClickListener(new LastChannelClickListener(SaulDialogActivity.this, channelId, 1));
            btnCancel.setOnClickListener(new DialogDismissListener(SaulDialogActivity.this, 2));
            btnOK.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }
    }

}
