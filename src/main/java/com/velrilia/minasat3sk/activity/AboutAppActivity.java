/*
 * Shows the about screen with a version label, opens the licenses screen on request, and passes
 * its base context through Utility.changeLang with the "ar" code before the superclass stores it.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.other.Utility;

public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);
        TextView appVersion = (TextView)findViewById(R.id.appVersion);
        // The version string resource is joined directly to the literal, so any separating space
        // must come from the resource.
        appVersion.setText(getString(R.string.version) + "2.2.4");
    }

    public void showLicensesDetails(View v){
        Intent intent = new Intent(this, LicensesActivity.class);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang_code = "ar";
        Context context = Utility.changeLang(newBase, lang_code);
        super.attachBaseContext(context);
    }
}
