/*
 * Shows search results as a grid of titles and opens the video player for the tapped result.
 * getView recycles rows through ViewHolder, reads the row map from array_results by position and
 * shows its value under SearchActivity.searchTvSerieEpTitle. The click listener reads the same row
 * again and passes its link and title on. Clicks within one second of the last started player are
 * ignored.
 */
package com.velrilia.minasat3sk.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.SearchActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGridViewAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> array_results;
    /**
     * Overwritten by both getView and the click handler, so it only holds the most recently read
     * row.
     */
    HashMap<String, String> h_results = new HashMap<String, String>();


    /**
     * elapsedRealtime when the player was last started; it starts at 0, so the first click is
     * never ignored.
     */
    private long lastClickTime = 0;


    public SearchGridViewAdapter(Context context, ArrayList<HashMap<String, String>> array) {
        this.context = context;
        this.array_results = array;
    }


    @Override
    public int getCount() {
        return array_results.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates sa_gridview_item only when no recycled row is given, and stores the holder in
        // the tag for later reuse.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(
                    R.layout.sa_gridview_item, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        h_results = array_results.get(position);


        holder.searchResult.setText(h_results.get(SearchActivity.searchTvSerieEpTitle));



        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ignore clicks within one second of the last one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                else {
                    // Reads the row for this position again, since h_results may have been
                    // replaced by a later bind.
                    h_results = array_results.get(position);

                    Intent in = new Intent(v.getContext(), VideoPlayerMain.class);
                    String titleSplit = h_results.get(SearchActivity.searchTvSerieEpTitle);


                    in.putExtra("Link", h_results.get(SearchActivity.searchTvSerieEpLink));
                    // The episode title is passed unchanged as the Details extra; no Title extra
                    // is set.
                    in.putExtra("Details", titleSplit);
                    context.startActivity(in);


                    // The time is stored only after startActivity returns, so the next second of
                    // clicks on any row is dropped.
                    lastClickTime = SystemClock.elapsedRealtime();
                }
            }
        });


        return convertView;
    }

    private class ViewHolder {
        TextView searchResult;

        ViewHolder(View v) {

            searchResult = (TextView) v.findViewById(R.id.sa_search_result);

        }
    }


}
