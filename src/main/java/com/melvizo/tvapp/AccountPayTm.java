/*
 * Runs the payment-code check screen: onCreate loads the session and API server, then binds the
 * code field and the submit button, which gets a FocusHighlighter with kind 3. buttonClick sends
 * the encoded code to the status-check path through a RequestTask. The class does not override
 * attachBaseContext, so the saved locale, density and width are not applied here.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.FocusHighlighter;
import app.tvui.RequestTask;

public class AccountPayTm extends Activity {
    public static String session = "";
    public static String apiServer = "";
    public EditText codeEdit;
    public Button submitButton;


    @Override
    public final void onCreate(Bundle arg) {
        super.onCreate(arg);

        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String langCode = sp.getString("languagesaved", "th");
        session = sp.getString("Session", "");
        apiServer = sp.getString("api_server", "nope");
        String staticServer = sp.getString("static_server", "nope");

        setContentView(R.layout.activity_account_pay_tm);

        ImageView image1 = findViewById(R.id.img3);
        ImageView image2 = findViewById(R.id.img4);
        TextView errorText = findViewById(R.id.txtErr);

        codeEdit = findViewById(R.id.editText1);
        submitButton = findViewById(R.id.button1);

        submitButton.setOnFocusChangeListener(new FocusHighlighter(this, 3));

    }

    public void buttonClick(View v)
    {

        String path = apiServer+getResources().getString(R.string.api_path)+"user/payment/truemoney/check_status/";
        // Only the code goes into the query; the session is not sent.
        String url = path +
                "?code="+Uri.encode(codeEdit.getText().toString());

        // the query holds the payment code, so only the path is logged
        Log.e("xmlurl",path);

        // Two fresh single-slot arrays go to RequestTask with kind 0.
        String[] uid = new String[1];
        String[] json = new String[1];
        new RequestTask(AccountPayTm.this, url, uid, json, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AccountPayTm.this);

    }
}
