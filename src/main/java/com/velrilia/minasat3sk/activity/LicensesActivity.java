/*
 * Shows a list screen of licence texts taken from a string-array resource, under a toolbar whose
 * up arrow acts as Back, with Arabic resources forced through the base context.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.other.Utility;

/**
 * Lists the open-source libraries the app ships, each with its licence.
 */
public class LicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activityLicenses);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.licenses);

        ListView listView = (ListView) findViewById(R.id.licenses_list);
        // Each array entry becomes one row in the platform's one-line text layout, and the array's
        // order is the display order.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.licenses)));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before the activity attaches makes every resource lookup,
        // including the title and the list, resolve in Arabic.
        super.attachBaseContext(Utility.changeLang(newBase, "ar"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
