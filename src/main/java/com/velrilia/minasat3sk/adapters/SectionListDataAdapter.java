/*
 * RecyclerView adapter that shows SingleItemModel entries as cards with a title and a Glide-loaded
 * image, and sends a tap to one of three destinations chosen by the item's URL. The list is held
 * by reference, and getItemCount treats a null list as empty. onBindViewHolder copies the item's
 * URL, name, image URL and description into final locals, so the click listener uses the values of
 * the item bound at that moment even if the holder is later rebound.
 */
package com.velrilia.minasat3sk.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.models.SingleItemModel;

import java.util.ArrayList;
import java.util.Random;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

    private ArrayList<SingleItemModel> itemsList;
    private Context mContext;

    public SectionListDataAdapter(Context context, ArrayList<SingleItemModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;

    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_single_card, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);

        return mh;

    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int i) {

        //get data to variable
        final String url = itemsList.get(i).getUrl();
        final String title = itemsList.get(i).getName();
        final String imgUrl = itemsList.get(i).getImageUrl();
        final String description = itemsList.get(i).getDescription();

        SingleItemModel singleItem = itemsList.get(i);

        holder.tvTitle.setText(singleItem.getName());

        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk; a random
        // colour from getRandomDrawbleColor shows until the load finishes.
        Glide.with(mContext).load(singleItem.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(getRandomDrawbleColor())
                .into(holder.itemImage);

        holder.singleCardContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // check if it  is add app
                        if (url.contains(MainActivity.H_APP_COSTUM_ADS_LINK)) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.H_APP_COSTUM_ADS_LINK));
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when
                                // mContext is not an Activity.
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                browserIntent.setPackage(MainActivity.H_APP_COSTUM_ADS_PACKAGE_NAME);
                                mContext.startActivity(browserIntent);

                            } catch (Exception e) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.H_APP_COSTUM_ADS_LINK));
                                mContext.startActivity(browserIntent);
                            }

                        } else {

                            // check if it is a tv series link
                            if (url.contains("forumdisplay")) {
                                Intent in = new Intent(mContext, TvSerieEpisodesActivity.class);

                                in.putExtra("Link", url);
                                in.putExtra("Title", title);
                                mContext.startActivity(in);

                            } else { // if not tv serie link

                                Intent in = new Intent(mContext, VideoPlayerMain.class);
                                in.putExtra("Link", url);
                                in.putExtra("Image", imgUrl);
                                in.putExtra("Details", description);
                                in.putExtra("Title", title);
                                mContext.startActivity(in);

                            }
                        }

                    }
                }
        );


    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Keeps the card's title, image and clickable container, looked up once when the holder is
     * created.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;
        protected ImageView itemImage;
        FrameLayout singleCardContainer;

        public SingleItemRowHolder(View view) {
            super(view);

            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.itemImage = (ImageView) view.findViewById(R.id.itemImage);
            this.singleCardContainer = (FrameLayout) view.findViewById(R.id.singleCardContainer);
        }

    }

    /**
     * Builds a new eight-colour array on every call and returns one entry picked by nextInt(8),
     * which always gives an index from 0 to 7.
     */
    public ColorDrawable getRandomDrawbleColor() {

        final ColorDrawable[] vibrantLightColorList =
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

        int idx = new Random().nextInt(vibrantLightColorList.length);
        return vibrantLightColorList[idx];
    }


}
