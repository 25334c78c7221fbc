package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.other.Utility;

/**
 * Shown instead of the catalogue while the settings page's for_review_2 is "true": the app's name,
 * its description and what is new, all from the settings page.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activityNews);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.news);

        ((TextView) findViewById(R.id.news_appName)).setText(MainActivity.H_APPNAME_AR);
        ((TextView) findViewById(R.id.news_appDescription)).setText(MainActivity.H_APPDESCRIPTION);

        // Split on "-" as the update dialog does.
        String whatsNew = getString(R.string.new_features) + "\n";
        for (String s : MainActivity.H_APP_WHATSNEW.split("-"))
            whatsNew += "■ " + s.trim() + "\n";
        ((TextView) findViewById(R.id.news_whatsNew)).setText(whatsNew);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Utility.changeLang(newBase, "ar"));
    }
}
