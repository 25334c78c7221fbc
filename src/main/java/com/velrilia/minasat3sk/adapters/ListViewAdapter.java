/*
 * Binds a list of string maps to grid rows, each with a title and a cover image, and opens an
 * episode screen or the video player when a row is tapped. getView reuses rows through
 * MyViewHolder stored in the view's tag, copies the row's map into the shared resultp field, sets
 * the title, loads the cover with Glide behind a random colour placeholder, and attaches a click
 * listener. addListItemAdapter appends more maps to the same backing list and refreshes, so the
 * list passed to the constructor must be mutable. Both binding and click handling read keys
 * defined on TvSeriesFragment.
 */
package com.velrilia.minasat3sk.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.fragment.TvSeriesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class ListViewAdapter extends BaseAdapter {

    /**
     * Backing list taken from the caller by reference; addListItemAdapter appends to it in place,
     * so the caller's list grows too.
     */
    ArrayList<HashMap<String, String>> data;
    Context context;

    /**
     * Holds whichever row map was read last, by getView or by a click; every bind overwrites it,
     * so it does not reliably match any one visible row.
     */
    HashMap<String, String> resultp = new HashMap<>();


    private int lastPosition = -1;
    /**
     * elapsedRealtime of the last click that started the video player; it starts at 0, so the
     * first click always passes the one-second check.
     */
    private long lastClickTime = 0;


    /**
     * Eight flat colours used as image placeholders while a cover loads; getRandomDrawbleColor
     * picks among them.
     */
    private ColorDrawable[] vibrantLightColorList =
            {
                    new ColorDrawable(Color.parseColor("#16a085")),
                    new ColorDrawable(Color.parseColor("#2ecc71")),
                    new ColorDrawable(Color.parseColor("#2980b9")),
                    new ColorDrawable(Color.parseColor("#3498db")),
                    new ColorDrawable(Color.parseColor("#8e44ad")),
                    new ColorDrawable(Color.parseColor("#9b59b6")),
                    new ColorDrawable(Color.parseColor("#f39c12")),
                    new ColorDrawable(Color.parseColor("#e67e22"))
            };


    public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }



    /**
     * Appends a page of items to the end of the list and calls notifyDataSetChanged, so the grid
     * asks getCount again and rebinds visible rows; an empty list still triggers the refresh.
     */
    public void addListItemAdapter(ArrayList<HashMap<String, String>> arrayList) {
        data.addAll(arrayList);


        notifyDataSetChanged();
    }

    public int getCount() {
        Log.d("1o7---Count", Integer.toString(data.size()));
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }



    /**
     * nextInt(8) yields 0 to 7, so the index is always in range; the same ColorDrawable instance
     * can be handed to several rows.
     */
    public ColorDrawable getRandomDrawbleColor() {
        int idx = new Random().nextInt(vibrantLightColorList.length);
        return vibrantLightColorList[idx];
    }

    public View getView(final int position, View convertView, ViewGroup parent) {


        //Start ViewHolder part----------------------------------------------------------------------------------------------------------------
        MyViewHolder vh;

        // A null convertView means there is no recycled row: inflate gridview_item once and keep
        // its holder in the tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gridview_item, parent, false);

            vh = new MyViewHolder(convertView);

            convertView.setTag(vh);


        } else {
            vh = (MyViewHolder) convertView.getTag();

        }
        //End ViewHolder part----------------------------------------------------------------------------------------------------------------

        resultp = data.get(position);


        vh.Title.setText(resultp.get(TvSeriesFragment.TITLE));


        // Positions 0 to 6 load with skipMemoryCache(true) and every later position with
        // skipMemoryCache(false); for example, position 6 bypasses Glide's memory cache while
        // position 7 may be served from it. Both branches keep the SOURCE disk cache.
        final AtomicBoolean isFirstCallApp = new AtomicBoolean(true);
        if (position <= 6){

            isFirstCallApp.set(false);
        }

        else {

            isFirstCallApp.set(true);
        }


        if (isFirstCallApp.get() == false) {
            //disk cach
            Glide.with(context).load(resultp.get(TvSeriesFragment.COVERIMAGE)).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(getRandomDrawbleColor())
                    .into(vh.BackCoverImage);


        } else {

            //memmory caching
            Glide.with(context).load(resultp.get(TvSeriesFragment.COVERIMAGE)).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(getRandomDrawbleColor())
                    .into(vh.BackCoverImage);

        }



        // Each bind installs a new listener over the old one, so a recycled row opens the item for
        // its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ignore clicks within one second of the last one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                else {
                    // Reads the map for this listener's position again, because resultp may have
                    // been overwritten by the binding of another row since.
                    resultp = data.get(position);


                    // A link containing "forumdisplay" opens the episode list with only Link and
                    // Title; any other link opens the video player with Link, Image, Details and
                    // Title.
                    if (resultp.get(TvSeriesFragment.LINK).contains("forumdisplay")) {

                        Intent in = new Intent(context, TvSerieEpisodesActivity.class);
                        in.putExtra("Link", resultp.get(TvSeriesFragment.LINK));
                        in.putExtra("Title", resultp.get(TvSeriesFragment.TITLE));
                        context.startActivity(in);

                    } else {
                        Intent in = new Intent(context, VideoPlayerMain.class);
                        in.putExtra("Link", resultp.get(TvSeriesFragment.LINK));
                        in.putExtra("Image", resultp.get(TvSeriesFragment.COVERIMAGE));
                        in.putExtra("Details", resultp.get(TvSeriesFragment.DETAILS));
                        in.putExtra("Title", resultp.get(TvSeriesFragment.TITLE));
                        context.startActivity(in);


                        // Only this branch records the time, so the one-second guard applies after
                        // a video was opened but not after the episode list was opened.
                        lastClickTime = SystemClock.elapsedRealtime();

                    }


                }


            }
        });



        this.lastPosition = position;
        return convertView;


    }


    /**
     * Keeps the row's title and cover views; the constructor also loads the Amoriah font from
     * assets, once per inflated row rather than once per bind.
     */
    public class MyViewHolder {
        TextView Title;
        ImageView BackCoverImage;

        MyViewHolder(View v) {
            Title = (TextView) v.findViewById(R.id.textView_Title);

            final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Amoriah.ttf");
            Title.setTypeface(font);

            BackCoverImage = (ImageView) v.findViewById(R.id.imageView_coverImage1);
        }
    }


}
