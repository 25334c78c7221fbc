/*
 * Hosts the app's main screen: a navigation drawer whose items either swap a content fragment into
 * R.id.frame or open other activities, dialogs and links. On start, the getUpdates task uses Jsoup
 * on a background thread to fetch a remote HTML settings page, retrying up to five times. It
 * caches that page in SharedPreferences and parses the cached copy into the public static H_APP_
 * fields. Only after the task finishes does onPostExecute load the drawer header and first
 * fragment, offer an update download, show remote messages and start ads, all of which read those
 * fields. The static navItemIndex and CURRENT_TAG hold the selected screen; menu clicks and back
 * presses set them and then call loadHomeFragment, which posts the fragment swap to the
 * main-thread handler.
 */
package com.velrilia.minasat3sk.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.broadcast_receivers.NotificationEventReceiver;
import com.velrilia.minasat3sk.fragment.CompletedTvSeriesFragment;
import com.velrilia.minasat3sk.fragment.HomeFragmentBeta;
import com.velrilia.minasat3sk.fragment.MoviesFragment;
import com.velrilia.minasat3sk.fragment.TvSeriesFragment;
import com.velrilia.minasat3sk.other.AppRater;
import com.velrilia.minasat3sk.other.CircleTransform;
import com.velrilia.minasat3sk.other.Connectivity;
import com.velrilia.minasat3sk.other.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MainActivity extends AppCompatActivity {

    /**
     * Fragment tags: loadHomeFragment looks up CURRENT_TAG in the fragment manager to decide
     * whether the chosen screen is already attached, so each screen needs its own distinct tag.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_TV_SERIES = "tv_series";
    private static final String TAG_MOVIES = "movies";
    private static final String TAG_LATEST_RELEASES = "latest_releases";
    private static final String TAG_COMPLETED_TVSERIES = "completed_tvseries";
    private static final String TAG_NOTIFICATIONS = "notifications";
    private static final String urlNavHeaderBg = "https://images.example/nav_header_bg.jpg";
    private static final String urlProfileImg = "https://images.example/profile.jpg";
    // index to identify current nav menu item
    public static int navItemIndex = 0;
    // tags used to attach the fragments
    public static String CURRENT_TAG = TAG_HOME;
    /**
     * Dialog id handled by onCreateDialog; the value 0 selects the horizontal download progress
     * dialog, and any other id yields null.
     */
    public static final int progress_bar_type = 0;
    // toolbar titles respected to selected nav menu item
    private String[] activityTitles;
    /**
     * Assigned only by onCreateDialog; the getUpdates task declares its own field with the same
     * name, so pDialog inside that task means the task's spinner, not this one.
     */
    ProgressDialog pDialog;
    /**
     * Set to this activity in onCreate before anything else uses it; anonymous listeners and the
     * getUpdates task build dialogs and intents with it.
     */
    Context context;
    /**
     * Created on the main thread in onCreate, so runnables posted to it (the fragment swaps) run
     * on the UI thread after the current message finishes.
     */
    private Handler mHandler;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Set only by the exit button on the overlay; when true, onBackPressed hands the press to the
     * platform instead of showing the exit overlay again.
     */
    boolean exit = false;
    private DrawerLayout drawer;
    private SearchView searchView;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private ImageView imgNavHeaderBg, imgProfile;
    private TextView txtName, txtWebsite;
    private View navHeader;
    FrameLayout frame;
    LinearLayout btnMoreInfo;
    AdView mAdView;
    /**
     * Private preferences file that holds the shortcut flag, the remote last-update stamp and the
     * cached settings HTML under "updatedContent".
     */
    private SharedPreferences appSettings;
    private SharedPreferences.Editor prefEditor;
    /**
     * Created in onCreate; the all-series menu item shows it only when an ad has finished loading
     * and the tap counter allows it.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Never changed in this class, so back from any non-home screen always returns to home before
     * the exit overlay is considered.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Set when the no-internet dialog closes without a successful retry; onBackPressed then skips
     * the drawer, home and exit checks and finishes at once.
     */
    private boolean comesFromNoInternetDialog = false;
    /**
     * Set by a successful retry before the dialog closes, so the dismiss listener, which also
     * fires on that close, does not treat it as a request to leave.
     */
    private boolean comesFromRetry = false;
    /**
     * Filled by updateStaticVariables from the remote settings HTML; they stay null until the
     * first successful parse, and flag fields are compared against the literal "true".
     */
    public static String H_APP_C911ANNONCE,H_APP_SHARE_APP_LINK,H_APP_SHOW_UPDATE_MESSAGE_FOR_VERSION_UNDER,H_APP_MESSAGE_BODY,H_APP_UPDATE_MESSAGE_BODY,H_APP_MESSAGE_NEG_BTN,H_APP_MESSAGE_POS_BTN,H_APP_MESSAGE_PACK_NAME,H_APP_UPDATE_MESSAGE_NEG_BTN,H_APP_UPDATE_MESSAGE_POS_BTN,H_APP_UPDATE_MESSAGE_PACKAGE_NAME,H_APP_MESSAGE_TITLE,
            H_APP_ID, H_APP_ADMOB_SHOW_BANNER , H_APP_ADMOB_SHOW_INTERSTITIAL, H_APP_ADMOB_SHOW_BANNER_BETWEEN_CONTENT_1, H_APP_ADMOB_SHOW_BANNER_BETWEEN_CONTENT_2, H_APP_FAN_SHOW_BANNER, H_APP_FAN_SHOW_INTERSTITIAL, H_APP_FAN_SHOW_NATIVE_AD, H_APP_FAN_SHOW_NATIVE_HSCROLL_AD, H_APP_FAN_SHOW_NATIVE_AD_ON_EXIT, H_APP_FAN_SHOW_NATIVE_HEADER, H_APP_APPLOVIN_SHOW_BANNER, H_APP_APPLOVIN_SHOW_INTERSTITIAL, H_APP_APPLOVIN_SHOW_BANNER_BETWEEN_CONTENT_1, H_APP_APPLOVIN_SHOW_BANNER_BETWEEN_CONTENT_2,H_APP_FAN_BANNER_ID, H_APP_FAN_INTERSTITIAL_ID, H_APP_FAN_NATIVE_ID, H_APP_FAN_NATIVE_HSCROLL_ID, H_APP_FAN_NATIVE_EXIT_ID,H_APP_VP_FAN_BANNER_ID,H_APP_VP_FAN_INTERSTITIAL_ID, H_APP_VP_FAN_NATIVE_ID, H_APP_VP_ADMOB_SHOW_BANNER, H_APP_VP_ADMOB_SHOW_INTERSTITIAL, H_APP_VP_ADMOB_SHOW_BANNER_TOP, H_APP_VP_ADMOB_SHOW_BANNER_MEDIUM, H_APP_VP_FAN_SHOW_BANNER, H_APP_VP_FAN_SHOW_INTERSTITIAL, H_APP_VP_FAN_SHOW_NATIVE_AD, H_APP_VP_APPLOVIN_SHOW_BANNER,H_APP_VP_APPLOVIN_SHOW_INTERSTITIAL,
            H_APPNAME_ENG, H_APPNAME_AR, H_APPVERSION, H_APPWEBSITE, H_APPDLDLINK,H_APP_SHOW_UPDATE_MESSAGE,H_APP_SHOW_ALERT_FOR_SPECIFIC_VERSION,H_APP_SHOW_ALERT_ALL_VERSION,H_APP_SHOW_ALERT_MESSAGE, H_APPDESCRIPTION,H_APP_MESSAGE_LINK,H_APP_UPDATE_MESSAGE_LINK, H_APP_WHATSNEW, H_APP_SHOULD_USE_CUPDATE, H_APP_SHOULD_USE_ADMOB_ADS, H_APP_ADID_BANNER_MAIN, H_APP_ADID_INTERS, H_APP_ADID_NATIVE_MAIN,H_APP_CAD_IMG,H_APP_CAD_TITLE,H_APP_CAD_DESCRIPTION,H_APP_CAD_LINK,H_APP_CAD_IMG_HEADERDRAWER;
    /**
     * Rebuilt as a new list on each parse, one entry per p element inside #H_blackListLinks; null
     * until settings have been parsed once.
     */
    public static ArrayList<String> H_APP_BLACK_LISTED_LINKS;
    public static String H_APP_C911ANNONCE_TITLE;
    public static String H_APP_C911ANNONCE_POS_BUTTON;
    public static String H_APP_C911ANNONCE_NEG_BUTTON;
    public static String H_APP_C911ANNONCE_LINK;
    public static String H_APP_C911ANNONCE_PACKAGE_NAME;
    public static String H_APP_UPDATE_MESSAGE_TITLE;
    public static String H_APP_SHOW_COSTUM_ADS;
    public static String H_APP_COSTUM_ADS_TITLE;
    public static String H_APP_COSTUM_ADS_IMAGE;
    public static String H_APP_COSTUM_ADS_LINK;
    public static String H_APP_COSTUM_ADS_PACKAGE_NAME;
    public static String H_APP_FOR_REVIEW;
    public static String H_APP_FOR_REVIEW_2;

    public static String H_APP_SHOULD_SHOW911ANNONCE;

    /**
     * Order matters here: views and preferences are looked up first, context is set before
     * anything that needs it, and the settings task starts last because its result drives the
     * header, fragments and ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Navigation view header
        navHeader = navigationView.getHeaderView(0);
        txtName = (TextView) navHeader.findViewById(R.id.name);
        txtWebsite = (TextView) navHeader.findViewById(R.id.website);
        imgNavHeaderBg = (ImageView) navHeader.findViewById(R.id.img_header_bg);
        imgProfile = (ImageView) navHeader.findViewById(R.id.img_profile);
        frame = (FrameLayout) findViewById(R.id.frame);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Opened before createShotcut, which reads the shortcut flag from it, and before any
        // getUpdates task, which caches the remote settings in it.
        appSettings = getSharedPreferences("APP_NAME", MODE_PRIVATE);
        prefEditor = appSettings.edit();

        // Needed before the InterstitialAd below and before defineToolBarParams, which resolves
        // the status bar color through it.
        context = this;
        mHandler = new Handler();
        mInterstitialAd = new InterstitialAd(context);

        // Adds the home-screen shortcut once: addShortcut stores the flag, so later launches skip
        // it unless an exception stopped the broadcast.
        createShotcut();

        defineToolBarParams();

        // Walks the content view tree as it exists now; fragments and dialogs added later are not
        // part of it and keep their own fonts.
        apply((ViewGroup) findViewById(android.R.id.content));

        // Titles are indexed by navItemIndex, so the array needs an entry at each index the menu
        // can set, up to 4 for the completed-series screen.
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        setSupportActionBar(toolbar);
//        Load nav drawer items
        setUpNavigationView();

        // Only a fresh start resets to home; after a recreation the static index and tag still
        // name the last screen shown.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
        }

        // When the connectivity check fails, the settings fetch waits until the retry button finds
        // a connection.
        if (!Connectivity.isConnected(this)){
            SweetAlertDialog noInternetDialog = new SweetAlertDialog(context,SweetAlertDialog.ERROR_TYPE);
            noInternetDialog.setTitleText(getString(R.string.error));
            noInternetDialog.setContentText(getString(R.string.noInternet));
            noInternetDialog.setConfirmText(getString(R.string.retry));
            noInternetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    if(Connectivity.isConnected(context)){
                        // Flag set before dismissing so the dismiss listener below sees it and
                        // keeps the activity open.
                        comesFromRetry = true;
                        sDialog.dismissWithAnimation();
                        // A new task is started for each successful retry because a task instance
                        // can execute only once.
                        new getUpdates().execute();
                    }else{
                        Snackbar.make(findViewById(R.id.frame), R.string.retry_description2, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
            noInternetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any close without a successful retry leaves the activity:
                    // comesFromNoInternetDialog makes onBackPressed finish directly.
                    if (!comesFromRetry)
                    {
                        comesFromNoInternetDialog = true;
                        onBackPressed();
                    }
                }
            });
            noInternetDialog.show();
        }else{
            new getUpdates().execute();
        }
        AppRater.app_launched(this);

        NotificationEventReceiver.setupAlarm(getApplicationContext());

        // Exit overlay buttons: exit sets the flag so onBackPressed finishes the activity, while
        // cancel only hides the overlay again.
        findViewById(R.id.exitBTn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit = true;
                onBackPressed();
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.exit_view).setVisibility(View.GONE);
            }
        });


    }

    /**
     * On API 21 and above the window draws its own status bar background, tinted with the primary
     * color; older versions keep the default bar.
     */
    public void defineToolBarParams(){
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context,R.color.colorPrimary));
        }
    }

    /**
     * Skips the broadcast once the "shortcut" preference is true; a failure inside addShortcut is
     * printed and swallowed so startup continues.
     */
    public void createShotcut(){
        if (!appSettings.getBoolean("shortcut",false)){
            try {
                addShortcut();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the legacy launcher install-shortcut broadcast whose shortcut starts SplashActivity
     * with the app icon and a fixed label.
     */
    private void addShortcut() {
        //Adding shortcut for SplashActivity
        //on Home screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                SplashActivity.class);
        // ACTION_MAIN makes the shortcut start SplashActivity as an ordinary launch.
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Minasat3SK TV");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        R.drawable.ic_launcher_main));

        addIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Sent through the application context; the flag is stored right after, without any reply
        // telling whether a launcher accepted the shortcut.
        getApplicationContext().sendBroadcast(addIntent);
        prefEditor.putBoolean("shortcut", true);
        prefEditor.apply();
    }



    /***
     * Load navigation menu header information
     * like background image, profile image
     * name, website, notifications action view (dot)
     */
    private void loadNavHeader() {
        // Reads the remotely set title, description and image addresses, so it runs only from
        // onPostExecute after settings have been parsed; before that these fields are null.
        txtName.setText(H_APP_CAD_TITLE);
        txtWebsite.setText(H_APP_CAD_DESCRIPTION);

        // loading header background image
        Glide.with(this).load(H_APP_CAD_IMG_HEADERDRAWER)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imgNavHeaderBg);

        // Loading profile image
        Glide.with(this).load(H_APP_CAD_IMG)
                .crossFade()
                .thumbnail(0.5f)
                .bitmapTransform(new CircleTransform(this))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imgProfile);

        // showing dot next to notifications label
        navigationView.getMenu().findItem(R.id.nav_notifications).setActionView(R.layout.menu_dot);
    }


    /**
     * Depth-first walk of the view tree; a TextView or any subclass of it, such as Button or
     * EditText, gets the font, and every other ViewGroup is searched recursively.
     */
    protected void apply(ViewGroup vg) {
        Typeface type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DroidKufi-Regular.ttf"); // Font included in assets
        for(int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            // TextView is tested first, so a view that is a TextView is not searched for children.
            if(v instanceof TextView) {
                ((TextView) v).setTypeface(type);
            }
            else if(v instanceof ViewGroup)
                apply((ViewGroup) v);
        }
    }

    /**
     * Updates the menu check and toolbar title first, then either just closes the drawer or posts
     * a fragment swap; the menu is rebuilt for the new index in both the swap and default paths.
     */
    private void loadHomeFragment() {
        // selecting appropriate nav menu item
        selectNavMenu();

        // set toolbar title
        setToolbarTitle();

        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            drawer.closeDrawers();
            return;
        }

        // Sometimes, when fragment has huge data, screen seems hanging
        // when switching between navigation menus
        // So using runnable, the fragment is autmatically loaded into FrameLayout
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                // Built inside the runnable, so the transaction uses the fragment manager state at
                // the time the handler runs it, not at the time of the click.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // replace removes whatever occupies R.id.frame and tags the new fragment with
                // CURRENT_TAG, which the lookup above checks on the next call.
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                // commitAllowingStateLoss lets the posted swap go through even if the activity
                // state was already saved by the time the handler runs it; such a swap is then not
                // restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // If mPendingRunnable is not null, then add to the message queue
        if (mPendingRunnable != null) {
            // The runnable runs only after this method returns, so closing the drawer and
            // refreshing the menu below happen before the fragment appears.
            mHandler.post(mPendingRunnable);
        }

        //Closing drawer on item click
        drawer.closeDrawers();

        // refresh toolbar menu
        invalidateOptionsMenu();
    }

    /**
     * Maps navItemIndex to a new fragment instance on every call: 0 gives home, 1 the series list
     * used by latest releases, 2 movies, 4 completed series, and any index outside the cases falls
     * back to home.
     */
    private Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 0:
                // home
                HomeFragmentBeta homeFragment = new HomeFragmentBeta();
                return homeFragment;
            case 1:
                // tv series fragment
                TvSeriesFragment tvSeriesFragment = new TvSeriesFragment();
                return tvSeriesFragment;
            case 2:
                // movies fragment
                MoviesFragment moviesFragment = new MoviesFragment();
                return moviesFragment;
            case 3:
                return null;
            case 4:
                CompletedTvSeriesFragment completedTvSeriesFragment = new CompletedTvSeriesFragment();
                return completedTvSeriesFragment;
            default:
                return new HomeFragmentBeta();
        }
    }

    /**
     * Depends on setSupportActionBar having run in onCreate; otherwise getSupportActionBar returns
     * null.
     */
    private void setToolbarTitle() {
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    /**
     * Uses the index as a menu position, so menu order must match navItemIndex values; for example
     * the completed-series item sets 4, so it has to be the fifth item in the menu.
     */
    private void selectNavMenu() {
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    /**
     * Items that set an index and tag break out to the shared checked-state code and
     * loadHomeFragment; items that open a link, dialog or another screen and then return true skip
     * both.
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Home goes back to index 0 with the home tag so loadHomeFragment can
                    // recognise an attached home fragment.
                    case R.id.nav_home:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        break;
                    // The completed list is index 4, which getHomeFragment maps to
                    // CompletedTvSeriesFragment.
                    case R.id.nav_completeTvSeries:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_COMPLETED_TVSERIES;

                        break;
                    // Latest releases reuses index 1, whose fragment is TvSeriesFragment, under
                    // its own tag.
                    case R.id.nav_latestReleases:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_LATEST_RELEASES;
                        break;
                    case R.id.nav_movies:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_MOVIES;
                        break;
                    // Opens the full series list as a separate activity, sometimes behind an
                    // interstitial; it breaks rather than returns, so loadHomeFragment still runs
                    // afterwards with the unchanged current index.
                    case R.id.nav_allTvSeries:
                        drawer.closeDrawers();
                        // The interstitial path is taken only when an ad unit id was parsed and
                        // the remote AdMob flag is "true"; otherwise the list opens directly.
                        if (H_APP_ADID_INTERS != null && H_APP_SHOULD_USE_ADMOB_ADS.equals("true")) {
                           Log.d("Minasat3SK_log", Utility.getInterstitialShowCount(context)+"");
                           Log.d("Minasat3SK_log", Utility.getInterstitialShowCount(context)%3+"");
                            // The listener is replaced on every tap; onAdFailedToLoad and
                            // onAdClosed both open the list, so the user reaches it whether the ad
                            // fails or is dismissed, and onAdLoaded shows the ad as soon as a load
                            // finishes.
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    mInterstitialAd.show();
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    // Code to be executed when an ad request fails.
                                    Intent intent = new Intent(MainActivity.this, TvSeriesActivity.class);
                                    startActivity(intent);

                                }

                                @Override
                                public void onAdOpened() {
                                    // Code to be executed when the ad is displayed.
                                    Log.d("Ads", "onAdOpened");
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    // Code to be executed when the user has left the app.
                                    Log.d("Ads", "onAdLeftApplication");
                                }

                                @Override
                                public void onAdClosed() {
                                    // Code to be executed when the interstitial ad is closed.
                                    Intent intent = new Intent(MainActivity.this, TvSeriesActivity.class);
                                    startActivity(intent);

                                }
                            });
                            // An ad shows only when one is loaded and the stored counter is a
                            // multiple of 3: a count of 3 gives 3 % 3 == 0 and shows the ad, while
                            // a count of 4 goes straight to the list.
                            if (mInterstitialAd.isLoaded() && Utility.getInterstitialShowCount(context) % 3 == 0) {
                                mInterstitialAd.show();
                                // After the ad shows, the list opens from onAdClosed rather than
                                // here; a new request is then made so another ad can be ready for
                                // a later tap.
                                Utility.setInterstitialShowCount(context);
                                // Load ads again
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }else {
                                // The counter is updated on this path too, so taps that skip the
                                // ad still move it toward the next multiple of 3.
                                Utility.setInterstitialShowCount(context);
                                Intent intent = new Intent(MainActivity.this, TvSeriesActivity.class);
                                startActivity(intent);
                            }
                        }else {
                            Intent intent = new Intent(MainActivity.this, TvSeriesActivity.class);
                            startActivity(intent);
                        }
                        break;
                    // The notifications item opens FavoritesActivity and, like the all-series
                    // case, breaks to the shared code below instead of returning.
                    case R.id.nav_notifications:
                        drawer.closeDrawers();
                        Intent intent = new Intent(MainActivity.this, FavoritesActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.rate_app:
                        drawer.closeDrawers();

                        final String appPackageName = getPackageName();
                        // The market: scheme targets an installed store app; when no app handles
                        // it, ActivityNotFoundException falls back to the same details page on the
                        // web.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }
                        // Returns directly so the checked state and fragment load below are
                        // skipped for this item.
                        return true;
                    case R.id.share_app:
                        drawer.closeDrawers();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // Fixed share text with the remote share link appended directly after it,
                        // without a separator.
                        String shareBody = " \u0645\u0646\u0635\u0629 \u0639\u0634\u0642 \u0644\u0645\u0634\u0627\u0647\u062f\u0629 \u0627\u0644\u0645\u0633\u0644\u0633\u0644\u0627\u062a \u0648 \u0627\u0644\u0623\u0641\u0644\u0627\u0645 \u0627\u0644\u062a\u0631\u0643\u064a\u0629"+H_APP_SHARE_APP_LINK;
                        String shareSub = "قم بمشاركة التطبيق مع أصدقائك";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        // Chooser with an empty title, so the user picks the receiving app each
                        // time.
                        startActivity(Intent.createChooser(sharingIntent, ""));
                        return true;
                    case R.id.follow_us_on_facebook:
                        drawer.closeDrawers();
                        try {
                            // Tries the native app page scheme first; if starting it throws, the
                            // catch opens the web page address in a browser instead.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(browserIntent);
                        }catch (Exception e){
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage-000000000000000"));
                            context.startActivity(browserIntent);
                        }
                        return true;
                    case R.id.nav_about_us:
                        drawer.closeDrawers();
                        // About dialog inflated from R.layout.about_us with a single button that
                        // only closes it.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setIcon(R.drawable.Minasat3SK_icon);
                        alert.setTitle(R.string.about_Minasat3SK_tv);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogueView = inflater.inflate(R.layout.about_us, null);
                        alert.setView(dialogueView);
                        alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        return true;
                    case R.id.nav_privacy_policy:
                        drawer.closeDrawers();
                        // setPackage limits the intent to one browser package; when that package
                        // is not installed, startActivity throws and the catch retries without a
                        // package so any browser can open the page.
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy-policy"));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            browserIntent.setPackage("com.android.chrome");
                            context.startActivity(browserIntent);
                        }catch (Exception e){
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy-policy"));
                            context.startActivity(browserIntent);
                        }
                        return true;
                    case R.id.appInfo:
                        drawer.closeDrawers();
                        // App info opens AboutAppActivity and returns, leaving the current screen
                        // and menu state unchanged.
                        Intent intentX = new Intent(context, AboutAppActivity.class);
                        startActivity(intentX);
                        return true;
                    // Unknown items reset to index 0 and fall through to loadHomeFragment;
                    // CURRENT_TAG is left as it was.
                    default:
                        navItemIndex = 0;
                        break;
                }

                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                // Whatever the toggle above did, this call leaves the tapped item checked;
                // selectNavMenu in loadHomeFragment then checks the item at the index position.
                menuItem.setChecked(true);

                // Even when the tagged fragment is already attached, this still updates the menu
                // check and title and closes the drawer.
                loadHomeFragment();

                return true;
            }
        });


        //Setting the actionbarToggle to drawer layout
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            //Called when a drawer has settled in a completely closed state
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);


            }

            //Called when a drawer has settled in a completely open state.
//            The drawer is interactive at this point.
//            user can tap to close it.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle needs drawer events to animate its icon as the drawer slides;
        // setDrawerListener replaces any listener set before.
        drawer.setDrawerListener(actionBarDrawerToggle);


        // Aligns the toolbar icon with the drawer's current open or closed state; it runs after
        // the listener is attached.
        actionBarDrawerToggle.syncState();

    }


//    Download Updated App
    private void downloadUpdatedApp(){
        // The download address comes from the parsed settings, so this is only reachable from the
        // update dialog shown after parsing.
        String dldLink = H_APPDLDLINK;
        downloadFile(dldLink);
    }

    public void downloadFile(String urlApp) {
        // Fixed target in the public Downloads folder; with that folder at
        // /storage/emulated/0/Download the file becomes
        // /storage/emulated/0/Download/Minasat3SKTV.apk.
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String fileName = "Minasat3SKTV.apk";
        destination += fileName;
        final String apkPath = destination;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        File file = new File(destination);
        // An older file under the same name is deleted first so the manager writes a fresh copy
        // and the signature check reads the new file.
        if (file.exists())
            file.delete();
        //get url of app on server
        String url = urlApp;

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The description shows the remote version string, for example "Updating Minasat3SK App to
        // Version : 3.1.0".
        request.setDescription("Updating Minasat3SK App to Version : "+H_APPVERSION );
        request.setTitle(getString(R.string.app_name));

        //set destination
        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is kept for the receiver, which asks the manager for the MIME type of this
        // download.
        final long downloadId = manager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            // Registered on the activity just below and removed by itself on both outcomes, so it
            // handles one completion broadcast.
            public void onReceive(Context ctxt, Intent intent) {
                // The install screen is offered only when the downloaded file carries the same
                // signatures as the running app; otherwise the receiver is removed and nothing is
                // shown.
                if (!isSignedAsThisApp(apkPath)) {
                    unregisterReceiver(this);
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_CLEAR_TOP is set on the installer intent, which shows the
                // downloaded file with the type reported by DownloadManager.
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.setDataAndType(uri,
                        manager.getMimeTypeForDownloadedFile(downloadId));
                startActivity(install);
                // The receiver is removed after one use, then the activity finishes so the
                // installer screen is left in front.
                unregisterReceiver(this);
                finish();
            }
        };
        //register receiver for when .apk download is compete
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Compares the archive's signature array with the installed package's through Arrays.equals,
     * element by element and in order; a missing or unreadable archive, an empty signature list or
     * any exception gives false.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    public void moreInfo(View view) {
        if (!H_APP_CAD_LINK.startsWith("http://") && !H_APP_CAD_LINK.startsWith("https://"))
            H_APP_CAD_LINK ="http://" + H_APP_CAD_LINK;
        // Same pattern as the privacy page: one browser package is tried first, and the catch
        // falls back to any app that can view the link.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(H_APP_CAD_LINK));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setPackage("com.android.chrome");
            context.startActivity(browserIntent);
        }catch (Exception e){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(H_APP_CAD_LINK));
            context.startActivity(browserIntent);
        }
    }


//    Download progress dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only progress_bar_type builds a dialog; it is also stored in the activity's pDialog
        // field.
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                // Maximum 100 with a determinate bar, so progress is expected as a percentage.
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancelable, so back dismisses the progress dialog.
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Highest priority: after the no-internet dialog closed without a successful retry, back
        // finishes immediately.
        if(comesFromNoInternetDialog) {
            super.onBackPressed();
            return;
        }
        // An open drawer absorbs the press: it closes and nothing else happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // when user is in other fragment than home
        if (shouldLoadHomeFragOnBackPress) {
            // checking if user is on other navigation menu
            // rather than home
            if (navItemIndex != 0) {
                // Non-home screens return to home first, so reaching the exit overlay takes one
                // press from home.
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                loadHomeFragment();
                return;
            }
        }

        // On home with the drawer closed, back shows the exit overlay; only the overlay's exit
        // button sets exit, which lets its own onBackPressed call finish the activity.
        if (exit){
            super.onBackPressed();
            return;
        } else {
            findViewById(R.id.exit_view).setVisibility(View.VISIBLE);
        }
    }

//    Create Search
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu appears only on home; invalidateOptionsMenu in loadHomeFragment rebuilds
        // the menu whenever the index changes.
        if (navItemIndex == 0) {
            getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The action view exists only after menu_main has been inflated, which is why this lookup
        // stays inside the index check.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSubmitButtonEnabled(true);

        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { //This method is called when the user submits the query.
                // Each submit opens SearchActivity with the typed text under the "SearchQuery"
                // extra.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("SearchQuery", query);
                context.startActivity(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //This method is called every time there are changes in the text
                return false;
            }
        });
        }
        if (navItemIndex == 3) {
            getMenuInflater().inflate(R.menu.notifications, menu);
        }
        return true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first started the activity.
        setIntent(intent);
    }

    /**
     * Retries the settings fetch up to five times in the background; checkTimes reaching zero
     * tells onPostExecute that no attempt succeeded and no setting was read.
     */
    public class getUpdates extends AsyncTask<Void,Void,Void>{
        /**
         * The spinner is built when the task object is created, which needs context, so tasks can
         * only be created after onCreate has set it.
         */
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        /**
         * Attempts left; decremented once for each failed fetch or parse in startParsingUpdates.
         */
        int checkTimes = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#EE7147"));
            pDialog.setTitleText(getString(R.string.loading));
            // Not cancelable, so the user waits on the spinner until every attempt has finished or
            // one has succeeded.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocking network and parsing work runs here, off the main thread; results reach the
            // UI only through the static fields.
            startParsingUpdates();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Every attempt failed, so no setting was read: the screen offers another try.
            if (checkTimes == 0) {
                // The retry dialog starts a new task because a finished task instance cannot be
                // executed again.
                pDialog.dismiss();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText(getString(R.string.search_err))
                        .setConfirmText(getString(R.string.retry))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new getUpdates().execute();
                            }
                        }).show();
                return;
            }
            // Exceptions from any step below are caught and ignored, so the steps after the one
            // that throws do not run.
            try {
                pDialog.dismiss();
                // When this flag is "true", NewsActivity opens and the cover, header, fragment,
                // ads and messages below are not set up.
                if(H_APP_FOR_REVIEW_2.equals("true")){
                    Intent i = new Intent(context, NewsActivity.class);
                    context.startActivity(i);
                }else{
                    // Hiding the cover frame reveals the main content behind it.
                    findViewById(R.id.coverFrame).setVisibility(View.GONE);

                    // The update dialog appears when the remote version differs from "3.0.0" as a
                    // string, so "3.0.1" and "2.9" both trigger it, and only when the custom
                    // download flag is "true".
                    if (H_APPVERSION != null && !H_APPVERSION.equals("3.0.0") && H_APP_SHOULD_USE_CUPDATE.equals("true")){
                        // What's new is split on dashes: "Faster-Fixes" becomes the heading line
                        // followed by "■ Faster  ■ Fixes  " on one line.
                        String[] parts= H_APP_WHATSNEW.split("-");
                        String newGeneratedText = getString(R.string.new_features) + "\n";
                        for (String s:parts)
                            newGeneratedText +=  "■ " + s + "  ";
                        SweetAlertDialog updateDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        updateDialog.setTitleText(getString(R.string.update_is_availibal));
                        updateDialog.setContentText( getString(R.string.update_description) + "\n" +newGeneratedText);
                        updateDialog.setConfirmText(getString(R.string.update));
                        updateDialog.setCancelText(getString(R.string.cancel_update));
                        updateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                Snackbar.make(findViewById(R.id.frame), R.string.continue_browsing, Snackbar.LENGTH_INDEFINITE).show();
                                // Starts the APK download and leaves a snackbar so the user can
                                // keep browsing while it runs.
                                downloadUpdatedApp();
                                // dismiss also fires the dismiss listener below, so loadNavHeader
                                // and loadHomeFragment run from both places.
                                sDialog.dismiss();

                                loadNavHeader();
                                loadHomeFragment();
                            }
                        });
                        updateDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                loadNavHeader();
                                loadHomeFragment();
                            }
                        });
                        // Covers closes that go through neither button, so the header and first
                        // fragment load however the dialog ends.
                        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                loadNavHeader();
                                loadHomeFragment();
                            }
                        });
                        updateDialog.show();
                    }else{
                        // Without an update, header and home fragment load straight away.
                        loadNavHeader();
                        loadHomeFragment();
                    }

                    // The ad SDK is initialised with the parsed app id only when one was read.
                    if (H_APP_ID != null)
                        MobileAds.initialize(context, H_APP_ID);
                    // Each network's banner flag is checked on its own, so more than one may fill
                    // the same adView; the AppLovin call passes a null id.
                    if (H_APP_ADMOB_SHOW_BANNER.equals("true")) {
                        Utility.showBannerAds(context, H_APP_ADID_BANNER_MAIN, findViewById(R.id.adView));
                    }
                    if (H_APP_FAN_SHOW_BANNER.equals("true")){
                        Utility.showBannerAds(context,H_APP_FAN_BANNER_ID,findViewById(R.id.adView));
                    }
                    if (H_APP_APPLOVIN_SHOW_BANNER.equals("true")){
                        Utility.showBannerAds(context,null,findViewById(R.id.adView));
                    }

//                    Show Interstitiel Ad
                    if (H_APP_ADMOB_SHOW_INTERSTITIAL.equals("true")) {
                        // Interstitials follow the same per-network pattern, with AdMob and FAN
                        // unit ids and null for AppLovin.
                        Utility.showInterstitialAd(context, H_APP_ADID_INTERS);
                    }
                    if (H_APP_FAN_SHOW_INTERSTITIAL.equals("true")) {
                        Utility.showInterstitialAd(context, H_APP_FAN_INTERSTITIAL_ID);
                    }
                    if (H_APP_APPLOVIN_SHOW_INTERSTITIAL.equals("true")) {
                        Utility.showInterstitialAd(context, null);
                    }

                    // The exit overlay's native ad container becomes visible only when its flag is
                    // "true", and is then filled with the FAN exit unit.
                    if (H_APP_FAN_SHOW_NATIVE_AD_ON_EXIT.equals("true")) {
                        findViewById(R.id.exit_view_fan_native_ad_container).setVisibility(View.VISIBLE);
                        Utility.showFanNativAds(context, H_APP_FAN_NATIVE_EXIT_ID, (LinearLayout) findViewById(R.id.exit_view_fan_native_ad_container), R.layout.fan_native_exit_view);
                    }

                    // Needs the global flag and a body; the message then shows for all versions,
                    // or when the version field equals "3.0.0", and when both hold it is shown
                    // twice.
                    if (H_APP_SHOW_ALERT_MESSAGE.equals("true") && H_APP_MESSAGE_BODY != null){
                        if (H_APP_SHOW_ALERT_ALL_VERSION.equals("true")){
                            showAlertMessage();
                        }
                        if (H_APP_SHOW_ALERT_FOR_SPECIFIC_VERSION.equals("3.0.0")){
                            showAlertMessage();
                        }
                    }

                    // The update message shows unless the versions-under field is exactly "3.0.0";
                    // for example "3.1.0" shows it, since the values are compared as strings.
                    if (H_APP_SHOW_UPDATE_MESSAGE.equals("true") && H_APP_UPDATE_MESSAGE_BODY != null && !H_APP_SHOW_UPDATE_MESSAGE_FOR_VERSION_UNDER.equals("3.0.0")){
                        showUpdateMessage();
                    }

                }
            } catch (Exception ex){
            }
        }

        /**
         * Shows the remote HTML body in a WebView inside a dialog; the positive button opens the
         * remote link in the named package and falls back to any app that can view it.
         */
        private void showAlertMessage() {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(H_APP_MESSAGE_TITLE);
            WebView wv = new WebView(context);
            // The HTML is passed as-is; a null encoding means the data is not treated as base64.
            wv.loadData(H_APP_MESSAGE_BODY, "text/html; charset=UTF-8;", null);
            alert.setView(wv);
            alert.setNegativeButton(H_APP_MESSAGE_NEG_BTN, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alert.setPositiveButton(H_APP_MESSAGE_POS_BTN, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(H_APP_MESSAGE_LINK));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // When the named package is missing, startActivity throws and the catch
                        // retries the same link without a package.
                        browserIntent.setPackage(H_APP_MESSAGE_PACK_NAME);
                        context.startActivity(browserIntent);
                    }catch (Exception e){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(H_APP_MESSAGE_LINK));
                        context.startActivity(browserIntent);
                    }
                }
            });
            alert.show();
        }

        /**
         * Same structure as showAlertMessage, but reads the update message title, body, buttons,
         * link and package.
         */
        private void showUpdateMessage() {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(H_APP_UPDATE_MESSAGE_TITLE);
            WebView wv = new WebView(context);
            wv.loadData(H_APP_UPDATE_MESSAGE_BODY, "text/html; charset=UTF-8;", null);
            alert.setView(wv);
            alert.setNegativeButton(H_APP_UPDATE_MESSAGE_NEG_BTN, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alert.setPositiveButton(H_APP_UPDATE_MESSAGE_POS_BTN, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(H_APP_UPDATE_MESSAGE_LINK));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Same fallback as the alert message: a missing package makes the catch
                        // open the link with any app.
                        browserIntent.setPackage(H_APP_UPDATE_MESSAGE_PACKAGE_NAME);
                        context.startActivity(browserIntent);
                    }catch (Exception e){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(H_APP_UPDATE_MESSAGE_LINK));
                        context.startActivity(browserIntent);
                    }
                }
            });
            alert.show();
        }

        /**
         * Loops until one fetch and parse succeeds or checkTimes reaches zero; on success the
         * static fields are set and the loop breaks with checkTimes still above zero.
         */
        private void startParsingUpdates() {
            while (checkTimes > 0){
                try {
                    Log.d("HH_Try", "Entring Try Section");
                    // Blocking fetch, allowed here because the method only runs from
                    // doInBackground.
                    Document doc = Jsoup.connect("https://updates.example/C/").get();
                    // The page's update stamp decides whether the cached content is replaced.
                    Element contentContainer = doc.select("#H_updateDateAndTime").first();
                    // A page without this element makes first() return null and this call throw,
                    // which counts as a failed attempt.
                    String lastUpdatedDate = contentContainer.text();
//        Getting Last saved Data date
                    String localLastUpdateDate = appSettings.getString("lastUpdateDate", "");
//        if it the first Launch for app save or update currentDate on SharedPreference or if both date does not equal then get the current content
                    if (localLastUpdateDate.equals("")){
                        // First launch stores the stamp here; the check below still sees the empty
                        // local value differ from the page stamp, so the content is saved too.
                        try {
//                    Storing last app update date(First launch)
                            prefEditor.putString("lastUpdateDate", lastUpdatedDate);
                            prefEditor.apply();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    // Content is only re-read from the page when the stamp changed; with "A"
                    // stored and "A" fetched, the cached HTML is kept.
                    if (!localLastUpdateDate.equals(lastUpdatedDate)){
//                Storing last app update date
                        prefEditor.putString("lastUpdateDate", lastUpdatedDate);

                        // The #H_content inner HTML is what gets cached and later parsed into the
                        // static fields.
                        Element updatedContentContainer = doc.select("#H_content").first();
                        prefEditor.putString("updatedContent", updatedContentContainer.html());//htmlAsString
                        prefEditor.apply();
                    }
                    // Always parses from preferences, so the values come from the cache even when
                    // the page content was not re-read.
                    String updatedContent = appSettings.getString("updatedContent", "");

                    // An exception while parsing also counts as a failed attempt and leads to
                    // another retry.
                    updateStaticVariables(updatedContent);

                    // Success stops the loop with checkTimes above zero, which onPostExecute reads
                    // as success.
                    break;
                }catch (Exception ex){
                    // Five attempts with a 3 second pause after each failure, including the last,
                    // give up to 15 seconds of sleeping on top of the fetch times before
                    // checkTimes reaches 0.
                    checkTimes--;
                    ex.printStackTrace();
                    try {
                        // The pause runs on the background thread, so the spinner stays visible
                        // the whole time.
                        Thread.sleep(3000);
                    } catch (InterruptedException x) {
                        x.printStackTrace();
                    }
                }
            }


        }

        /**
         * An empty cache leaves every field unchanged; otherwise each field takes the first
         * element matching its id, and a single missing element throws and stops the remaining
         * assignments.
         */
        private void updateStaticVariables(String updatedHtml) {
            if (!updatedHtml.equals("")){
                Document doc = Jsoup.parse(updatedHtml);
                // text() returns the element's text without markup, which fits the names, links,
                // ids and "true" flags read here.
                H_APPNAME_ENG = doc.select("#H_appNameEng").first().text();
                H_APPNAME_AR =  doc.select("#H_appNameAr").first().text();
                H_APPVERSION =  doc.select("#H_appVersion").first().text();
                H_APPWEBSITE =  doc.select("#H_appWebsite").first().text();
                H_APPDLDLINK =  doc.select("#H_appDldLink").first().text();
                H_APPDESCRIPTION =  doc.select("#H_appDesciption").first().text();
                H_APP_ID =  doc.select("#H_admobAppId").first().text();
                H_APP_ADID_INTERS =  doc.select("#H_interstitielSingleItemView").first().text();
                H_APP_ADID_BANNER_MAIN =  doc.select("#H_adBannerMain").first().text();
                H_APP_ADID_NATIVE_MAIN =  doc.select("#H_adNativeSmallMain").first().text();
                H_APP_CAD_IMG =  doc.select("#H_cAdImage").first().text();
                H_APP_CAD_TITLE =  doc.select("#H_cAdTitle").first().text();
                H_APP_CAD_DESCRIPTION =  doc.select("#H_cAdDescription").first().text();
                H_APP_CAD_IMG_HEADERDRAWER =  doc.select("#H_cAdHeaderDrawerImage").first().text();
                H_APP_CAD_LINK =  doc.select("#H_cAdLink").first().text();
                // html() keeps the markup, unlike text(), because this and the message bodies are
                // rendered as HTML.
                H_APP_C911ANNONCE = doc.select("#H_c911Annonce").first().html();
                H_APP_SHOULD_SHOW911ANNONCE = doc.select("#H_shouldShow911Annonce").first().text();
                H_APP_C911ANNONCE_TITLE = doc.select("#H_911AnnonceTitle").first().text();
                H_APP_C911ANNONCE_NEG_BUTTON = doc.select("#H_911AnnonceNegButton").first().text();
                H_APP_C911ANNONCE_POS_BUTTON = doc.select("#H_911AnnoncePosButton").first().text();
                H_APP_C911ANNONCE_LINK = doc.select("#H_911AnnonceLink").first().text();
                H_APP_WHATSNEW =  doc.select("#H_whatsNew").first().text();
                H_APP_SHOULD_USE_CUPDATE =  doc.select("#H_shouldUseCostumDownload").first().text();
                H_APP_SHOULD_USE_ADMOB_ADS =  doc.select("#H_shouldUseAdmobAd").first().text();
                H_APP_SHOW_ALERT_MESSAGE =  doc.select("#H_showAlertMessage").first().text();
                H_APP_SHOW_ALERT_ALL_VERSION =  doc.select("#H_showAlertForAllVersions").first().text();
                H_APP_SHOW_ALERT_FOR_SPECIFIC_VERSION =  doc.select("#H_showAlertForSpecificVersion").first().text();
                H_APP_MESSAGE_LINK =  doc.select("#H_messageLink").first().text();
                H_APP_MESSAGE_TITLE =  doc.select("#H_messageTitle").first().text();
                // Kept as HTML because showAlertMessage loads it into a WebView.
                H_APP_MESSAGE_BODY =  doc.select("#H_messageBody").first().html();
                H_APP_MESSAGE_POS_BTN =  doc.select("#H_messagePosBtn").first().text();
                H_APP_MESSAGE_NEG_BTN =  doc.select("#H_messageNegBtn").first().text();
                H_APP_MESSAGE_PACK_NAME =  doc.select("#H_msgPackageName").first().text();
                H_APP_SHARE_APP_LINK =  doc.select("#H_shareAppLink").first().text();
                H_APP_FOR_REVIEW_2 =  doc.select("#for_review_2").first().text();
                // A fresh list each parse, so entries from an earlier parse do not remain.
                H_APP_BLACK_LISTED_LINKS = new ArrayList<>();
                // Every #H_blackListLinks element is scanned and each p inside one adds its text;
                // when there is no match the list stays empty instead of throwing.
                for (Element element:doc.select("#H_blackListLinks")){
                    for (Element item:element.select("p")){
                        H_APP_BLACK_LISTED_LINKS.add(item.text());
                        Log.d("notifi_sof", item.text());
                    }
                }
//                Custom Ads
                H_APP_SHOW_COSTUM_ADS = doc.select("#H_showCostumAds").first().text();
                H_APP_COSTUM_ADS_TITLE = doc.select("#H_costumAdsTitle").first().text();
                H_APP_COSTUM_ADS_IMAGE = doc.select("#H_costumAdsImage").first().text();
                H_APP_COSTUM_ADS_LINK = doc.select("#H_costumAdsLink").first().text();
                H_APP_COSTUM_ADS_PACKAGE_NAME = doc.select("#H_costumAdsPackageName").first().text();
                //                Update Messages
                H_APP_SHOW_UPDATE_MESSAGE = doc.select("#H_showUpdateMessage").first().text();
                H_APP_SHOW_UPDATE_MESSAGE_FOR_VERSION_UNDER = doc.select("#H_showUpdateForVersionsUnder").first().text();
                H_APP_UPDATE_MESSAGE_LINK =  doc.select("#H_updateMessageLink").first().text();
                H_APP_UPDATE_MESSAGE_TITLE =  doc.select("#H_updateMessageTitle").first().text();
                H_APP_UPDATE_MESSAGE_BODY =  doc.select("#H_updateMessageBody").first().html();
                H_APP_UPDATE_MESSAGE_POS_BTN =  doc.select("#H_updateMessagePosBtn").first().text();
                H_APP_UPDATE_MESSAGE_NEG_BTN =  doc.select("#H_updateMessageNegBtn").first().text();
                H_APP_UPDATE_MESSAGE_PACKAGE_NAME =  doc.select("#H_updateMessagePackageName").first().text();
//                Admob Ads
                H_APP_ADMOB_SHOW_BANNER = doc.select("#ma_AdmobShowBanner").first().text();
                H_APP_ADMOB_SHOW_INTERSTITIAL = doc.select("#ma_AdmobShowInterstitial").first().text();
                H_APP_ADMOB_SHOW_BANNER_BETWEEN_CONTENT_1 = doc.select("#ma_AdmobShowBannerBetweenContent1").first().text();
                H_APP_ADMOB_SHOW_BANNER_BETWEEN_CONTENT_2 = doc.select("#ma_AdmobShowBannerBetweenContent2").first().text();
//                FAN Audience Network Ads
                H_APP_FAN_SHOW_BANNER = doc.select("#ma_FANShowBanner").first().text();
                H_APP_FAN_SHOW_INTERSTITIAL = doc.select("#ma_FANShowInterstitial").first().text();
                H_APP_FAN_SHOW_NATIVE_AD = doc.select("#ma_FANShowNativeAdV2").first().text();
                H_APP_FAN_SHOW_NATIVE_HSCROLL_AD = doc.select("#ma_FANShowNativeHScrollAd").first().text();
                H_APP_FAN_SHOW_NATIVE_AD_ON_EXIT = doc.select("#ma_FANShowNativeAd_onExitV2").first().text();
                H_APP_FAN_SHOW_NATIVE_HEADER = doc.select("#ma_FANShowNativeAdHeader").first().text();
//                AppLovin Ads
                H_APP_APPLOVIN_SHOW_BANNER = doc.select("#ma_AppLovinShowBanner").first().text();
                H_APP_APPLOVIN_SHOW_INTERSTITIAL = doc.select("#ma_AppLovinShowInterstitial").first().text();
                H_APP_APPLOVIN_SHOW_BANNER_BETWEEN_CONTENT_1 = doc.select("#ma_AppLovinShowBannerBetweenContent1").first().text();
                H_APP_APPLOVIN_SHOW_BANNER_BETWEEN_CONTENT_2 = doc.select("#ma_AppLovinShowBannerBetweenContent2").first().text();
//                FAN Audience Network Units
                H_APP_FAN_BANNER_ID = doc.select("#ma_FANBannerID").first().text();
                H_APP_FAN_INTERSTITIAL_ID = doc.select("#ma_FANInterstitialID").first().text();
                H_APP_FAN_NATIVE_ID = doc.select("#ma_FANNativeID").first().text();
                H_APP_FAN_NATIVE_HSCROLL_ID = doc.select("#ma_FANNativeHScrollID").first().text();
                H_APP_FAN_NATIVE_EXIT_ID = doc.select("#ma_FANExitNativeID").first().text();
//                FAN Audience Network Units
                H_APP_VP_FAN_BANNER_ID = doc.select("#vp_FANBannerID").first().text();
                // Keys prefixed vp_ fill the H_APP_VP_ fields, kept apart from the ma_ keys that
                // fill the main ad settings above.
                H_APP_VP_FAN_INTERSTITIAL_ID = doc.select("#vp_FANInterstitialID").first().text();
                H_APP_VP_FAN_NATIVE_ID = doc.select("#vp_FANNativeID").first().text();
//                Admob Ads
                H_APP_VP_ADMOB_SHOW_BANNER = doc.select("#vp_AdmobShowBanner").first().text();
                H_APP_VP_ADMOB_SHOW_INTERSTITIAL = doc.select("#vp_AdmobShowInterstitial").first().text();
                H_APP_VP_ADMOB_SHOW_BANNER_TOP = doc.select("#vp_AdmobShowBannerTop").first().text();
                H_APP_VP_ADMOB_SHOW_BANNER_MEDIUM = doc.select("#vp_AdmobShowBannerMedium").first().text();
//                FAN Audience Network Ads
                H_APP_VP_FAN_SHOW_BANNER = doc.select("#vp_FANShowBanner").first().text();
                H_APP_VP_FAN_SHOW_INTERSTITIAL = doc.select("#vp_FANShowInterstitial").first().text();
                H_APP_VP_FAN_SHOW_NATIVE_AD = doc.select("#vp_FANShowNativeAdV2").first().text();
//                AppLovin Ads
                H_APP_VP_APPLOVIN_SHOW_BANNER = doc.select("#vp_AppLovinShowBanner").first().text();
                H_APP_VP_APPLOVIN_SHOW_INTERSTITIAL = doc.select("#vp_AppLovinShowInterstitial").first().text();
            }
        }
    }
}
