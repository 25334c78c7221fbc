/*
 * Plays one episode whose post page arrives in the "Link" extra. A getServersThread worker scrapes
 * that page with jsoup and fills three static lists: links to play in the app, links to open in a
 * browser, and parts of a multi-part video. It reports to mHandler, which runs on the UI thread.
 * The first link found starts playing through prepareAndStartVideo, which picks a host-specific
 * extractor that feeds a URL to the UniversalVideoView. Any failure goes through tryNextServer,
 * which walks serversArray with currentServer and ends in a no-servers state that offers browser
 * links. Seek positions and the part index are saved in SharedPreferences under videoId. Flags set
 * by ad, share and pause callbacks decide what onResume does.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.applovin.adview.AppLovinInterstitialAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.adapters.serversGridView_adapter;
import com.velrilia.minasat3sk.mediaplayer.Swipper;
import com.velrilia.minasat3sk.mediaplayer.UniversalMediaController;
import com.velrilia.minasat3sk.mediaplayer.UniversalVideoView;
import com.velrilia.minasat3sk.other.Connectivity;
import com.velrilia.minasat3sk.other.Minasat3SKDbHelper;
import com.velrilia.minasat3sk.other.Utility;
import com.velrilia.minasat3sk.servers.Dailymotion;
import com.velrilia.minasat3sk.servers.vidshare;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Swipper supplies brightness, seek and volume controls, which are enabled in onPrepared and
 * disabled when the user picks another server. VideoViewCallback delivers the scale, pause, start
 * and buffering callbacks handled at the end of the class.
 */
public class VideoPlayerMain extends Swipper implements UniversalVideoView.VideoViewCallback{

    //Log
    private static final String TAG ="VideoPlayerMain" ;
    //Key of a server link in the maps of serversArray and notSupportedServersArray
    public static final String SERVER = "Server";
    //Global Variables
    String newUrl = "", Link, ImageSrc, Details, Title,videoId;

    //Global UIs
    View mVideoLayout;
    /**
     * mCenterPlayButton and startButton are both bound to the same view id, center_play_btn, so
     * they are one view under two names.
     */
    ImageView imageViewBG, mCenterPlayButton, serversButton, shareBtn, backButton, startButton;
    LinearLayout nativeAdsView;
    UniversalMediaController mMediaController;
    UniversalVideoView mVideoView;
    TextView mStart, processingText;
    ImageButton scaleButton;
    LikeButton favBTn;
    //UIS for partitions
    View mBottomLayout;
    Spinner mSpinnerQualities;
    Spinner mSpinnerPartitions;
    ImageView serverButtonInPartitions;
    ProgressBar loadingServersProgBar;
    Button retryBtn, watchOnBrowser;

    //Arrays
    public static ArrayList<HashMap<String, String>> serversArray = new ArrayList<>();
    /**
     * These lists are static, so they outlive an activity instance, and onCreate clears them
     * before each scrape. The scraper thread appends to serversArray and notSupportedServersArray
     * while the UI thread reads them; each map holds one link under the "Server" key. A link goes
     * into serversArray only if it contains one of five host names; every other link goes into
     * notSupportedServersArray.
     */
    public static ArrayList<HashMap<String, String>> notSupportedServersArray = new ArrayList<>();
    /**
     * Filled only when a site page holds more than one iframe: one map per iframe in page order,
     * with keys Partition, PartitionOrder (counting from 1) and Title. Spinner positions index
     * straight into this list.
     */
    public static ArrayList<HashMap<String, String>> serverInPartitionsArray = new ArrayList<>();
    /**
     * Replaced as a whole by vidshare() with the helper's quality maps, which have the keys
     * "quality" and "file"; the quality spinner's positions index into it.
     */
    public static ArrayList<HashMap<String, String>> hm_array = new ArrayList<>();
    String[] qualities = {"144p", "240p", "480p", "720p", "1080p"};
    List<String> availableServers;

    //Interstitial Ads
    InterstitialAd interstitialAd;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Used only by the Dailymotion quality listener to choose between three cases: the first
     * selection ever, the first selection after a part change, and a later quality change made by
     * the user.
     */
    boolean isFirstTime = true, isFirstTimeInPartitions = true;

    //WebView
    WebView backgroundWebView;

    //Others
    int serverPosition = -1;
    /**
     * Set to true only by message 3 on the UI thread. The polling thread in checkNextServer reads
     * it to stop waiting, tryNextServer reads it to decide whether more servers may still arrive,
     * and the servers button ignores clicks until it is true.
     */
    boolean loadingServersFinished = false;
    /**
     * Set once the first playable link or the parts list has been sent, so the scraper starts
     * playback automatically only once per scrape.
     */
    boolean msgVideoHasBeenSent = false;
    /**
     * Set when the server dialog is shown. From then on a playback failure reopens the dialog
     * instead of moving on to the next server by itself.
     */
    boolean isComingFromServersDialog;

    //HELPERS Var
    String videoLink, okRuThumbLink, msg;
    /**
     * Built while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled on the UI thread.
     */
    Handler mHandler = new mHandler();
    /**
     * Index of the next entry in serversArray to try; messages 4 and 5 play that entry and then
     * increment it.
     */
    int currentServer = 0;
    /**
     * Lets onResume apply the no-servers error UI again after the activity comes back.
     */
    boolean noAvailableServers = false;
    /**
     * Set by onPause when nothing has played yet; onResume then restarts the activity with the
     * same intent.
     */
    boolean isLoadingNotCompleted = false;
    DialogPlus dialog;


    //for onSaveInstance & OnRestore..
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    /**
     * Playback position in milliseconds taken from the video view. It is kept across
     * instance-state saves and is the target of the resume dialog and of the seek-back in
     * onResume.
     */
    private int mSeekPosition;
    private int cachedHeight;
    private boolean isFullscreen;
    /**
     * isPaused is set in onPause and when the AdMob interstitial shows. isBackFromSharing is set
     * when the share chooser opens. isBackFromInterstitial is set by the ad callbacks, and
     * isBackFromTopBanner when the top banner loads. onResume reads all four.
     */
    boolean isPaused, isBackFromSharing, isBackFromInterstitial, isBackFromTopBanner;

    RelativeLayout topBannerAdsContainer;
    RelativeLayout mediumBannerAdContainer;
    /**
     * The runnable adds the top banner. onPrepared posts it on handler 90 seconds after each
     * prepare, and it is removed before each repost, in onDestroy and in onBackPressed.
     */
    Runnable showDelayedBanner;
    Handler handler;
    Minasat3SKDbHelper dbHelper;
    /**
     * Set when the top banner ad is closed, so the delayed runnable does not add another banner.
     */
    boolean isTopBannerAdsDesplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_main);
        mVideoLayout = findViewById(R.id.video_layout);

        //initalize UIs
        imageViewBG = (ImageView) findViewById(R.id.coverImageViewBackground);
        processingText = (TextView) findViewById(R.id.processing_text);
        mCenterPlayButton = (ImageView) findViewById(R.id.center_play_btn);
        scaleButton = (ImageButton) findViewById(R.id.scale_button);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        startButton =  (ImageView) findViewById(R.id.center_play_btn);
        //Partitions
        mSpinnerQualities = (Spinner) findViewById(R.id.qualities_spinner);
        mSpinnerPartitions = (Spinner) findViewById(R.id.partitions_spinner);
        backButton = (ImageView) findViewById(R.id.back_btn);
        serversButton = (ImageView) findViewById(R.id.btn_servers);
        serverButtonInPartitions = (ImageView) findViewById(R.id.btn_server_in_partitions);
        loadingServersProgBar = (ProgressBar) findViewById(R.id.loadingServers_progBar);
        retryBtn = (Button) findViewById(R.id.noServersRetryBtn);
        watchOnBrowser = (Button) findViewById(R.id.watchOnServerBtn);
        shareBtn = (ImageView) findViewById(R.id.videoPlayerMain_shareBtn);
        favBTn = (LikeButton) findViewById(R.id.fav_button_videoPlayerMain);
        nativeAdsView = (LinearLayout) findViewById(R.id.adViewNative_VideoPlayer);
        topBannerAdsContainer = (RelativeLayout) findViewById(R.id.top_banner_adContainer);
        mediumBannerAdContainer = (RelativeLayout) findViewById(R.id.adViewMedium_VideoPlayer);

        // The ad flags are the strings "true" or something else. All three banner providers target
        // the same adViewBanner_videoPlayer container, so each enabled flag makes its own
        // showBannerAds_VP call on it.
        if (MainActivity.H_APP_VP_ADMOB_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds_VP(this, MainActivity.H_APP_ADID_BANNER_MAIN, (RelativeLayout) findViewById(R.id.adViewBanner_videoPlayer));
        }
        if (MainActivity.H_APP_VP_FAN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds_VP(this, MainActivity.H_APP_VP_FAN_BANNER_ID, (RelativeLayout) findViewById(R.id.adViewBanner_videoPlayer));
        }
        if (MainActivity.H_APP_VP_APPLOVIN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds_VP(this, null, (RelativeLayout) findViewById(R.id.adViewBanner_videoPlayer));

        }
        if (MainActivity.H_APP_VP_ADMOB_SHOW_BANNER_MEDIUM.equals("true")) {
            Utility.showBannerAdsMedium(this,MainActivity.H_APP_ADID_BANNER_MAIN,mediumBannerAdContainer);
        }
        if (MainActivity.H_APP_VP_FAN_SHOW_NATIVE_AD.equals("true")) {
            Utility.showFanNativAds_VP(this, MainActivity.H_APP_VP_FAN_NATIVE_ID, nativeAdsView, R.layout.fan_native_layout);
        }
        // The AdMob interstitial is only loaded here, with a fixed test-device id;
        // showInterstitialds_2 checks the same two conditions, so mInterstitialAd is non-null
        // wherever it is shown.
        if (MainActivity.H_APP_ADID_INTERS != null && MainActivity.H_APP_VP_ADMOB_SHOW_INTERSTITIAL.equals("true")) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(MainActivity.H_APP_ADID_INTERS);
            AdRequest.Builder adRequest = new AdRequest.Builder();
            adRequest.addTestDevice("4C15150818584CB4DD80DD6C551F5057");
            mInterstitialAd.loadAd(adRequest.build());
        }
        // The Audience Network interstitial is loaded up front in the same way and shown later
        // from showInterstitialds_2.
        if (MainActivity.H_APP_VP_FAN_INTERSTITIAL_ID != null && MainActivity.H_APP_VP_FAN_SHOW_INTERSTITIAL.equals("true")) {
            interstitialAd = new InterstitialAd(VideoPlayerMain.this,MainActivity.H_APP_VP_FAN_INTERSTITIAL_ID);
            interstitialAd.loadAd();
        }

        Intent i = getIntent();
        // Link is the post page that getServers scrapes. Image, Details and Title feed the
        // thumbnail, the favorites row and the displayed title.
        Link = i.getStringExtra("Link");
        ImageSrc = i.getStringExtra("Image");
        Details = i.getStringExtra("Details");
        Title = i.getStringExtra("Title");
        // videoId is the key for saved seek positions and the saved part index. okru() overwrites
        // it with the OK.ru id, so positions for OK.ru videos are stored under that id.
        videoId = Title;
        // Favorites are stored and looked up by Details, with Link and ImageSrc saved alongside.
        dbHelper = new Minasat3SKDbHelper(this);


        // Details and Title fall back on each other, so either extra alone is enough; if both are
        // missing, both stay null.
        if (Details == null) {
            Details = Title;
        }

        if (Title == null) {
            Title = Details;
        }

        //Shortened title shown in the media controller only
        String title = Title;
        if (title != null) {
            title = title
                    .replace("مسلسل", "")
                    .replace("مترجم للعربية", "")
                    .replace("الحلقة", "ح")
                    .replace("FULL HD", "");
        }


        // The retry button restarts the activity, and the static lists would still hold the
        // previous scrape's links without this clearing.
        serversArray.clear();
        notSupportedServersArray.clear();
        serverInPartitionsArray.clear();
        hm_array.clear();
        // Both spinners start with no adapter, so getCount() is 0. Case 3 relies on that count;
        // onCompletion checks the adapter, as setAdapter(null) keeps the old count.
        mSpinnerQualities.setAdapter(null);
        mSpinnerPartitions.setAdapter(null);

        //Set Initial Thumbnail
        try {
            // Any Glide failure is swallowed, so a missing or bad image URL does not stop setup;
            // the placeholder is one of the random colours.
            Glide.with(VideoPlayerMain.this).load(ImageSrc).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getRandomDrawbleColor()).into(imageViewBG);
        }catch (Exception e){

        }
        scaleButton.setVisibility(View.GONE);

        // Sets the bundled Kufi font on every TextView under the content root, searching nested
        // groups.
        apply((ViewGroup) findViewById(android.R.id.content));

        // The media controller shows the shortened title; the share text and dialogs keep the full
        // Title.
        mMediaController.setTitle(title);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(this);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a part ends, selecting the next spinner item makes the partitions listener
                // load that part. For example, with 3 parts, finishing part index 1 selects 2, and
                // finishing index 2 stops because it is the last.
                if (mSpinnerPartitions.getAdapter() != null && mSpinnerPartitions.getSelectedItemPosition() < mSpinnerPartitions.getCount() - 1) {
                    mSpinnerPartitions.setSelection(mSpinnerPartitions.getSelectedItemPosition() + 1);
                }
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Toast.makeText(VideoPlayerMain.this, "مشاهدة ممتعة :)", Toast.LENGTH_LONG).show();
                // The thumbnail and status text cover the video while servers load, so they are
                // hidden only once the player is ready.
                imageViewBG.setVisibility(View.GONE);
                processingText.setVisibility(View.GONE);
                //Enable Swipper Services
                enableBrightness();
                enableSeek();
                enableVolume();
                // Horizontal swipes seek through the prepared media player and vertical swipes
                // change the volume.
                Seek(Orientation.HORIZONTAL,mVideoView.mMediaPlayer);
                Volume(Orientation.VERTICAL);
                set(VideoPlayerMain.this);

                //show top banner after 90 seconds
                if (handler != null) {
                    handler.removeCallbacks(showDelayedBanner);
                }
                handler = new Handler();
                showDelayedBanner = new Runnable() {
                    @Override
                    public void run() {
                        if (!isTopBannerAdsDesplayed){
                            showBannerAds(VideoPlayerMain.this, MainActivity.H_APP_ADID_BANNER_MAIN, topBannerAdsContainer);
                        }
                    }
                };
                handler.postDelayed(showDelayedBanner, 90000);
                //show interstitial
                showInterstitialds_2(VideoPlayerMain.this);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoPlayerMain.this, "Error :(", Toast.LENGTH_SHORT).show();
                // Any playback error moves on through tryNextServer, which either reopens the
                // server dialog, waits for or plays the next server, or shows the no-servers
                // state.
                tryNextServer();
                return false;
            }
        });

        // When the activity starts in landscape, the player goes straight to fullscreen with its
        // loading indicator.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoView.setFullscreen(true);
            mMediaController.showLoading();
        }


        //Extract Video URL & Prepare SpinnerData
        if (Connectivity.isConnected(this)) {
            processingText.setText("Processing Servers ..");
            Thread mThread = new getServersThread();
            mThread.start();
        } else {
            showError(getString(R.string.noInternet));
            Button btn = (Button) findViewById(R.id.noInternetRetryBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This retry scrapes again in the same activity, so it first restores the
                    // loading UI that showError replaced.
                    if (Connectivity.isConnected(VideoPlayerMain.this)) {
                        mMediaController.showLoading();
                        loadingServersProgBar.setVisibility(View.VISIBLE);
                        serversButton.setVisibility(View.INVISIBLE);
                        serversButton.setImageResource(R.drawable.ic_servers_list);
                        processingText.setText("Processing Servers ..");
                        btn.setVisibility(View.GONE);
                        Thread mThread = new getServersThread();
                        mThread.start();
                    } else {
                        showError(getString(R.string.retry_description2));
                    }
                }
            });
            btn.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        serversButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists serversArray, so it opens only after message 3 has marked the
                // scrape as complete.
                if (loadingServersFinished) {
                    pickServerDialog(serversArray);
                }
            }
        });

        serverButtonInPartitions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 1 rebuilds the partitions spinner from serverInPartitionsArray, the way
                // a multi-part page does during the scrape.
                mHandler.sendEmptyMessage(1);
            }
        });

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting with the same intent clears the static lists and scrapes the page
                // again from the start.
                finish();
                startActivity(getIntent());
            }
        });

        watchOnBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers only the links that the in-app player cannot handle, which open in a
                // browser.
                pickServerDialogForBrowser(notSupportedServersArray);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "شاهد \"" + Title + "\" حصريا على تطبيق هيام تيفي\n" +
                        "   لتحميل التطبيق:  "+ MainActivity.H_APP_SHARE_APP_LINK;
                String shareSub = "مشاركة " + Title;
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "شارك على"));
                // Set after the chooser opens, so onResume seeks back to mSeekPosition when the
                // user returns.
                isBackFromSharing = true;
            }
        });

        // The like state comes from the favorites table, keyed by Details as in the listener
        // below.
        if (dbHelper.isFavorite(Details)){
            favBTn.setLiked(true);
        }
        favBTn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The row is stored with type "ep"; if the insert reports false, a snackbar shows
                // the error text and the like button stays on.
                boolean isLiked =  dbHelper.insertFavorite(Details,Link,ImageSrc,"ep");
                if (!isLiked){
                    Snackbar.make(likeButton, getString(R.string.error), Snackbar.LENGTH_SHORT)
                            .setAction("Undo", null).show();
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dbHelper.deleteFavorite(Details);
            }
        });


        // The container is shown when the top banner loads, and tapping it hides it again.
        findViewById(R.id.top_banner_adContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.top_banner_adContainer).setVisibility(View.GONE);
            }
        });

    }

    /**
     * The list that getServers returns is discarded; its results reach the UI only through the
     * static lists and mHandler messages.
     */
    private class getServersThread extends Thread {
        @Override
        public void run() {
            super.run();
            getServers(Link);
        }
    }

    /**
     * Message codes: 1 builds the partitions spinner, 2 plays the link in obj, 3 marks loading
     * finished, 4 plays serversArray at currentServer, and 6 shows the no-servers error.
     */
    private class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    serverButtonInPartitions.setVisibility(View.GONE);
                    //Prepare Spinner for Partitions
                    int seekPartition = getSeekPartition(videoId);
                    // Labels come from the same list the listener indexes, so spinner position i
                    // plays serverInPartitionsArray entry i.
                    String[] partitionSpinnerItems = getPartitionsArray(serverInPartitionsArray);
                    ArrayAdapter<String> adapterPartitions
                            = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, partitionSpinnerItems);
                    mSpinnerPartitions.setAdapter(adapterPartitions);
                    if (seekPartition>-1){
                        mSpinnerPartitions.setSelection(seekPartition);
                    }
                    mSpinnerPartitions.setVisibility(View.VISIBLE);
                    // The spinner reports its current selection to this listener once it is laid
                    // out, which starts the saved or first part without any user action.
                    mSpinnerPartitions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            try {
                                // Setting this before loading means a Dailymotion part takes the
                                // start-from-zero branch of the quality listener instead of
                                // seeking.
                                isFirstTimeInPartitions = true;
                                mMediaController.showLoading();
                                String partitionlink = serverInPartitionsArray.get(position).get("Partition");
                                prepareAndStartVideo(partitionlink);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    break;

                case 2:
                    String serverLink = (String) msg.obj;
                    prepareAndStartVideo(serverLink);
                    break;

                case 3:
                    // The loader is replaced by the servers button once every link on the page has
                    // been processed.
                    loadingServersFinished = true;
                    loadingServersProgBar.setVisibility(View.INVISIBLE);
                    serversButton.setVisibility(View.VISIBLE);
                    // The parts button appears only when parts exist and the spinner holds no
                    // items yet, that is, when the parts were not already loaded through message
                    // 1.
                    if (serverInPartitionsArray.size() > 0 && mSpinnerPartitions.getCount() == 0) {
                        serverButtonInPartitions.setVisibility(View.VISIBLE);
                    }
                    break;

                case 4:
                    try {
                        // Plays the entry at currentServer and then advances, so the next failure
                        // tries the entry after it; if the index is past the end, get() throws
                        // before the increment and nothing happens.
                        String serverLink4 = serversArray.get(currentServer).get("Server");
                        prepareAndStartVideo(serverLink4);
                        currentServer++;
                    } catch (IndexOutOfBoundsException e) {
                    }
                    break;

                case 5:
                    String serverLink5 = serversArray.get(currentServer).get("Server");
                    prepareAndStartVideo(serverLink5);
                    currentServer++;
                    // falls through to case 6

                case 6:
                    // Reached from checkNextServer when loading has finished with no untried
                    // server left, and from getServers when the post page cannot be read.
                    noAvailableServersError();
                    break;

            }
        }
    }

    /**
     * Polls once per second on its own thread. When serversArray has an entry at currentServer, it
     * sends message 4; when loading has finished with none, it sends message 6. For example, with
     * currentServer 2 and two servers while scraping continues, it sleeps until a third is added,
     * then message 4 plays index 2 and sets currentServer to 3.
     */
    private void checkNextServer() {
        // Hides the partitions spinner while the next server is tried.
        mSpinnerPartitions.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (serversArray.size() > currentServer) {
                        mHandler.sendEmptyMessage(4);
                        break;
                    } else {
                        if (loadingServersFinished) {
                            mHandler.sendEmptyMessage(6);
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * After the user has used the server dialog, errors send them back to it. Otherwise playback
     * moves on while servers may still arrive or untried ones remain, and only when both are
     * exhausted does it show the no-servers state with the browser links.
     */
    private void tryNextServer() {
        if (isComingFromServersDialog) {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
            showError(getString(R.string.error));
            pickServerDialog(serversArray);
        } else if (!loadingServersFinished || serversArray.size() > currentServer) {
            checkNextServer();
        } else {
            noAvailableServersError();
            pickServerDialogForBrowser(notSupportedServersArray);
        }

    }

    /**
     * The flag lets onResume apply this state again. The servers button shows an error icon and
     * stops responding, and the retry button and browser links are offered when any exist.
     */
    private void noAvailableServersError() {
        noAvailableServers = true;
        serversButton.setImageResource(R.drawable.ic_err_icon);
        serversButton.setClickable(false);
        retryBtn.setVisibility(View.VISIBLE);
        if (notSupportedServersArray.size() > 0) {
            watchOnBrowser.setVisibility(View.VISIBLE);
            pickServerDialogForBrowser(notSupportedServersArray);
        }
        mMediaController.showError("No available servers for now, Please Try Later!");
    }

    /**
     * Hides the loader and shows the servers button so the user can still choose a server after
     * the error.
     */
    private void showError(String msg) {
        mMediaController.showError(msg);
        loadingServersProgBar.setVisibility(View.INVISIBLE);
        serversButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // The immersive flags are applied again each time the window regains focus, so fullscreen
        // comes back after dialogs or other windows take focus.
        if (hasFocus) {
            //sticky immersive fullscreen
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    //Dailymotion
    public void dailymotion(String url) {
        // Runs on the UI thread, posted by prepareAndStartVideo. The Dailymotion helper supplies
        // the qualities, a thumbnail and an automatic quality for this context. The spinner is
        // preselected at that quality's position, and its selection listener sets the video path.
        String thumbnailUrl;
        try {
        	processingText.setText("Waiting for Dailymotion Data..");
            Dailymotion mDailymotion = new Dailymotion();
            ArrayList<HashMap<String, String>> dailymotionData = mDailymotion.getAllQualities(url);
            thumbnailUrl = mDailymotion.getVideoThumbnail(dailymotionData);
            String[] availableQualities = mDailymotion.getAvailableQualities(dailymotionData);
            String[] spinnerItems = mDailymotion.getAvailableQualities_p(availableQualities);

            String autoQuality = mDailymotion.getAutoQuality(availableQualities, getApplicationContext());
            int positionOfAutoQuality = mDailymotion.getPositionOfQuality(availableQualities, autoQuality);

            ArrayAdapter<String> adapter
                    = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spinnerItems);
            mSpinnerQualities.setAdapter(adapter);
            mSpinnerQualities.setSelection(positionOfAutoQuality);

            newUrl = mDailymotion.getSpecificQuality(dailymotionData, autoQuality);
            mSpinnerQualities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    processingText.setText("Starting..");
                    // Every quality selection also calls the interstitial check, so each quality
                    // change counts toward its every-third rule.
                    showInterstitialds_2(VideoPlayerMain.this);
                    // The first selection ever sets the path and may ask to resume from a saved
                    // position. The first selection after a part change starts from zero. Later
                    // selections store the current position and seek back to it in the new
                    // quality; for example, switching from 480p to 720p at 125 000 ms saves 125
                    // 000 and then seeks to 125000.
                    if (isFirstTime) {
                        mMediaController.showLoading();
                        // Spinner labels carry a trailing "p", such as "720p", so it is stripped
                        // to "720" before the helper looks up that quality.
                        String qualitySelected = mSpinnerQualities.getSelectedItem().toString().replace("p", "");
                        newUrl = mDailymotion.getSpecificQuality(dailymotionData, qualitySelected);
                        mVideoView.setVideoPath(newUrl);
                        isFirstTime = false;
                        isFirstTimeInPartitions = false;
                        checkSeekPositionandStart();

                    } else if (isFirstTimeInPartitions) {
                        mMediaController.showLoading();
                        String qualitySelected = mSpinnerQualities.getSelectedItem().toString().replace("p", "");
                        newUrl = mDailymotion.getSpecificQuality(dailymotionData, qualitySelected);
                        mVideoView.setVideoPath(newUrl);
                        mVideoView.start();
                        isFirstTimeInPartitions = false;

                    } else {
                        mMediaController.showLoading();
                        setSeekPosition(videoId,mVideoView.getCurrentPosition());
                        String qualitySelected = mSpinnerQualities.getSelectedItem().toString().replace("p", "");
                        newUrl = mDailymotion.getSpecificQuality(dailymotionData, qualitySelected);
                        mVideoView.setVideoPath(newUrl);
                        mVideoView.seekTo(getSeekPosition(videoId));
                        mVideoView.start();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception ex) {
            // Any failure before the listener is attached moves on to the next server. The return
            // skips the thumbnail load below and keeps thumbnailUrl definitely assigned where
            // Glide reads it.
            processingText.setText("Can't Load Dailymotion \n Trying next Server..");
            tryNextServer();
            ex.printStackTrace();
            return;
        }
        try {
            // Replaces the intent's thumbnail with the one that Dailymotion reports.
            Glide.with(VideoPlayerMain.this).load(thumbnailUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getRandomDrawbleColor()).into(imageViewBG);
        }catch (Exception e){

        }
    }

    //Openload
    public void openload(String url) {
        // The host URL is passed as a query parameter to a third-party processing page loaded in
        // the hidden WebView. A script injected after each page load reports its result through
        // console messages, which the chrome client below turns into playback or the next server.
        try {
        	processingText.setText("Waiting for Openload Data..");
            backgroundWebView = (WebView) findViewById(R.id.vp__bgWebView);
            videoLink = "https://9xbuddy.com/process?url=" + url;
            backgroundWebView.getSettings().setJavaScriptEnabled(true);
            backgroundWebView.loadUrl(videoLink);

            backgroundWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    // A "MAGIC" prefix carries the extracted link and "NOTMAG" reports failure.
                    // Returning true consumes only the MAGIC message, while the script's counter
                    // logs fall through to false.
                    if (cmsg.message().startsWith("MAGIC")) {
                        // substring(5) removes the five characters of "MAGIC", leaving the link
                        // itself.
                        msg = cmsg.message().substring(5);
                        if (msg != null) {
                            mVideoView.setVideoPath(msg);
                            processingText.setText("Starting..");
                            checkSeekPositionandStart();
                        } else {
                            processingText.setText("Can't Load OpenLoad \n Trying next Server..");
                            tryNextServer();
                        }
                        return true;
                    } else if (cmsg.message().startsWith("NOTMAG")) {
                        processingText.setText("Can't Load OpenLoad \n Trying next Server..");
                        tryNextServer();
                    }
                    return false;
                }
            });

            backgroundWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Redirects load inside the same hidden WebView, so onPageFinished injects the
                    // script again on each page reached.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, final String address) {
                    //get video link using js injection
                    view.loadUrl("javascript:var count=0;\n" +
                            "function m(){\n\ttry{\n\tvar i = document.getElementsByClassName('link-download')" +
                            "[1].getElementsByTagName('a')[0].href;\n" +
                            "if(i!=null){\n" +
                            "console.log('MAGIC'+i);\n" +
                            "clearInterval(x);\n" +
                            "}\n" +
                            "}catch(e){\n" +
                            "if(this.count==10){\n" +
                            "console.log('NOTMAG');\n" +
                            "clearInterval(x);\n" +
                            "}else{\n\tconsole.log(this.count);\n" +
                            "this.count=this.count+1;\n}\n}\n}\n" +
                            "var x = setInterval(m, 3000)");
                }
            });
        } catch (Exception ex) {
            processingText.setText("Can't Load OpenLoad \n Trying next Server..");
            tryNextServer();
            ex.printStackTrace();
        }
    }

    //Streamango
    public void streamango(String url) {
        // Loads the host page itself in the hidden WebView; after each page load, the src of the
        // element 'mgvideo_html5_api' is reported as a MAGIC console message.
        try {
        	processingText.setText("Initialing Server =  Streamango");
            backgroundWebView = (WebView) findViewById(R.id.vp__bgWebView);
            backgroundWebView.getSettings().setJavaScriptEnabled(true);
            backgroundWebView.loadUrl(url);
            backgroundWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    if (cmsg.message().startsWith("MAGIC")) {
                        msg = cmsg.message().substring(5);
                        Log.d("VideoPlayerMain2", "1--" + msg);
                        if (msg != null) {
                            mVideoView.setVideoPath(msg);
                            checkSeekPositionandStart();
                        } else {
                            processingText.setText("Can't Load Streamango \n Trying next Server..");
                            tryNextServer();
                        }
                        return true;
                    } else if (cmsg.message().startsWith("NOTMAG")) {
                        processingText.setText("Can't Load Streamango \n Trying next Server..");
                        tryNextServer();
                    }
                    return false;
                }
            });

            backgroundWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String address) {
                    // If the element is absent, getElementById returns null, reading src throws,
                    // and the catch logs a message starting with NOTMAG, which moves on to the
                    // next server.
                    view.loadUrl("javascript:try{" +
                            "console.log('MAGIC'+document.getElementById('mgvideo_html5_api').src);" +
                            "}catch(e){console.log('NOTMAGdmj');}");
                }
            });

        } catch (Exception ex) {
            processingText.setText("Can't Load Streamango \n Trying next Server..");
            tryNextServer();
            ex.printStackTrace();
        }
    }

    //Vidshare
    public void vidshare(String url) {
        // The vidshare helper returns one map per quality. The spinner lists their "quality"
        // values, and the selected entry's "file" value is played.
        try {
        	processingText.setText("Initialing Server =  vidShare");
            Toast.makeText(this, "1--" + url, Toast.LENGTH_SHORT).show();
            vidshare jw = new vidshare(url);
            hm_array = jw.getqualities();
            // This local array shadows the qualities field; it is sized from hm_array, so an empty
            // result gives an empty spinner and then the next server.
            String[] qualities = new String[hm_array.size()];
            for (int i = 0; i < hm_array.size(); i++) {
                qualities[i] = hm_array.get(i).get("quality");
            }
            ArrayAdapter<String> adapter
                    = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, qualities);
            mSpinnerQualities.setAdapter(adapter);

            if (hm_array.size() == 0) {
                processingText.setText("Can't Load Vidsahre \n Trying next Server..");
                tryNextServer();
            } else {
                mSpinnerQualities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Spinner position i matches hm_array entry i because the labels were
                        // built from it in order.
                        String link = hm_array.get(position).get("file");
                        mVideoView.setVideoPath(link);
                        checkSeekPositionandStart();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

        } catch (Exception ex) {
            processingText.setText("Can't Load Vidsahre \n Trying next Server..");
            tryNextServer();
            ex.printStackTrace();
        }
    }

    public void vidbom(String url) {
    }

    //OK.ru
    public void okru(String url) {
        try {
            processingText.setText("Initialing Server =  OK.ru");
            Thread getOkruData = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Element a_videoPlayer;
                        // This changes the key under which seek positions are stored and read for
                        // the rest of the activity.
                        videoId = url.substring(url.lastIndexOf("/") + 1);

                        String defaultURL = "https://m.ok.ru/video/";
                        String generatedLink = defaultURL + videoId;
                        // The page is decoded as ISO-8859-1; the link is the first anchor's
                        // absolute href and the thumbnail the first image's absolute src, both
                        // inside div#mvplayer_cont.
                        Document doc = Jsoup.parse(new URL(generatedLink).openStream(), "ISO-8859-1", generatedLink);
                        Element div_videoPlayer = doc.select("div#mvplayer_cont").first();
                        a_videoPlayer = div_videoPlayer.select("a").first();
                        videoLink = a_videoPlayer.attr("abs:href");

                        //Thumbnail
                        Element img_videoPlayer = div_videoPlayer.select("img").first();
                        okRuThumbLink = img_videoPlayer.attr("abs:src");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // No link from this page: the player reports an error rather than play the
                        // link of an earlier host.
                        videoLink = null;
                    }
                    // videoLink and okRuThumbLink are read on the UI thread once the worker has
                    // written them; the page fetch does not block that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The thumbnail is loaded only when one was found; a Glide failure
                                // is logged without stopping playback.
                                if (okRuThumbLink != null){
                                    try {
                                        Glide.with(VideoPlayerMain.this).load(okRuThumbLink).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getRandomDrawbleColor()).into(imageViewBG);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                                mVideoView.setVideoPath(videoLink);
                                checkSeekPositionandStart();
                            } catch (Exception ex) {
                                // A failure while starting playback on the UI thread also moves on
                                // to the next server.
                                processingText.setText("Can't Load OkRu \n Trying next Server..");
                                tryNextServer();
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            });
            getOkruData.start();
        } catch (Exception ex) {
            processingText.setText("Can't Load OkRu \n Trying next Server..");
            tryNextServer();
            ex.printStackTrace();
        }
    }

    /**
     * Builds one "i/n" label per part; for example, 3 parts give "1/3", "2/3" and "3/3", and an
     * empty list gives an empty array.
     */
    private String[] getPartitionsArray(ArrayList<HashMap<String, String>> mArray) {
        String[] partition;
        int totalPartitions = mArray.size();
        partition = new String[totalPartitions];
        for (int i = 0; i < totalPartitions; i++) {
            partition[i] = (i + 1) + "/" + totalPartitions;
        }
        return partition;
    }

    /**
     * Picks one of eight fixed colours with a new Random on each call, used as Glide's placeholder
     * while the thumbnail loads.
     */
    public ColorDrawable getRandomDrawbleColor() {
        ColorDrawable[] vibrantLightColorList = {
                new ColorDrawable(Color.parseColor("#16a085")),
                new ColorDrawable(Color.parseColor("#2ecc71")),
                new ColorDrawable(Color.parseColor("#2980b9")),
                new ColorDrawable(Color.parseColor("#3498db")),
                new ColorDrawable(Color.parseColor("#8e44ad")),
                new ColorDrawable(Color.parseColor("#9b59b6")),
                new ColorDrawable(Color.parseColor("#f39c12")),
                new ColorDrawable(Color.parseColor("#e67e22"))
        };
        int colorPicker = new Random().nextInt(vibrantLightColorList.length);

        return vibrantLightColorList[colorPicker];
    }

    /**
     * Runs on the scraper thread. It reads the anchors in the first div.postat-hyper of the post
     * page and classifies each link. The first playable link or parts list is sent to mHandler to
     * start playback, and the end is signalled with message 3. Because it runs off the UI thread,
     * the UI is touched only through post() and messages.
     */
    private ArrayList<HashMap<String, String>> getServers(String Link) {
        try {
            Document doc;
            doc = Jsoup.connect(Link).get();
            Element divPostMessage = doc.select("div.postat-hyper").first();
            
            Elements a = divPostMessage.select("a");
            for (Element row : a) {
                String link = row.attr("href");
                // Links longer than 2000 characters are skipped.
                if (link.length() <= 2000) {
                    try {
                        String continueLink;

                        //this if will execute only for ma-sh links
                        if (link.startsWith("http://ma-sh.info")) {
                            // The redirect page's first anchor inside div#continue gives the link
                            // to follow instead.
                            Document doc2 = Jsoup.parse(new URL(link).openStream(), "ISO-8859-1", link);
                            Element divContinue = doc2.select("div#continue").first();
                            Element aHref = divContinue.select("a").first();
                            continueLink = aHref.attr("href");

                        } else if (link.contains("forumdisplay")) {
                            continue;
                        } else {
                            continueLink = link;
                        }
                        if (!continueLink.startsWith("http://") && !continueLink.startsWith("https://")) {
                            continueLink = "http://" + continueLink;
                        }

                        // Links on the listed site domains are pages whose div#replaceme-1 holds
                        // the player iframes, so the iframes are read instead of the page link
                        // itself.
                        if (continueLink.startsWith("http://www.3-sk.tv") || continueLink.startsWith("http://3sk.tv") ||
                                continueLink.startsWith("http://www.3sk.tv") || continueLink.startsWith("http://www.3ssk.tv")) {
                            Document doc3 = Jsoup.parse(new URL(continueLink).openStream(), "ISO-8859-1", continueLink);
                            Element iframesZone = doc3.select("div#replaceme-1").first();
                            Elements iframes = iframesZone.select("iframe");
                            // More than one iframe is taken as the parts of one video, kept in
                            // page order; message 1 sends the list, but case 1 reads the static
                            // list directly.
                            if (iframes.size() > 1) {
                                int count = 1;
                                for (Element iframe : iframes) {
                                    HashMap<String, String> _HM_VideosStream = new HashMap<>();
                                    _HM_VideosStream.put("Partition", iframe.attr("abs:src"));
                                    _HM_VideosStream.put("PartitionOrder", count + "");
                                    _HM_VideosStream.put("Title", Title);
                                    serverInPartitionsArray.add(_HM_VideosStream);
                                    count++;
                                }

                                if (!msgVideoHasBeenSent) {
                                    Message msg = mHandler.obtainMessage(1, serverInPartitionsArray);
                                    mHandler.sendMessage(msg);
                                    msgVideoHasBeenSent = true;
                                }
                            } else {

                                // serverToSend ends as the last iframe's src. With no iframes it
                                // stays "", and prepareAndStartVideo then falls through to
                                // tryNextServer.
                                String serverToSend = "";
                                for (Element iframe : iframes) {
                                    String iframeSrc = iframe.attr("abs:src");
                                    serverToSend = iframeSrc;
                                    HashMap<String, String> _HM_Servers = new HashMap<>();
                                    _HM_Servers.put("Server", iframeSrc);
                                    if (
                                            iframeSrc.contains("dailymotion") ||
                                                    iframeSrc.contains("ok.ru") ||
                                                    iframeSrc.contains("openload") ||
                                                    iframeSrc.contains("vidshare") ||
                                                    iframeSrc.contains("streamango")
                                            ) {
                                        serversArray.add(_HM_Servers);
                                    } else {
                                        notSupportedServersArray.add(_HM_Servers);
                                    }
                                    serverPosition++;
                                }

                                if (!msgVideoHasBeenSent) {
                                    Message msg = mHandler.obtainMessage(2, serverToSend);
                                    mHandler.sendMessage(msg);
                                    msgVideoHasBeenSent = true;
                                }
                            }
                        } else if (continueLink.startsWith("http://ma-sh.info") || continueLink.startsWith("http://www.3ssk.tv/")) {
                            // unresolved redirect links are skipped
                        } else {

                            HashMap<String, String> _HM_Servers = new HashMap<>();
                            _HM_Servers.put("Server", continueLink);
                            // The first direct link is sent before it is classified, so a link
                            // outside the five hosts can be tried first; prepareAndStartVideo then
                            // moves on through tryNextServer.
                            if (!msgVideoHasBeenSent) {
                                Message msg = mHandler.obtainMessage(2, continueLink);
                                mHandler.sendMessage(msg);
                                msgVideoHasBeenSent = true;
                            }
                           if (
                                    continueLink.contains("dailymotion") ||
                                            continueLink.contains("ok.ru") ||
                                            continueLink.contains("openload") ||
                                            continueLink.contains("vidshare") ||
                                            continueLink.contains("streamango")
                                    ) {
                                serversArray.add(_HM_Servers);
                            } else {
                                notSupportedServersArray.add(_HM_Servers);
                            }
                        }

                    } catch (Exception ex) {
                        // processingText is updated through post() because this code runs on the
                        // scraper thread.
                        processingText.post(new Runnable() {
                            @Override
                            public void run() {
                                processingText.setText("Error :( ");
                            }
                        });
                        ex.printStackTrace();
                        try {
                            // After a failed link, the scraper pauses 3 seconds before going on
                            // with the next anchor.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //Call when all servers are loaded
            mHandler.sendEmptyMessage(3);
        } catch (Exception e) {
            // A post that cannot be read also ends the loading, with the no-servers error.
            e.printStackTrace();
            mHandler.sendEmptyMessage(3);
            // Queued after message 3, so the loader is already hidden when the error state is
            // shown.
            mHandler.sendEmptyMessage(6);
        }

        // The thread ignores this return value; callers read the static list itself.
        return serversArray;
    }


    public void pickServerDialog(ArrayList<HashMap<String, String>> array){
        // Shows the servers in a three-column grid at the bottom. The click handler indexes
        // serversArray directly, which is the list both callers pass.
        serversGridView_adapter partitions_singleItemView_Adapter = new serversGridView_adapter(this, array);
        dialog = DialogPlus.newDialog(this)
                .setAdapter(partitions_singleItemView_Adapter)
                .setContentHolder(new GridHolder(3))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Choosing a single server brings back the parts button when parts exist,
                        // so the user can return to the multi-part video.
                        if (serverInPartitionsArray.size()>0){
                            serverButtonInPartitions.setVisibility(View.VISIBLE);
                        }

                        // The current position is saved before the player is suspended, so the
                        // resume dialog can offer it on the new server.
                        if (mVideoView.isPlaying()) {
                            setSeekPosition(videoId, mVideoView.getCurrentPosition());
                        }
                        disableBrightness();
                        disableSeek();
                        disableVolume();
                        dialog.dismiss();

                        imageViewBG.setVisibility(View.VISIBLE);
                        processingText.setVisibility(View.VISIBLE);
                        mVideoView.suspend();
                        mMediaController.showLoading();

                        String finalLink;
                        finalLink = serversArray.get(position).get("Server");

                        //supported servers are played inside the app
                        if (finalLink.contains("dailymotion") || finalLink.contains("ok.ru") || finalLink.contains("openload") || finalLink.contains("vidshare") || finalLink.contains("streamango")) {
                            // Both spinners are cleared so listeners from the previous server do
                            // not stay attached, and the original thumbnail comes back while the
                            // new server loads.
                            mSpinnerQualities.setAdapter(null);
                            mSpinnerPartitions.setAdapter(null);
                            //reset thumbnail image to default
                            try {
                                Glide.with(VideoPlayerMain.this).load(ImageSrc).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getRandomDrawbleColor()).into(imageViewBG);
                            }catch (Exception e){

                            }

                            prepareAndStartVideo(finalLink);
                        } else { //start it in browser(normal link)
                            try {
                                // Tries the Chrome package first; if startActivity throws, for
                                // example when Chrome is not installed, the link opens with any
                                // app that handles it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLink));
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                browserIntent.setPackage("com.android.chrome");
                                startActivity(browserIntent);
                            } catch (Exception e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLink));
                                startActivity(browserIntent);
                            }
                        }
                    }
                })
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.closeButton:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .setHeader(R.layout.servers_view_header)
                .setCancelable(true)
                .setMargin(2,10,1,0)
                .setGravity(Gravity.BOTTOM)
                .create();
        dialog.show();
        // From here on, playback errors reopen this dialog instead of moving on to the next server
        // automatically.
        isComingFromServersDialog = true;
    }

    public void pickServerDialogForBrowser(ArrayList<HashMap<String, String>> array){
        // The click handler indexes notSupportedServersArray, which is the list every caller
        // passes; each item opens in a browser as in the server dialog.
        serversGridView_adapter partitions_singleItemView_Adapter = new serversGridView_adapter(this, array);
        dialog = DialogPlus.newDialog(this)
                .setAdapter(partitions_singleItemView_Adapter)
                .setContentHolder(new GridHolder(3))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        String finalLink;

                        //Start Video in Browser
                        finalLink = notSupportedServersArray.get(position).get("Server");
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLink));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            browserIntent.setPackage("com.android.chrome");
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLink));
                            startActivity(browserIntent);
                        }
                    }
                })
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.closeButton:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .setHeader(R.layout.servers_view_header)
                .setCancelable(true)
                .setMargin(2,10,1,0)
                .setGravity(Gravity.BOTTOM)
                .create();
        dialog.show();
    }

    public void resumeStartOverDialog() {
        // The dialog cannot be cancelled, so one button must be chosen: resume seeks to
        // mSeekPosition, while start over plays from where the new path begins.
        SweetAlertDialog mSweetDialogue = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        mSweetDialogue.setTitleText(Title);
        mSweetDialogue.setContentText(getString(R.string.resume_or_startover));

        mSweetDialogue.setConfirmText(getString(R.string.resume));
        mSweetDialogue.setCancelText(getString(R.string.startover));

        mSweetDialogue.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                mVideoView.start();
            }
        });
        mSweetDialogue.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                mVideoView.seekTo(mSeekPosition);
                mVideoView.start();
            }
        });
        mSweetDialogue.setCancelable(false);
        mSweetDialogue.show();
    }

    protected int getSeekPosition(String videoId) {
        // Scans every entry in "SeekPositions" for a key equal to videoId. It returns 0 when there
        // is none, when videoId is null, or when reading throws.
        int mSeekPosition = 0;
        try {
            SharedPreferences mSharedPreferences = getSharedPreferences("SeekPositions", MODE_PRIVATE);
            Map<String, ?> map = mSharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
                if (entry.getKey().equals(videoId)) {
                    mSeekPosition = mSharedPreferences.getInt(entry.getKey(), 0);
                    break;
                }
            }
        }catch (Exception e){}
        return mSeekPosition;
    }

    protected int getSeekPartition(String videoId) {
        // Returns -1 when no part index is saved for videoId, and 0 if reading throws; case 1
        // applies the saved index only when it is above -1.
        int mSeekPosition = -1;
        try {
            SharedPreferences mSharedPreferences = getSharedPreferences("SeekPartition", MODE_PRIVATE);
            Map<String, ?> map = mSharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getKey().equals(videoId)) {
                    mSeekPosition = mSharedPreferences.getInt(entry.getKey(), 0);
                    break;
                }
            }
        }catch (Exception e){mSeekPosition=0;}
        return mSeekPosition;
    }

    protected void setSeekPosition(String videoId,int seekPosition) {
        // apply() writes in the background; the value is the position in milliseconds under the
        // videoId key.
        SharedPreferences mSharedPreferences = getSharedPreferences("SeekPositions", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(videoId,seekPosition);
        editor.apply();
    }
    protected void setSeekPartition(String videoId,int seekPosition) {
        SharedPreferences mSharedPreferences = getSharedPreferences("SeekPartition", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(videoId,seekPosition);
        editor.apply();
    }

    protected void apply(ViewGroup vg) {
        // Loads the typeface again on each call, nested calls included. Buttons are TextViews, so
        // they get the font as well.
        Typeface type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DroidKufi-Regular.ttf");
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(type);
            }

            else if (v instanceof ViewGroup) {
                apply((ViewGroup) v);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        // Records the position while playing or paused past its start. Leaving during loading
        // sets isLoadingNotCompleted instead, and onResume then restarts the activity.
        if (mVideoView != null && (mVideoView.isPlaying() || mVideoView.getCurrentPosition() > 0)) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            // The position is saved before pausing; setting isPaused sends onResume down its
            // resume branch.
            mVideoView.pause();
            isPaused = true;
        }else {
            isLoadingNotCompleted = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops a banner from being added to a destroyed activity, and the
        // hidden WebView is destroyed with the activity.
        if (handler != null) {
            handler.removeCallbacks(showDelayedBanner);
        }
        if (backgroundWebView != null) {
            backgroundWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return after a pause, the pause ads are hidden. After an interstitial, playback
        // simply continues; after sharing or the banner, it first seeks back to the saved
        // position.
        if (isPaused) {
            nativeAdsView.setVisibility(View.GONE);
            mediumBannerAdContainer.setVisibility(View.GONE);
            if (isBackFromInterstitial){
                mCenterPlayButton.setVisibility(View.GONE);
                mVideoView.start();
                isBackFromInterstitial = false;
            }else if (isBackFromSharing || isBackFromTopBanner){
                mMediaController.showLoading();
                mVideoView.seekTo(mSeekPosition);
                mVideoView.start();
            }
        } else {
            // On a first launch both flags are false, so nothing happens. After leaving during
            // loading, the activity restarts and scrapes again.
            if (noAvailableServers) {
                noAvailableServersError();
            }

            if (isLoadingNotCompleted){
                finish();
                startActivity(getIntent());
            }
            Log.d(TAG, "onResume ");
            Log.d(TAG, "SeekPosition :  " + mSeekPosition);
        }
    }

    private void prepareAndStartVideo(final String url) {
        // Posted through the video layout, so the extractor always runs on the UI thread even when
        // called from a worker thread. The URL is matched by substring in a fixed order, and a URL
        // matching none of the hosts, including "", moves on to the next server.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                if (url.contains("dailymotion")) {
                    dailymotion(url);
                } else if (url.contains("openload")) {
                    openload(url);
                } else if (url.contains("streamango")) {
                    streamango(url);
                } else if (url.contains("ok.ru")) {
                    okru(url);
                } else if (url.contains("vidshare")) {
                    vidshare(url);
                }else {
                    tryNextServer();
                }
            }
        });

    }

    private void switchTitleBar(boolean show) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        // Only mSeekPosition is kept, which is the value saved in onPause or onBackPressed and not
        // the live player position.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        // Fullscreen fills the parent; otherwise the layout goes back to the width of the parent
        // and the cached height.
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
        }
        switchTitleBar(!isFullscreen);
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPause UniversalVideoView callback");
        // While paused, the controller stays visible with show(0), and the centre play button and
        // the native and medium ads appear.
        mMediaController.show(0);
        mCenterPlayButton.setVisibility(View.VISIBLE);
        nativeAdsView.setVisibility(View.VISIBLE);
        mediumBannerAdContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onStart UniversalVideoView callback");
        //Hide native ads inside videoPlayer Class
        nativeAdsView.setVisibility(View.GONE);
        mediumBannerAdContainer.setVisibility(View.GONE);
        mCenterPlayButton.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }


    @Override
    public void onBackPressed() {
        // The position, and the part index when parts are loaded, are saved only if something has
        // played, so the next visit can offer to resume.
        if (mVideoView != null && mVideoView.getCurrentPosition() > 0) {
            mSeekPosition = mVideoView.getCurrentPosition();
            setSeekPosition(videoId, mSeekPosition);
            if (mSpinnerPartitions.getCount()>0){
                setSeekPartition(videoId, mSpinnerPartitions.getSelectedItemPosition());
            }
            handler.removeCallbacks(showDelayedBanner);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void checkSeekPositionandStart() {
        // Reads the saved position for the current videoId. For example, 45 000 opens the resume
        // dialog, while 0 starts playback at once.
        mSeekPosition = getSeekPosition(videoId);
        if (mSeekPosition > 0) {
            resumeStartOverDialog();
        } else {
            mVideoView.start();
        }
    }

    public void showInterstitialds_2(final Context context) {
        // An interstitial shows only when the stored count is a multiple of 3; otherwise
        // setInterstitialShowCount is called, and each provider calls it again after showing.
        if (Utility.getInterstitialShowCount(context) % 3 == 0) {
            if (MainActivity.H_APP_ADID_INTERS != null && MainActivity.H_APP_VP_ADMOB_SHOW_INTERSTITIAL.equals("true")) {

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Playback pauses before the ad covers it, and isPaused makes onResume
                        // continue it after the ad.
                        mVideoView.pause();
                        mInterstitialAd.show();
                        Utility.setInterstitialShowCount(VideoPlayerMain.this);
                        isPaused = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("Ads", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdOpened() {
                        isBackFromInterstitial = true;
                        Log.d("Ads", "onAdOpened");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d("Ads", "onAdLeftApplication");
                        isBackFromInterstitial = true;
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d("Ads", "onAdClosed");
                        isBackFromInterstitial = true;
                    }
                };
                mInterstitialAd.setAdListener(adListener);
                // An ad that finished loading before playback was ready is shown now.
                if (mInterstitialAd.isLoaded()) {
                    adListener.onAdLoaded();
                }
            }
            // The Audience Network ad follows the same pattern: the listener shows it on load, or
            // right away if it has already loaded.
            if (MainActivity.H_APP_VP_FAN_INTERSTITIAL_ID != null && MainActivity.H_APP_VP_FAN_SHOW_INTERSTITIAL.equals("true")) {

                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        isBackFromInterstitial = true;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        mVideoView.pause();
                        interstitialAd.show();
                        Utility.setInterstitialShowCount(VideoPlayerMain.this);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                interstitialAd.setAdListener(interstitialAdListener);
                if (interstitialAd.isAdLoaded()) {
                    interstitialAdListener.onAdLoaded(interstitialAd);
                }
            }
            if (MainActivity.H_APP_VP_APPLOVIN_SHOW_INTERSTITIAL.equals("true")) {
                if (AppLovinInterstitialAd.isAdReadyToDisplay(context)) {
                    // The flag is set before showing, so onResume continues playback without
                    // seeking when the user returns.
                    isBackFromInterstitial = true;
                    mVideoView.pause();
                    AppLovinInterstitialAd.show(context);
                    Utility.setInterstitialShowCount(context);
                }
            }
        } else {
            Utility.setInterstitialShowCount(context);
        }
    }

    public void showBannerAds(Context context, String adUnitId, View adContainer) {
        // Adds a new FULL_BANNER AdView to the container on each call; the toast tells the user
        // that tapping the ad hides it.
        if (adUnitId != null && MainActivity.H_APP_VP_ADMOB_SHOW_BANNER_TOP.equals("true")) {

            AdView mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.FULL_BANNER);
            mAdView.setAdUnitId(adUnitId);
            ((RelativeLayout) adContainer).addView(mAdView);
            AdRequest.Builder adRequest = new AdRequest.Builder();
            adRequest.addTestDevice("4C15150818584CB4DD80DD6C551F5057");
            mAdView.loadAd(adRequest.build());
            Toast.makeText(this,"يمكنك الضغط على الإعلان لإخفائه",Toast.LENGTH_LONG).show();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container is shown only once an ad loads. isBackFromTopBanner makes
                    // onResume seek back if the banner took the user away.
                    adContainer.setVisibility(View.VISIBLE);
                    isBackFromTopBanner = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    // Closing hides the container and sets the flag that stops the delayed
                    // runnable from adding another banner.
                    adContainer.setVisibility(View.GONE);
                    isTopBannerAdsDesplayed = true;
                }
            });
        }
    }

    public void showInterstitialAd(Context context) {
        // Loads a fresh AdMob interstitial and shows it as soon as it loads; when AdMob is not in
        // use, an AppLovin interstitial shows only if one is ready.
        if (MainActivity.H_APP_ADID_INTERS != null && MainActivity.H_APP_SHOULD_USE_ADMOB_ADS.equals("true")) {
            AdRequest.Builder adRequest = new AdRequest.Builder();
            adRequest.addTestDevice("4C15150818584CB4DD80DD6C551F5057");
            mInterstitialAd.loadAd(adRequest.build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                    Log.d("Ads", "onAdLoaded");
                    isPaused = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    Log.d("Ads", "onAdOpened");
                    isBackFromInterstitial = true;
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("Ads", "onAdLeftApplication");
                    isBackFromInterstitial = true;
                }

                @Override
                public void onAdClosed() {
                    Log.d("Ads", "onAdClosed");
                    isBackFromInterstitial = true;
                }
            });
        } else {
            if (AppLovinInterstitialAd.isAdReadyToDisplay(context))
                AppLovinInterstitialAd.show(context);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang_code = "ar";
        // The context passed to super is the one Utility.changeLang returns for "ar", so the whole
        // activity uses it from the start.
        Context context = Utility.changeLang(newBase, lang_code);
        super.attachBaseContext(context);
    }
}
