/*
 * Shows the privacy policy by loading a fixed web page into a WebView, with the base context
 * wrapped by Utility.changeLang using "ar".
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.other.Utility;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);

        WebView webView = (WebView)findViewById(R.id.privacy_policy_webView);
        // No WebView settings or clients are changed here, so the page loads with the WebView's
        // defaults.
        webView.loadUrl("https://privacy-policy.example/home");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang_code = "ar";
        Context context = Utility.changeLang(newBase, lang_code);
        super.attachBaseContext(context);
    }
}
