/*
 * Fills a grid with one cell per playback link, labelling each cell with a host name and icon
 * taken from the link text. getView reuses the convert view through a SecondViewHolder kept in its
 * tag and reads the map at the position. It then matches substrings of the map's
 * VideoPlayerMain.SERVER value in a fixed order, falling back to a browser icon and label. Each
 * cell also slides in up or down, depending on whether its position is above or below the last one
 * shown.
 */
package com.velrilia.minasat3sk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of playback servers. Each entry in links is a map whose VideoPlayerMain.SERVER value is the
 * link.
 */
public class serversGridView_adapter extends BaseAdapter
{
    Context context;
    /**
     * Map of the most recently bound cell, replaced on every getView call.
     */
    HashMap<String,String> result = new HashMap<>();

    ArrayList<HashMap<String,String>> links;
    /**
     * Starts at -1, so the first cell bound, position 0, always slides up from the bottom.
     */
    private int lastPosition = -1;
    public serversGridView_adapter(Context context,ArrayList<HashMap<String,String>> links){
        this.context = context;
        this.links = links;
    }
    @Override
    public int getCount() {
        return links.size();
    }

    /**
     * No item objects are exposed: every position gives null here and id 0 below.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;

    }

    /**
     * Caches the cell's views, so findViewById runs once per inflated cell instead of on every
     * bind.
     */
    public class SecondViewHolder
    {

        TextView serverDesciption;
        ImageView imageServer;
        TextView partitionNumber;
        TextView serverTitle;
        LinearLayout serverContainer;





        SecondViewHolder(View view)
        {

            this.serverDesciption = (TextView)view.findViewById(R.id.siv_serverDescription);
            this.imageServer = (ImageView) view.findViewById(R.id.siv_imageServer);
            this.partitionNumber = (TextView) view.findViewById(R.id.siv_partitionNumber);
            this.serverTitle = (TextView)view.findViewById(R.id.siv_serverTitle);



        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        SecondViewHolder holder = null;
        // A new cell is inflated only when no recycled view is passed; otherwise the holder stored
        // in the tag here is reused.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.siv_gridview_item, parent, false);
            holder = new SecondViewHolder(row);
            row.setTag(holder);

        } else {
            holder = (SecondViewHolder) row.getTag();
        }

        result = links.get(position);


        // A map without the SERVER key leaves a recycled cell showing its previous title and icon.
        if(result.get(VideoPlayerMain.SERVER) != null)
        {
            String serverLink = result.get(VideoPlayerMain.SERVER);
            // Checks use contains and run in order, so the first matching substring decides the
            // label, even if a later name also appears in the link.
            if(serverLink.contains("dailymotion"))
            {
                holder.serverTitle.setText("Dailymotion");
                holder.imageServer.setImageResource(R.drawable.ic_dailymotion);
            }else if(serverLink.contains("ok.ru"))
            {
                holder.serverTitle.setText("Ok.ru");
                holder.imageServer.setImageResource(R.drawable.ic_ok_ru);
            }else if(serverLink.contains("openload"))
            {
                holder.serverTitle.setText("Openload");
                holder.imageServer.setImageResource(R.drawable.ic_openload);
            }else if(serverLink.contains("vidshare"))
            {
                holder.serverTitle.setText("Vidshare");
                holder.imageServer.setImageResource(R.drawable.ic_vidshare);
            }else if(serverLink.contains("streamango"))
            {
                holder.serverTitle.setText("Streamango");
                holder.imageServer.setImageResource(R.drawable.ic_streamango);
            }else
            {
                holder.imageServer.setImageResource(R.drawable.ic_chrome);
                holder.serverTitle.setText(context.getResources().getString(R.string.watch_in_browser));
            }

        }
        // A position above the last one bound is taken as scrolling down and slides up from the
        // bottom; a lower one slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(context,
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        row.startAnimation(animation);
        lastPosition = position;

        return row;
    }

}
