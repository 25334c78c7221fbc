/*
 * Lists saved favorites. onCreate sets the layout, requests ads according to string flags held in
 * MainActivity, and installs the toolbar with an up button. It then copies every row from
 * Minasat3SKDbHelper.getAllFavorites into SingleItemModel objects, reverses them and hands them to
 * TitlesRecyclerViewAdapter in a vertical LinearLayoutManager. The base context is wrapped by
 * Utility.changeLang with "ar", and the toolbar home item acts as back.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.adapters.TitlesRecyclerViewAdapter;
import com.velrilia.minasat3sk.models.SingleItemModel;
import com.velrilia.minasat3sk.other.Minasat3SKDbHelper;
import com.velrilia.minasat3sk.other.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class FavoritesActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    ListView listView;
    Minasat3SKDbHelper dbHelper;
    ArrayList<SingleItemModel> favorites_array = new ArrayList<>();
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView_favorites);
        dbHelper = new Minasat3SKDbHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_activityFavorite);

        //////////////// Advertisement ////////////////////////////
        if (MainActivity.H_APP_ADMOB_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_ADID_BANNER_MAIN, findViewById(R.id.adViewBanner_favorites));
        }
        if (MainActivity.H_APP_FAN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_FAN_BANNER_ID, findViewById(R.id.adViewBanner_favorites));
        }
        if (MainActivity.H_APP_APPLOVIN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, null, findViewById(R.id.adViewBanner_favorites));
        }
        if (MainActivity.H_APP_ADMOB_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, MainActivity.H_APP_ADID_INTERS);
        }
        if (MainActivity.H_APP_FAN_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, MainActivity.H_APP_FAN_INTERSTITIAL_ID);
        }
        if (MainActivity.H_APP_APPLOVIN_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, null);
        }
        /////////////////////////////////////////////////////////

        setSupportActionBar(toolbar);
        // getSupportActionBar returns non-null only after the setSupportActionBar call above, so
        // these calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.favorites);


        Cursor cursor = dbHelper.getAllFavorites();
        // moveToFirst returns false on an empty result, so no saved rows gives an empty list and
        // an empty RecyclerView rather than an error.
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position and index 0 is never read, so these indices must
                // follow the column order of the favorites query.
                String title = cursor.getString(1);
                String url = cursor.getString(2);
                String img_url = cursor.getString(3);
                String type = cursor.getString(4);

                favorites_array.add(new SingleItemModel(title, url, img_url, type));

            } while(cursor.moveToNext());
        }

        // The cursor is closed once all rows are copied into models, so the adapter never holds
        // it.
        cursor.close();

        // Reversal shows rows in the opposite order to the query's: rows A, B, C appear as C, B,
        // A.
        Collections.reverse(favorites_array);
        TitlesRecyclerViewAdapter itemListDataAdapter = new TitlesRecyclerViewAdapter(this, favorites_array, 3);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(itemListDataAdapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang_code = "ar";
        Context context = Utility.changeLang(newBase, lang_code);
        super.attachBaseContext(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
