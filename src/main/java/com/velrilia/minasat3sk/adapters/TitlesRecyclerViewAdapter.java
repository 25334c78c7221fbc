/*
 * Binds a list of SingleItemModel rows into a RecyclerView in one of four layouts, chosen by the
 * isFromActivity mode passed to the constructor: series list (1), episode list (2), favorites (3)
 * and plain series titles (4). The same mode is read in three places, so those branches must stay
 * in step: onCreateViewHolder inflates the layout, SingleItemRowHolder looks up its views, and
 * onBindViewHolder fills them. Rows open TvSerieEpisodesActivity or VideoPlayerMain with a "Link"
 * extra and a title extra. Modes 1–3 read and write favorites through a Minasat3SKDbHelper that
 * the holder constructor creates and stores in the shared dbHelper field.
 */
package com.velrilia.minasat3sk.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.models.SingleItemModel;
import com.velrilia.minasat3sk.other.Minasat3SKDbHelper;

import java.util.ArrayList;

public class TitlesRecyclerViewAdapter extends RecyclerView.Adapter<TitlesRecyclerViewAdapter.SingleItemRowHolder>
{
    /**
     * Backing rows, stored as passed in; the favorites delete handler removes entries from this
     * same list object.
     */
    private ArrayList<SingleItemModel> itemsList;
    private Context mContext;
    /**
     * Layout mode 1–4. The two-argument constructor leaves it at 0, so onCreateViewHolder falls to
     * the titles layout, the holder looks up no views and onBindViewHolder fills nothing.
     */
    private int isFromActivity;
    private static final int LIST_AD_DELTA = 10;
    private static final int CONTENT = 0;
    private static final int AD = 1;
    /**
     * Set by the holder constructor in modes 1–3, with each new holder replacing it with a fresh
     * helper; mode 4 never sets it, and its rows never use it.
     */
    Minasat3SKDbHelper dbHelper;
    boolean isclicked;

    public TitlesRecyclerViewAdapter(Context context, ArrayList<SingleItemModel> itemsList, int isFromActivity)
    {
        this.itemsList = itemsList;
        this.mContext = context;
        this.isFromActivity = isFromActivity;
    }

    /**
     * Leaves isFromActivity at 0, which matches none of the mode branches in the holder or in
     * onBindViewHolder.
     */
    public TitlesRecyclerViewAdapter(Context context, ArrayList<SingleItemModel> itemsList)
    {
        this.itemsList = itemsList;
        this.mContext = context;
    }


    /**
     * viewType is ignored, so every row in one adapter shares the layout picked by the mode.
     * Passing false for attach leaves adding the view to RecyclerView.
     */
    @Override
    public TitlesRecyclerViewAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        if (isFromActivity == 1)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_view_tv_series_activity, viewGroup, false);
        else if(isFromActivity == 2)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_view_tv_serie_episodes_activity, viewGroup, false);
        else if(isFromActivity == 3)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_view_favorites_activity, viewGroup, false);
        else
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tv_series_titles_item, viewGroup, false);


        TitlesRecyclerViewAdapter.SingleItemRowHolder mh = new TitlesRecyclerViewAdapter.SingleItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(final SingleItemRowHolder holder, final int position) {

        // getItemViewType is not overridden, so RecyclerView's default of 0 sends every position
        // to the CONTENT branch.
        switch (getItemViewType(position)) {
            case CONTENT:

        // Captured final so the click and like listeners created below act on the model bound at
        // this moment, not on whatever the holder shows later.
        final SingleItemModel singleItem = itemsList.get(position);
        if(isFromActivity == 1)
        {
            holder.tvTitle.setText(singleItem.getTitle());
            // DiskCacheStrategy.ALL keeps the fetched image on disk, so rebinding while scrolling
            // does not download the cover again.
            Glide.with(mContext).load(singleItem.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageview);

        // Opens the episode list for this series, passing its url as "Link" and its title as
        // "Title".
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(),TvSerieEpisodesActivity.class);
                intent.putExtra("Link",singleItem.getUrl());
                intent.putExtra("Title",singleItem.getTitle());
                v.getContext().startActivity(intent);
            }
        });

            // The star is restored from the model on every bind, because a recycled holder would
            // otherwise still show the previous row's state.
            if(singleItem.isFavorite())
                holder.favoriteButtonTvSeries.setLiked(true);
            else
                holder.favoriteButtonTvSeries.setLiked(false);

            holder.favoriteButtonTvSeries.setOnLikeListener(new com.like.OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Only a successful insert marks the model as favorite; on failure the model
                    // is unchanged and an error snackbar is shown. The "tv" tag is the value
                    // favorites mode compares getDescription against to choose the series path.
                    if(dbHelper.insertFavorite(singleItem.getTitle(),singleItem.getUrl(),singleItem.getImageUrl(),"tv")) {
                        Snackbar.make(likeButton, mContext.getString(R.string.added_succefully), Snackbar.LENGTH_SHORT)
                                .setAction("Undo", null).show();
                        notifyDataSetChanged();
                        singleItem.setFavorite(true);
                    }else
                        Snackbar.make(likeButton, mContext.getString(R.string.error), Snackbar.LENGTH_SHORT)
                                .setAction("Undo", null).show();
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    // Deletion is by title only, and its result is not checked, so the model is
                    // cleared and the deleted message is shown either way.
                    dbHelper.deleteFavorite(singleItem.getTitle());
                    Snackbar.make(likeButton, mContext.getString(R.string.deleted), Snackbar.LENGTH_SHORT)
                            .setAction("Undo", null).show();
                    singleItem.setFavorite(false);
                }
            });
        }else if(isFromActivity == 2)
        {
            holder.tvSerieEpisodeTitle.setText(singleItem.getTitle());

            holder.containerEpisodes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Episodes go straight to the player, with the title sent under "Details"
                    // rather than "Title".
                    Intent intent = new Intent(v.getContext(),VideoPlayerMain.class);
                    String title = singleItem.getTitle();
                    intent.putExtra("Link",singleItem.getUrl());
                    intent.putExtra("Details",title);
                    v.getContext().startActivity(intent);
                }
            });
            if(singleItem.isFavorite())
                holder.favoriteButtonEpisodes.setLiked(true);
            else
                holder.favoriteButtonEpisodes.setLiked(false);
            holder.favoriteButtonEpisodes.setOnLikeListener(new com.like.OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Same flow as the series star, but tagged "ep", the value favorites mode
                    // matches to open the player instead of the episode list.
                    if(dbHelper.insertFavorite(singleItem.getTitle(),singleItem.getUrl(),singleItem.getImageUrl(),"ep")) {
                        Snackbar.make(likeButton, mContext.getString(R.string.added_succefully), Snackbar.LENGTH_SHORT)
                                .setAction("Undo", null).show();
                        notifyDataSetChanged();
                        singleItem.setFavorite(true);
                    }else
                        Snackbar.make(likeButton, mContext.getString(R.string.error), Snackbar.LENGTH_SHORT)
                                .setAction("Undo", null).show();
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    dbHelper.deleteFavorite(singleItem.getTitle());
                    Snackbar.make(likeButton, mContext.getString(R.string.deleted), Snackbar.LENGTH_SHORT)
                            .setAction("Undo", null).show();
                    singleItem.setFavorite(false);
                }
            });
        }else if(isFromActivity == 3)
        {
            // A "tv" tag marks a series with a cover image; any other tag hides the image with
            // GONE so the title takes its space.
            if(singleItem.getDescription().equals("tv"))
            {
                singleItem.setTvSerie(true);
                Glide.with(mContext).load(singleItem.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageViewFavorites);
                holder.imageViewFavorites.setVisibility(View.VISIBLE);
            }else
            {
                singleItem.setTvSerie(false);
                holder.imageViewFavorites.setVisibility(View.GONE);
            }
            if(singleItem.isTvSerie()) {
                Glide.with(mContext).load(singleItem.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageViewFavorites);
                holder.imageViewFavorites.setVisibility(View.VISIBLE);
            }
            else
                holder.imageViewFavorites.setVisibility(View.GONE);

                // Favorites rows use getName, not getTitle, for the label, for both intents and
                // for the database delete.
                holder.favoritesTitle.setText(singleItem.getName());

            holder.containerFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag other than "tv" or "ep" makes the click do nothing.
                    if(singleItem.getDescription().equals("tv")) {
                        Intent intent = new Intent(v.getContext(), TvSerieEpisodesActivity.class);
                        intent.putExtra("Link", singleItem.getUrl());
                        intent.putExtra("Title", singleItem.getName());
                        v.getContext().startActivity(intent);
                    }else if(singleItem.getDescription().equals("ep"))
                    {
                        Intent intent = new Intent(v.getContext(),VideoPlayerMain.class);
                        intent.putExtra("Link",singleItem.getUrl());
                        intent.putExtra("Details",singleItem.getName());
                        v.getContext().startActivity(intent);
                    }
                }
            });

            holder.deleteFavoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row at the position captured when it was bound, deletes it from
                    // the database by name, then rebinds everything so the remaining rows capture
                    // their new positions.
                    itemsList.remove(position);
                    dbHelper.deleteFavorite(singleItem.getName());
                    TitlesRecyclerViewAdapter.this.notifyDataSetChanged();
                    Snackbar.make(v, mContext.getString(R.string.deleted), Snackbar.LENGTH_SHORT)
                            .setAction("Undo", null).show();
                }
            });
        }
        else if(isFromActivity == 4)
        {
            // Title-only rows; the whole title container opens the episode list.
            holder.tvTitle.setText(singleItem.getTitle());

            holder.tvSerieTitleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext,TvSerieEpisodesActivity.class);
                    intent.putExtra("Link",singleItem.getUrl());
                    intent.putExtra("Title",singleItem.getTitle());
                    mContext.startActivity(intent);
                }
            });



        }

                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (null != itemsList ? itemsList.size() : 0);
    }
    /**
     * Maps a list position to a data index by dropping one slot per LIST_AD_DELTA positions; e.g.
     * 9 → 9, 10 → 10 − 1 = 9, 20 → 20 − 2 = 18.
     */
    private int getRealPosition(int position) {
        return position - position/LIST_AD_DELTA;
    }

    /**
     * Holds the views of whichever layout the mode inflated; only that mode's fields are assigned,
     * and the others stay null.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        RelativeLayout natveAdsView;
        TextView tvTitle;
        ImageView imageview;
        RelativeLayout container;

        LikeButton favoriteButtonTvSeries;

        TextView tvSerieEpisodeTitle;
        RelativeLayout containerEpisodes;

        LikeButton favoriteButtonEpisodes;

        RelativeLayout containerFavorites;
        ImageView imageViewFavorites;
        TextView favoritesTitle;
        ImageView deleteFavoriteButton;

        LinearLayout tvSerieTitleContainer;


        public SingleItemRowHolder(View view) {
            super(view);
            // Reads the outer adapter's isFromActivity, so these branches must match the layouts
            // inflated in onCreateViewHolder, or the ids will not be found in the view.
            if (isFromActivity == 1) {
                this.tvTitle = (TextView) view.findViewById(R.id.activityTvSeries_itemRecyclerView_textView_title);
                this.imageview = (ImageView) view.findViewById(R.id.activityTvSeries_itemRecyclerView_imageView_cover);
                this.container = (RelativeLayout) view.findViewById(R.id.activityTvSeries_itemRecyclerView_container);
                this.favoriteButtonTvSeries = (LikeButton)view.findViewById(R.id.star_button);
                dbHelper = new Minasat3SKDbHelper(mContext);

            } else if (isFromActivity == 2)
            {
                this.tvSerieEpisodeTitle = (TextView)view.findViewById(R.id.activityTvSerieEpisodes_itemRecyclerView_textView_title);
                this.containerEpisodes = (RelativeLayout)view.findViewById(R.id.activityTvSerieEpisodes_itemRecyclerView_container);
                this.favoriteButtonEpisodes = (LikeButton) view.findViewById(R.id.fav_button_episodes);
                dbHelper =  new Minasat3SKDbHelper(mContext);
            }else if(isFromActivity == 3) {
                this.containerFavorites = (RelativeLayout) view.findViewById(R.id.activityFavorites_itemRecyclerView_container);
                this.imageViewFavorites = (ImageView)view.findViewById(R.id.activityFavorites_itemRecyclerView_imageView_cover);
                this.favoritesTitle = (TextView) view.findViewById(R.id.activityFavorites_itemRecyclerView_textView_title);
                this.deleteFavoriteButton = (ImageView)view.findViewById(R.id.activityFavorites_itemRecyclerView_imagebuton_delete);
                dbHelper =  new Minasat3SKDbHelper(mContext);
            }else if(isFromActivity == 4)
            {
                this.tvTitle = (TextView) view.findViewById(R.id.textView_tvSerieTitle);
                this.tvSerieTitleContainer = (LinearLayout)view.findViewById(R.id.tvSerieSectionTitleContainer);
            }
        }



    }

}
