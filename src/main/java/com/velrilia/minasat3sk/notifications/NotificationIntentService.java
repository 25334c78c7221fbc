/*
 * Runs on the IntentService worker thread, so it may fetch web pages and images directly, and it
 * posts up to two notifications per start request. A start first reads a remotely configured
 * message, and if its show flag is exactly the text true, it posts that message under one
 * notification id. It then scrapes the newest release listing, and if the first usable title
 * differs from the one last stored in shared preferences, it posts a second notification under
 * another id. The scraped title, link, image and details are kept in instance fields, which the
 * notification builders then read, so each fetch must come before the notification that uses it.
 */
package com.velrilia.minasat3sk.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.broadcast_receivers.NotificationEventReceiver;
import com.velrilia.minasat3sk.other.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NotificationIntentService extends IntentService {

    private static final int NOTIFICATION_ID = 1;
    private static final int EPISODE_NOTIFICATION_ID = 2;
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";
    /**
     * Replaced by the scraped title in getData before the episode notification reads it.
     */
    String Title = "حلقات جديدة في انتظارك شاهد الآن";
    String ImageUrl;
    String Details  = "حلقات جديدة في انتظارك شاهد الآن";
    String Link;

    String H_title ;
    String H_text ;
    String H_showNotification ;
    String H_smallIcon ;
    String H_largIcon ;
    String H_BgImage ;
    String H_notificationPriority ;

    /**
     * Filled by getCostumNotification and read by getData, so the config fetch has to run first
     * for the filter to apply.
     */
    ArrayList<String> blackListLinks = new ArrayList<>();
    ArrayList<String> whiteListLinks = new ArrayList<>();



    public NotificationIntentService() {
        // IntentService uses this name for its worker thread.
        super(NotificationIntentService.class.getSimpleName());
    }

    /**
     * Any intent without this action is ignored by onHandleIntent apart from releasing the wake
     * lock.
     */
    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "onHandleIntent, started handling a notification event");

        try {
            String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                processStartNotification();
            }
        } finally {
            // Releases the wake lock taken by the WakefulBroadcastReceiver that started this
            // service; doing it in finally releases it even when processing throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void processDeleteNotification(Intent intent) {
    }

    /**
     * The two notification blocks are independent: a failed or hidden custom message does not stop
     * the episode check.
     */
    private void processStartNotification() {
        // Custom notification configured remotely
        if (getCostumNotification() && H_showNotification.equals("true")) {
            final Intent mainIntent = new Intent(this, MainActivity.class);
            // Request code 1 is also used by the episode notification, but the two intents name
            // different activities, so they yield separate PendingIntents; FLAG_UPDATE_CURRENT
            // refreshes the extras of a matching one left over from an earlier run.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // In the vibration pattern the first value is the delay before vibrating and the rest
            // alternate on and off times in milliseconds; the lights blink 500 ms on and 500 ms
            // off.
            builder.setContentTitle(H_title)

                    .setContentText(H_text)
                    .setTicker(H_title)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{300, 400, 500, 100, 500})
                    .setLights(Color.GREEN, 500, 500)
                    .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))
                    .setLargeIcon(getBitmapFromURL(H_largIcon))
                    .setSmallIcon(R.drawable.Minasat3SK_icon)
                    .setPriority(Integer.parseInt(H_notificationPriority))
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(getDarkerBitmap(H_BgImage))
                            .setSummaryText(H_text));
            builder.setContentIntent(pendingIntent);
            builder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this));
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                manager.notify(NOTIFICATION_ID, builder.build());
            }catch (Exception e){e.printStackTrace();}
        }
        // Notification for the newest episode
        if (getData()) {
            Intent mainIntent ;
            // Forum listing links open the episode list screen; any other link goes straight to
            // the player, and both receive the same four extras.
            if (Link.contains("http://www.3sk.tv/vb/forumdisplay.php")) {
                mainIntent = new Intent(this, TvSerieEpisodesActivity.class);
                mainIntent.putExtra("Link", Link);
                mainIntent.putExtra("Image", ImageUrl);
                mainIntent.putExtra("Details", Details);
                mainIntent.putExtra("Title", Title);

            }else {
                mainIntent = new Intent(this, VideoPlayerMain.class);
                mainIntent.putExtra("Link", Link);
                mainIntent.putExtra("Image", ImageUrl);
                mainIntent.putExtra("Details", Details);
                mainIntent.putExtra("Title", Title);
            }
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle("شاهد على منصة عشق")
                    .setContentText(Title)
                    .setTicker(Title)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{300, 400, 500, 100, 500})
                    .setLights(Color.GREEN, 500, 500)
                    .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))
                    .setLargeIcon(getBitmapFromURL(ImageUrl))
                    .setSmallIcon(R.drawable.Minasat3SK_icon)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(getDarkerBitmap(ImageUrl))
                            .setSummaryText(Title));
            builder.setContentIntent(pendingIntent);
            builder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this));
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                // The separate id keeps this notification from replacing the custom one posted
                // under NOTIFICATION_ID.
                manager.notify(EPISODE_NOTIFICATION_ID, builder.build());
            }catch (Exception e){e.printStackTrace();}


        }
    }

    /**
     * Returns null on any IOException, which includes a malformed URL, and the builders accept a
     * null large icon or picture.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {
        }
        return myBitmap;
    }

    /**
     * The corner radius is half the larger side, so a 200 by 100 image gets a radius of 100.
     */
    public static Bitmap getCircularBitmapFromURL(String src ,Context mContext) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            RoundedBitmapDrawable dr =
                    RoundedBitmapDrawableFactory.create(mContext.getResources(), myBitmap);
            dr.setCornerRadius(Math.max(myBitmap.getWidth(), myBitmap.getHeight()) / 2.0f);
            myBitmap = dr.getBitmap();
        } catch (IOException e) {
        }
        return myBitmap;
    }

    public static Bitmap getDarkerBitmap(String src) {
        Bitmap bitmap ;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();


            // The copy is made mutable because a Canvas can only draw into a mutable bitmap.
            Bitmap workingBitmap = Bitmap.createBitmap(myBitmap);
            bitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            // The lighting filter multiplies each colour channel by its byte over 255 and adds
            // nothing, so a red value of 200 becomes about 200 times 73 over 255, roughly 57, and
            // the whole image ends up under a third as bright.
            ColorFilter filter = new LightingColorFilter(0xFF494848, 0);
            p.setColorFilter(filter);
            // Draws the bitmap onto itself through the filter, darkening it in place.
            canvas.drawBitmap(bitmap, new Matrix(), p);
        }catch (Exception e){
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns true only when a usable item's title differs from the stored one or nothing is
     * stored yet, and in those cases saves the new title first. For example, stored A and scraped
     * B gives true and stores B, and on the next run B matches and the result is false.
     */
    private boolean getData() {
        boolean result = false;
        // The same string serves as both the preferences file name and the key of the stored
        // title.
        SharedPreferences mSharedPreferences = getSharedPreferences("NOTIFICATION_HOYAM_SHARED_PREFERENCES_KEY" , MODE_PRIVATE);
        try {
            Document doc = Jsoup.connect("http://www.3sk.tv/p0.html").get();
            Elements articles = doc.select("div[class=article_content]");
            for (Element article_content : articles) {
                Elements LivsocItems = article_content.select("div.col-xs-6.col-md-4");
                for (Element item : LivsocItems) {
                    Map<String, String> dataList = new HashMap<>();
                    Element itemSection = item.select("div[class=article]").first();
                    Element titleSection = itemSection.select("h2").first();
                    Element linkSection = titleSection.select("a").first();
                    // abs:href makes Jsoup resolve a relative href against the page address.
                    String link = linkSection.attr("abs:href");
                    // The second anchor in the article holds the poster image, while the first is
                    // the heading link read above.
                    Element ImageSection = itemSection.select("a").get(1);
                    Element ImageLinkSection = ImageSection.select("img[src]").first();
                    // The src attribute is joined to the site root as written, so it must be a
                    // relative path for the result to be a full address.
                    String ImageLink = "http://www.3sk.tv/" + ImageLinkSection.attr("src");
                    Element detailsSection = itemSection.select("div[class=details]").first();
                    Element paragraphSection = detailsSection.select("p").first();

                    // These fields are written before the blacklist check, so a skipped item still
                    // leaves its values in place until a later item replaces them.
                    Link = link;
                    Title = linkSection.text();
                    ImageUrl = ImageLink;
                    Details = paragraphSection.text();
                    // A blacklisted item is skipped and the scan moves on to the next item; any
                    // other item ends the scan of the current article block, whether or not its
                    // title is new.
                    if (!Utility.isBlackListedLink(blackListLinks, Link)) {
                        String currentText = mSharedPreferences.getString("NOTIFICATION_HOYAM_SHARED_PREFERENCES_KEY" , null);
                        if (currentText == null){
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("NOTIFICATION_HOYAM_SHARED_PREFERENCES_KEY" , Title);
                            // apply writes asynchronously, so the new title is kept even though
                            // the method returns at once.
                            editor.apply();
                            result = true;
                            break;
                        }
                        else if (!currentText.equals(Title)){
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("NOTIFICATION_HOYAM_SHARED_PREFERENCES_KEY" , Title);
                            editor.apply();
                            result = true;
                            break;
                        }else {
                            break;
                        }
                    }

                }


            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        return result;
    }

    /**
     * Fills the H fields from elements with fixed ids inside the H_content block and returns true
     * only when all of them are found. A missing element makes first() return null, and the
     * NullPointerException that follows is caught, so the result becomes false.
     */
    private boolean getCostumNotification() {
        boolean result = false;

        try {
            Document doc = Jsoup.connect("https://www.notify-config.example/C/").get();
            Element costumNotificationElement = doc.select("#H_content").first();
            Element notificationShowMessageElement = costumNotificationElement.select("#H_showNotificationMessage").first();
            H_showNotification = notificationShowMessageElement.text();

            Element notificationTitleElement = costumNotificationElement.select("#H_notificationTitle").first();
            H_title = notificationTitleElement.text();

            Element notificationTextElement = costumNotificationElement.select("#H_notificationText").first();
            H_text = notificationTextElement.text();

            Element notificationSmallIconElement = costumNotificationElement.select("#H_notificationSmallIcon").first();
            H_smallIcon = notificationSmallIconElement.text();

            Element notificationLargIconElement = costumNotificationElement.select("#H_notificationLarglIcon").first();
            H_largIcon = notificationLargIconElement.text();

            Element notificationBgImageElement = costumNotificationElement.select("#H_notificationBgImage").first();
            H_BgImage = notificationBgImageElement.text();

            Element notificationPriorityElement = costumNotificationElement.select("#H_notificationPriority").first();
            H_notificationPriority = notificationPriorityElement.text();

            // Each paragraph inside any H_blackListLinks element adds one entry; entries are
            // appended to the list and never cleared here.
            Elements blackListLinksSection = costumNotificationElement.select("#H_blackListLinks");
            for (Element item : blackListLinksSection) {
                Elements blackListLinksItems = item.select("p");
                for (Element link : blackListLinksItems ){
                    blackListLinks.add(link.text());
                    Log.d("notifi_sof" , link.text());
                }
            }


            result = true;

        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
