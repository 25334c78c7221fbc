/*
 * PagerAdapter for an image slider: each page shows one SingleItemModel's name and its image
 * twice, in a foreground and a background ImageView, and a tap sends the user on according to the
 * item's URL, as the card list does. instantiateItem inflates a fresh page, adds it to the
 * ViewPager and returns the view itself as the page key. isViewFromObject matches pages by
 * identity, and destroyItem removes that same view, so all three methods rely on the key being the
 * view. The container must be a ViewPager, since both instantiateItem and destroyItem cast it.
 */
package com.velrilia.minasat3sk.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.models.SingleItemModel;
import com.velrilia.minasat3sk.other.Utility;

import java.util.ArrayList;

public class SliderImageViewAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<SingleItemModel> itemsList;
    /**
     * Fetched again from the system service on each instantiateItem call.
     */
    private LayoutInflater layoutInflater;

    public SliderImageViewAdapter(Context context, ArrayList<SingleItemModel> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }



    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Pages are not recycled: each call inflates a new view, which is released only when
        // destroyItem removes it.
        View view = layoutInflater.inflate(R.layout.slider_image_costum_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.sliderImage);
        final ImageView imageViewBg = (ImageView) view.findViewById(R.id.sliderImageBG);
        TextView textViewTitle = (TextView) view.findViewById(R.id.sliderTitle);

        textViewTitle.setText(itemsList.get(position).getName());
        // The same image URL is loaded into both sliderImage and sliderImageBG, each with its own
        // random placeholder from Utility.
        Glide.with(context).load(itemsList.get(position).getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(Utility.getRandomDrawableColor())
                .into(imageView);
        Glide.with(context).load(itemsList.get(position).getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(Utility.getRandomDrawableColor())
                .into(imageViewBg);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check if it  is add app
                if (itemsList.get(position).getUrl().contains(MainActivity.H_APP_COSTUM_ADS_LINK)) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.H_APP_COSTUM_ADS_LINK));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        browserIntent.setPackage(MainActivity.H_APP_COSTUM_ADS_PACKAGE_NAME);
                        context.startActivity(browserIntent);

                    } catch (Exception e) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.H_APP_COSTUM_ADS_LINK));
                        context.startActivity(browserIntent);
                    }

                } else {

                    // check if it is a tv series link
                    if (itemsList.get(position).getUrl().contains("forumdisplay")) {
                        // Unlike the card list, the episode screen here also receives the Image
                        // and Details extras.
                        Intent in = new Intent(context, TvSerieEpisodesActivity.class);
                        in.putExtra("Link", itemsList.get(position).getUrl());
                        in.putExtra("Image", itemsList.get(position).getImageUrl());
                        in.putExtra("Details", itemsList.get(position).getDescription());
                        in.putExtra("Title", itemsList.get(position).getName());
                        context.startActivity(in);

                    } else { // if not tv serie link

                        Intent in = new Intent(context, VideoPlayerMain.class);
                        in.putExtra("Link", itemsList.get(position).getUrl());
                        in.putExtra("Image", itemsList.get(position).getImageUrl());
                        in.putExtra("Details", itemsList.get(position).getDescription());
                        in.putExtra("Title", itemsList.get(position).getName());
                        context.startActivity(in);

                    }
                }
            }
        });


        ViewPager vp = (ViewPager) container;
        // The returned view is the key that isViewFromObject and destroyItem receive later.
        vp.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        // Removes the exact view that instantiateItem returned for this page.
        vp.removeView(view);
    }





}
