/*
 * Turns a list of SectionDataModel entries into the rows of a vertical home feed. Each entry's
 * type is returned unchanged as its view type, so onCreateViewHolder and onBindViewHolder switch
 * on the same constants: the first inflates a layout and wraps it in a holder, and the second
 * calls the Bind method that casts to that same holder class. Loading rows run a shimmer
 * placeholder, ad rows depend on string flags held by MainActivity, and content rows get a
 * horizontal inner list. The slider row builds a pager, a dot indicator and an auto-advance timer
 * on the shared scheduler. The adapter reads the caller's list by position on each call, and the
 * slider's dot views live on the adapter, where both its setup and its page listener use them.
 */
package com.velrilia.minasat3sk.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.FavoritesActivity;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.MoreActivity;
import com.velrilia.minasat3sk.activity.TvSeriesActivity;
import com.velrilia.minasat3sk.models.SectionDataModel;
import com.velrilia.minasat3sk.models.SingleItemModel;
import com.velrilia.minasat3sk.other.Utility;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Extends the raw adapter type, so every Bind method receives a plain RecyclerView.ViewHolder and
 * casts it. The cast only holds because getItemViewType hands the section type to
 * onCreateViewHolder, which builds the matching holder class for that type.
 */
public class RecyclerViewDataAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference, not as a copy. Counts, view types and binds all read
     * it by adapter position, so changes the caller makes to this list are what later calls see.
     */
    private ArrayList<SectionDataModel> dataList;
    /**
     * Used for drawables, strings, inner adapters and ad calls. The slider's timer casts it to
     * MainActivity, so a slider row needs the adapter to be built with that activity.
     */
    private Context mContext;
    /**
     * Size of the list taken once in the constructor; it does not follow later changes to the
     * list.
     */
    int total_types;
    /**
     * A single thread drives the slider's auto-advance. Tasks scheduled here keep firing until the
     * executor stops, which HomeFragmentBeta does when its view is destroyed.
     */
    public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Dot views for the slider's page indicator, one per page. They are kept on the adapter rather
     * than the holder: BindSliderImage fills them and the page listener it installs reads them.
     */
    ImageView[] dots;
    int dotsCount;

    /**
     * Keeps the list by reference; a null list throws a NullPointerException at size() here.
     */
    public RecyclerViewDataAdapter(Context context, ArrayList<SectionDataModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        total_types = dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Each case inflates with attachToRoot false, because the RecyclerView attaches the item
        // view itself. LATEST_RELEASES and MOVIES both use list_item with
        // LatestReleasesViewHolder. CompletedTvSeries inflates the same layout into its own holder
        // class.
        switch (viewType) {
            case SectionDataModel.LOADING:
                View loadingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_view_slider, parent, false);
                LoadingViewHolder loadingViewHolder = new LoadingViewHolder(loadingView);
                holder = loadingViewHolder;
                break;
            case SectionDataModel.SLIDER_IMAGES:
                View sliderImageView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.slider_image_view, parent, false);
                SliderImageViewHolder sliderImageViewHolder = new SliderImageViewHolder(sliderImageView);
                holder = sliderImageViewHolder;
                break;
            case SectionDataModel.CIRCULAR_TABS:
                View circularTabsView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.circular_tabs_view, parent, false);
                CircularTabsViewHolder circularTabsViewHolder = new CircularTabsViewHolder(circularTabsView);
                holder = circularTabsViewHolder;
                break;
            case SectionDataModel.ADS:
                View advertisingsView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.admob_native_ad_container, parent, false);
                AdsViewHolder advertisingsViewHolder = new AdsViewHolder(advertisingsView);
                holder = advertisingsViewHolder;
                break;
            case SectionDataModel.LATEST_RELEASES:
                View latestReleasesSectionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item, parent, false);
                LatestReleasesViewHolder latestReleasesSectionViewHolder = new LatestReleasesViewHolder(latestReleasesSectionView);
                holder = latestReleasesSectionViewHolder;
                break;
            case SectionDataModel.TV_SERIES_TITLES:
                View tvSeriesTitlesSectionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tv_series_titles_section, parent, false);
                TvSeriesTitlesViewHolder tvSeriesTitlesViewHolder = new TvSeriesTitlesViewHolder(tvSeriesTitlesSectionView);
                holder = tvSeriesTitlesViewHolder;
                break;
            // Movies rows reuse LatestReleasesViewHolder, which is why BindMovies casts to that
            // class.
            case SectionDataModel.MOVIES:
                View moviesSectionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item, parent, false);
                LatestReleasesViewHolder moviesSectionViewHolder = new LatestReleasesViewHolder(moviesSectionView);
                holder = moviesSectionViewHolder;
                break;
            case SectionDataModel.CompletedTvSeries:
                View completedTvSeriesSectionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item, parent, false);
                CompletedTvSeriesHolder completedTvSeriesSectionViewHolder = new CompletedTvSeriesHolder(completedTvSeriesSectionView);
                holder = completedTvSeriesSectionViewHolder;
                break;
            case SectionDataModel.LOADING_TITLES:
                View loadingTitlesView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_view_titles, parent, false);
                LoadingTitlesviewHolder loadingTitlesViewHolder = new LoadingTitlesviewHolder(loadingTitlesView);
                holder = loadingTitlesViewHolder;
                break;
            case SectionDataModel.LOADING_SECTION:
                View loadingSectionViewSection = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_view_section, parent, false);
                LoadingSectionViewHolder loadingSectionViewHolder = new LoadingSectionViewHolder(loadingSectionViewSection);
                holder = loadingSectionViewHolder;
                break;
            case SectionDataModel.LOADING_ROUNDED_SECTIONS:
                View loadingRoundedSections = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_view_rounded_sections, parent, false);
                LoadingRoundedSectionsViewHolder loadingRoundedSectionsViewHolder = new LoadingRoundedSectionsViewHolder(loadingRoundedSections);
                holder = loadingRoundedSectionsViewHolder;
                break;

            case SectionDataModel.LOADING_ADS:
                View loadingSectionViewAds = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_view_ads, parent, false);
                LoadingAdsViewHolder loadingAdsViewHolder = new LoadingAdsViewHolder(loadingSectionViewAds);
                holder = loadingAdsViewHolder;
                break;

            // This type has no case in onBindViewHolder, so the empty view is shown as inflated.
            case SectionDataModel.LOADING_ADS_EMPTY_VIEW:
                View loadingSectionViewAdsEmpty = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_view, parent, false);
                LoadingAdsEmptyViewHolder loadingAdsViewHolderEmpty = new LoadingAdsEmptyViewHolder(loadingSectionViewAdsEmpty);
                holder = loadingAdsViewHolderEmpty;
                break;

            case SectionDataModel.FAN_ADS_NATIVE_SCROLL:
                View fanAdsnativeHscroll = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fan_native_h_scroll_container, parent, false);
                FanAdsNativeScrollViewHolder fanAdsNativeScrollViewHolder = new FanAdsNativeScrollViewHolder(fanAdsnativeHscroll);
                holder = fanAdsNativeScrollViewHolder;
                break;

            case SectionDataModel.FAN_ADS_NATIVE:
                View fanAdsnative = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fan_native_container, parent, false);
                FanAdsNativeViewHolder fanAdsNativeViewHolder = new FanAdsNativeViewHolder(fanAdsnative);
                holder = fanAdsNativeViewHolder;
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Entries are read by adapter position. A null entry is skipped, so its holder keeps
        // whatever it showed before.
        final SectionDataModel dataObb = dataList.get(position);
        if (dataObb != null) {
            // Each case calls the Bind method whose cast matches the holder created for the same
            // type. LOADING_ADS_EMPTY_VIEW has no case here and is never bound.
            switch (dataObb.type) {
                case SectionDataModel.LOADING:
                    BindLoadingView(holder);
                    break;
                case SectionDataModel.SLIDER_IMAGES:
                    BindSliderImage(holder, position);
                    break;
                case SectionDataModel.CIRCULAR_TABS:
                    BindCircularTabs(holder, position);
                    break;
                case SectionDataModel.ADS:
                    BindAds(holder, position);
                    break;
                case SectionDataModel.LATEST_RELEASES:
                    BindLatestReleases(holder, position);
                    break;
                case SectionDataModel.TV_SERIES_TITLES:
                    BindTvSeriesTitles(holder, position);
                    break;
                case SectionDataModel.MOVIES:
                    BindMovies(holder, position);
                    break;
                case SectionDataModel.CompletedTvSeries:
                    BindCompletedTvSeries(holder, position);
                    break;
                case SectionDataModel.LOADING_TITLES:
                    BindLoadingTitlesView(holder);
                    break;
                case SectionDataModel.LOADING_SECTION:
                    BindLoadingSection(holder);
                    break;
                case SectionDataModel.LOADING_ROUNDED_SECTIONS:
                    BindLoadingRoundedSections(holder);
                    break;
                case SectionDataModel.LOADING_ADS:
                    BindLoadingAds(holder);
                    break;
                case SectionDataModel.FAN_ADS_NATIVE_SCROLL:
                    BindFanAdsNativeScroll(holder);
                    break;
                case SectionDataModel.FAN_ADS_NATIVE:
                    BindFanAdsNative(holder);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return (null != dataList ? dataList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps each known type to itself, so the view type RecyclerView passes to
        // onCreateViewHolder is the section's own type constant, and holders are reused only
        // between rows of the same type. For example, a MOVIES section yields MOVIES and gets a
        // list_item holder. Any other type maps to -1.
        int resource = 0;
        switch (dataList.get(position).type) {
            case SectionDataModel.LOADING:
                resource = SectionDataModel.LOADING;
                break;
            case SectionDataModel.SLIDER_IMAGES:
                resource = SectionDataModel.SLIDER_IMAGES;
                break;
            case SectionDataModel.CIRCULAR_TABS:
                resource = SectionDataModel.CIRCULAR_TABS;
                break;
            case SectionDataModel.ADS:
                resource = SectionDataModel.ADS;
                break;
            case SectionDataModel.LATEST_RELEASES:
                resource = SectionDataModel.LATEST_RELEASES;
                break;
            case SectionDataModel.TV_SERIES_TITLES:
                resource = SectionDataModel.TV_SERIES_TITLES;
                break;
            case SectionDataModel.MOVIES:
                resource = SectionDataModel.MOVIES;
                break;
            case SectionDataModel.CompletedTvSeries:
                resource = SectionDataModel.CompletedTvSeries;
                break;
            case SectionDataModel.LOADING_TITLES:
                resource = SectionDataModel.LOADING_TITLES;
                break;
            case SectionDataModel.LOADING_SECTION:
                resource = SectionDataModel.LOADING_SECTION;
                break;
            case SectionDataModel.LOADING_ROUNDED_SECTIONS:
                resource = SectionDataModel.LOADING_ROUNDED_SECTIONS;
                break;
            case SectionDataModel.LOADING_ADS:
                resource = SectionDataModel.LOADING_ADS;
                break;
            case SectionDataModel.LOADING_ADS_EMPTY_VIEW:
                resource = SectionDataModel.LOADING_ADS_EMPTY_VIEW;
                break;
            case SectionDataModel.FAN_ADS_NATIVE_SCROLL:
                resource = SectionDataModel.FAN_ADS_NATIVE_SCROLL;
                break;
            case SectionDataModel.FAN_ADS_NATIVE:
                resource = SectionDataModel.FAN_ADS_NATIVE;
                break;
            default:
                resource = -1;
                break;
        }
        return resource;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Starts the shimmer each time a loading row is attached. Starting it at bind as well
        // covers both paths: a freshly bound row and a cached row that RecyclerView re-attaches
        // without calling onBindViewHolder. The two loading-ads holders are not listed because
        // their container field is never set.
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = ((LoadingViewHolder) holder);
            loadingViewHolder.container.startShimmerAnimation();
        } else if (holder instanceof LoadingRoundedSectionsViewHolder) {
            LoadingRoundedSectionsViewHolder loadingRoundedSectionsViewHolder = ((LoadingRoundedSectionsViewHolder) holder);
            loadingRoundedSectionsViewHolder.container.startShimmerAnimation();
        } else if (holder instanceof LoadingSectionViewHolder) {
            LoadingSectionViewHolder loadingSectionViewHolder = ((LoadingSectionViewHolder) holder);
            loadingSectionViewHolder.container.startShimmerAnimation();
        } else if (holder instanceof LoadingTitlesviewHolder) {
            LoadingTitlesviewHolder loadingTitlesviewHolder = ((LoadingTitlesviewHolder) holder);
            loadingTitlesviewHolder.container.startShimmerAnimation();
        }
    }

    //Bind Layouts
    public void BindLoadingView(RecyclerView.ViewHolder holder) {
        // Starts the placeholder's shimmer as soon as the row is bound; the three Bind methods
        // below do the same for their own loading layouts.
        LoadingViewHolder loadingViewHolder = ((LoadingViewHolder) holder);
        loadingViewHolder.container.startShimmerAnimation();
    }

    public void BindLoadingRoundedSections(RecyclerView.ViewHolder holder) {
        LoadingRoundedSectionsViewHolder loadingViewHolder = ((LoadingRoundedSectionsViewHolder) holder);
        loadingViewHolder.container.startShimmerAnimation();
    }

    public void BindLoadingTitlesView(RecyclerView.ViewHolder holder) {
        LoadingTitlesviewHolder loadingTitlesviewHolder = ((LoadingTitlesviewHolder) holder);
        loadingTitlesviewHolder.container.startShimmerAnimation();
    }

    public void BindLoadingSection(RecyclerView.ViewHolder holder) {
        LoadingSectionViewHolder loadingSectionViewHolder = ((LoadingSectionViewHolder) holder);
        loadingSectionViewHolder.container.startShimmerAnimation();
    }

    /**
     * There is nothing to bind. LoadingAdsViewHolder never looks up its ShimmerLayout, so the row
     * shows its layout as inflated.
     */
    public void BindLoadingAds(RecyclerView.ViewHolder holder) {

    }

    /**
     * Only adapter positions 2 and 7 get a banner, so adding or removing sections above an ADS row
     * changes whether it shows one. Each flag must equal the exact string "true". The four checks
     * are independent, so a slot with both its AdMob and AppLovin flags set makes two calls into
     * the same container. AdMob calls pass the banner id and AppLovin calls pass null in its
     * place. For example, position 7 with CONTENT_2 AdMob "true" and AppLovin "false" makes one
     * call with H_APP_ADID_BANNER_MAIN, while an ADS row at position 5 gets no call.
     */
    public void BindAds(RecyclerView.ViewHolder holder, int position) {
        if (position == 2 && MainActivity.H_APP_ADMOB_SHOW_BANNER_BETWEEN_CONTENT_1.equals("true")) {
            Utility.showBannerAdsBtweenContent(mContext, MainActivity.H_APP_ADID_BANNER_MAIN, ((AdsViewHolder) holder).adsContainer);
        }
        if (position == 7 && MainActivity.H_APP_ADMOB_SHOW_BANNER_BETWEEN_CONTENT_2.equals("true")) {
            Utility.showBannerAdsBtweenContent(mContext, MainActivity.H_APP_ADID_BANNER_MAIN, ((AdsViewHolder) holder).adsContainer);
        }
        if (position == 2 && MainActivity.H_APP_APPLOVIN_SHOW_BANNER_BETWEEN_CONTENT_1.equals("true")) {
            Utility.showBannerAdsBtweenContent(mContext, null, ((AdsViewHolder) holder).adsContainer);
        }
        if (position == 7 && MainActivity.H_APP_APPLOVIN_SHOW_BANNER_BETWEEN_CONTENT_2.equals("true")) {
            Utility.showBannerAdsBtweenContent(mContext, null, ((AdsViewHolder) holder).adsContainer);
        }
    }

    /**
     * The placement ids are the ones MainActivity read from the settings page.
     */
    public void BindFanAdsNativeScroll(RecyclerView.ViewHolder holder) {
        // Runs on every bind, so a row that scrolls out and is bound again calls the
        // horizontal-scroll ad helper again. When the flag is not exactly "true", the container
        // keeps its inflated content.
        if (MainActivity.H_APP_FAN_SHOW_NATIVE_HSCROLL_AD.equals("true")) {
            Utility.showFanHorizentalScrollAds(mContext, MainActivity.H_APP_FAN_NATIVE_HSCROLL_ID, ((FanAdsNativeScrollViewHolder) holder).adsContainer);
        }
    }

    public void BindFanAdsNative(RecyclerView.ViewHolder holder) {
        // Passes fan_native_single_card_2 as the layout argument together with the placement id
        // and container. Like the scroll variant, it repeats the call on every bind when the flag
        // is "true".
        if (MainActivity.H_APP_FAN_SHOW_NATIVE_AD.equals("true")) {
            Utility.showFanNativAds(mContext, MainActivity.H_APP_FAN_NATIVE_ID, ((FanAdsNativeViewHolder) holder).adsContainer, R.layout.fan_native_single_card_2);
        }
    }

    /**
     * Builds the image pager, one dot per page and a 10 s auto-advance for the slider section.
     * Everything after the guard runs once per holder, so a rebind keeps the holder's pager, dots
     * and timer.
     */
    public void BindSliderImage(final RecyclerView.ViewHolder holder, final int position) {

        // The flag is set before the try block, so a setup that throws is not tried again on a
        // later bind of this holder.
        if (!((SliderImageViewHolder) holder).timerworking) {
            ((SliderImageViewHolder) holder).timerworking = true;
            // Any exception in the setup is printed and ends it. With zero items, dots[0] throws,
            // so the row shows an empty pager with no dots and no timer.
            try {
                // This section's items feed a new SliderImageViewAdapter. Its count sets both the
                // number of dots and the page at which the timer wraps.
                ArrayList<SingleItemModel> singleSectionItems = dataList.get(position).getAllItemsInSection();
                final SliderImageViewAdapter sliderImageViewAdapter = new SliderImageViewAdapter(mContext, singleSectionItems);
                ((SliderImageViewHolder) holder).sliderImageViewPager.setAdapter(sliderImageViewAdapter);

                dotsCount = sliderImageViewAdapter.getCount();
                dots = new ImageView[dotsCount];
                LinearLayout linearViewDotsView = new LinearLayout(mContext);
                // Each dot starts inactive, with setMargins values in pixels: 16 left and right, 8
                // top and bottom. The dots go into a new LinearLayout, which is horizontal by
                // default, and that layout is added to the card container.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i] = new ImageView(mContext);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonactive_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(16, 8, 16, 8);
                    linearViewDotsView.addView(dots[i], params);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((SliderImageViewHolder) holder).sliderDotsViewContainer.addView(linearViewDotsView, params);
                // The pager opens on page 0, so dot 0 is marked active before any scroll callback
                // arrives.
                dots[0].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.active_dot));
                ((SliderImageViewHolder) holder).sliderImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        // Clears every dot, then marks the page ViewPager reports as the leftmost
                        // one visible. This runs on every scroll frame. While swiping forward from
                        // page 2 to page 3, dot 2 stays active until page 3 settles; swiping back
                        // from 3 to 2 switches to dot 2 at once.
                        for (int i = 0; i < dotsCount; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonactive_dot));
                        }
                        dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.active_dot));
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                //Auto slide timer
                scheduler.scheduleAtFixedRate
                        (new Runnable() {
                            // Runs on the scheduler's single thread, first after 10 seconds and
                            // then every 10 seconds. It only posts work to the UI thread, because
                            // the ViewPager may only be changed there, and it casts mContext to
                            // MainActivity to do so.
                            public void run() {
                                ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Moves one page forward and wraps from the last page to
                                        // the first. With 3 pages, CountOfItems is 2, so page 0
                                        // goes to 1, page 1 goes to 2, and page 2 goes back to 0.
                                        int CurrentPage = ((SliderImageViewHolder) holder).sliderImageViewPager.getCurrentItem();
                                        int CountOfItems = sliderImageViewAdapter.getCount() - 1;
                                        if (CurrentPage < CountOfItems) {
                                            int iNextSlide = CurrentPage + 1;
                                            ((SliderImageViewHolder) holder).sliderImageViewPager.setCurrentItem(iNextSlide);
                                        } else if (CurrentPage == CountOfItems) {
                                            ((SliderImageViewHolder) holder).sliderImageViewPager.setCurrentItem(0);
                                        }
                                    }
                                });
                            }
                        }, 10, 10, TimeUnit.SECONDS);

            } catch (Exception e) {
                // The row keeps whatever setup finished before the exception; the timer is
                // scheduled only if every earlier step succeeded.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets all four tab listeners again on each bind. setOnClickListener keeps a single listener
     * per view, so rebinding replaces handlers rather than stacking them.
     */
    public void BindCircularTabs(RecyclerView.ViewHolder holder, final int position) {

        ((CircularTabsViewHolder) holder).sectionAlltvSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab starts its activity from the clicked view's context. The movies tab
                // below sends tag "MF", the same tag the movies section's more button sends.
                Intent intent = new Intent(v.getContext(), TvSeriesActivity.class);
                v.getContext().startActivity(intent);
            }
        });

        ((CircularTabsViewHolder) holder).sectionMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MoreActivity.class);
                intent.putExtra("tag", "MF");
                v.getContext().startActivity(intent);
            }
        });

        ((CircularTabsViewHolder) holder).sectionNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The news tab opens no screen and shows a short snackbar with the
                // featureNotAvailableYet string. Its "Undo" action is given a null listener.
                Snackbar.make(v, mContext.getString(R.string.featureNotAvailableYet), Snackbar.LENGTH_SHORT)
                        .setAction("Undo", null).show();
            }
        });

        ((CircularTabsViewHolder) holder).sectionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FavoritesActivity.class);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Builds a new inner adapter and a new horizontal layout manager on every bind, so after a
     * rebind the titles row starts again at its first item.
     */
    public void BindTvSeriesTitles(RecyclerView.ViewHolder holder, final int position) {
        ArrayList<SingleItemModel> singleSectionItems = dataList.get(position).getAllItemsInSection();
        TitlesRecyclerViewAdapter itemListDataAdapter = new TitlesRecyclerViewAdapter(mContext, singleSectionItems, 4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        ((TvSeriesTitlesViewHolder) holder).titles_recycler_view_list.setLayoutManager(linearLayoutManager);
        ((TvSeriesTitlesViewHolder) holder).titles_recycler_view_list.setAdapter(itemListDataAdapter);
    }

    /**
     * BindCompletedTvSeries and BindMovies follow the same steps: set the title, give a horizontal
     * list a new SectionListDataAdapter, snap items into place on fling, and wire a more button.
     * They differ only in holder class and in the tag sent to MoreActivity: "TSF" here, "CTS" and
     * "MF" in the other two.
     */
    public void BindLatestReleases(RecyclerView.ViewHolder holder, final int position) {
        final String sectionName = dataList.get(position).getHeaderTitle();
        ArrayList<SingleItemModel> singleSectionItems = dataList.get(position).getAllItemsInSection();
        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleSectionItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        ((LatestReleasesViewHolder) holder).itemTitle.setText(sectionName);
        ((LatestReleasesViewHolder) holder).recycler_view_list.setHasFixedSize(true);
        ((LatestReleasesViewHolder) holder).recycler_view_list.setLayoutManager(linearLayoutManager);
        ((LatestReleasesViewHolder) holder).recycler_view_list.setAdapter(itemListDataAdapter);

        // A new SnapHelper is made on every bind. The list's fling listener is cleared first
        // because attachToRecyclerView throws IllegalStateException when the list already has one,
        // and the previous bind's helper leaves one behind. Without the reset, the second bind of
        // a holder would crash.
        SnapHelper snapHelper = new LinearSnapHelper();
        ((LatestReleasesViewHolder) holder).recycler_view_list.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(((LatestReleasesViewHolder) holder).recycler_view_list);

        ((LatestReleasesViewHolder) holder).btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MoreActivity.class);
                intent.putExtra("tag", "TSF");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Same steps as BindLatestReleases, but with CompletedTvSeriesHolder, which finds the same
     * three views by the same ids in list_item.
     */
    public void BindCompletedTvSeries(RecyclerView.ViewHolder holder, int position) {
        final String sectionName = dataList.get(position).getHeaderTitle();
        ArrayList<SingleItemModel> singleSectionItems = dataList.get(position).getAllItemsInSection();
        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleSectionItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        ((CompletedTvSeriesHolder) holder).itemTitle.setText(sectionName);
        ((CompletedTvSeriesHolder) holder).recycler_view_list.setHasFixedSize(true);
        ((CompletedTvSeriesHolder) holder).recycler_view_list.setLayoutManager(linearLayoutManager);
        ((CompletedTvSeriesHolder) holder).recycler_view_list.setAdapter(itemListDataAdapter);

        // The fling listener is cleared before attaching, for the same reason as in
        // BindLatestReleases.
        SnapHelper snapHelper = new LinearSnapHelper();
        ((CompletedTvSeriesHolder) holder).recycler_view_list.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(((CompletedTvSeriesHolder) holder).recycler_view_list);

        ((CompletedTvSeriesHolder) holder).btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MoreActivity.class);
                intent.putExtra("tag", "CTS");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * MOVIES rows are created as LatestReleasesViewHolder, so the casts here use that class. Only
     * the "MF" tag differs from BindLatestReleases.
     */
    public void BindMovies(RecyclerView.ViewHolder holder, int position) {
        final String sectionName = dataList.get(position).getHeaderTitle();
        ArrayList<SingleItemModel> singleSectionItems = dataList.get(position).getAllItemsInSection();
        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleSectionItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        ((LatestReleasesViewHolder) holder).itemTitle.setText(sectionName);
        ((LatestReleasesViewHolder) holder).recycler_view_list.setHasFixedSize(true);
        ((LatestReleasesViewHolder) holder).recycler_view_list.setLayoutManager(linearLayoutManager);
        ((LatestReleasesViewHolder) holder).recycler_view_list.setAdapter(itemListDataAdapter);

        SnapHelper snapHelper = new LinearSnapHelper();
        ((LatestReleasesViewHolder) holder).recycler_view_list.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(((LatestReleasesViewHolder) holder).recycler_view_list);

        ((LatestReleasesViewHolder) holder).btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MoreActivity.class);
                intent.putExtra("tag", "MF");
                v.getContext().startActivity(intent);
            }
        });
    }


    /**
     * Field initializers run after super(itemView) has set itemView, so these lookups search the
     * inflated slider layout.
     */
    public static class SliderImageViewHolder extends RecyclerView.ViewHolder {
        ViewPager sliderImageViewPager = (ViewPager) itemView.findViewById(R.id.sliderImageViewPager);
        LinearLayout sliderDotsView;
        /**
         * Card that receives the row of dots built in BindSliderImage.
         */
        CardView sliderDotsViewContainer = (CardView) itemView.findViewById(R.id.sliderDotsContainer);
        /**
         * Set when BindSliderImage sets this holder up, so that setup and its timer run once per
         * holder.
         */
        boolean timerworking = false;

        SliderImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The inner horizontal list is found once here; its adapter and layout manager are replaced on
     * each bind.
     */
    public static class TvSeriesTitlesViewHolder extends RecyclerView.ViewHolder {
        protected RecyclerView titles_recycler_view_list;

        public TvSeriesTitlesViewHolder(final View view) {
            super(view);
            this.titles_recycler_view_list = (RecyclerView) view.findViewById(R.id.recyclerView_titles);
        }
    }

    public static class CircularTabsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout sectionAlltvSeries, sectionMovies, sectionNews, sectionHistory;

        public CircularTabsViewHolder(final View view) {
            super(view);

            this.sectionAlltvSeries = (LinearLayout) view.findViewById(R.id.secTvSeries);
            this.sectionMovies = (LinearLayout) view.findViewById(R.id.secMovies);
            this.sectionNews = (LinearLayout) view.findViewById(R.id.secNews);
            this.sectionHistory = (LinearLayout) view.findViewById(R.id.secHistory);
        }
    }

    /**
     * Serves both LATEST_RELEASES and MOVIES rows, which share the list_item layout.
     */
    public static class LatestReleasesViewHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected RecyclerView recycler_view_list;
        protected Button btnMore;

        public LatestReleasesViewHolder(View view) {
            super(view);
            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            this.btnMore = (Button) view.findViewById(R.id.btnMore);
        }
    }

    /**
     * Same fields and ids as LatestReleasesViewHolder, kept as a separate class for
     * CompletedTvSeries rows.
     */
    public static class CompletedTvSeriesHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected RecyclerView recycler_view_list;
        protected Button btnMore;

        public CompletedTvSeriesHolder(View view) {
            super(view);
            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            this.btnMore = (Button) view.findViewById(R.id.btnMore);
        }
    }

    /**
     * Holds the container that the banner calls in BindAds fill.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adsContainer;

        AdsViewHolder(View itemView) {
            super(itemView);
            adsContainer = (RelativeLayout) itemView.findViewById(R.id.nativAdsContainer);
        }
    }

    /**
     * All four shimmer holders look up R.id.shimmer_text, each in its own loading layout, and
     * onViewAttachedToWindow and the Bind methods start it.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ShimmerLayout container;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            container = (ShimmerLayout) itemView.findViewById(R.id.shimmer_text);
        }
    }

    public static class LoadingTitlesviewHolder extends RecyclerView.ViewHolder {
        ShimmerLayout container;

        public LoadingTitlesviewHolder(View itemView) {
            super(itemView);
            container = (ShimmerLayout) itemView.findViewById(R.id.shimmer_text);
        }
    }

    public static class LoadingSectionViewHolder extends RecyclerView.ViewHolder {
        ShimmerLayout container;

        public LoadingSectionViewHolder(View itemView) {
            super(itemView);
            container = (ShimmerLayout) itemView.findViewById(R.id.shimmer_text);
        }
    }

    public static class LoadingRoundedSectionsViewHolder extends RecyclerView.ViewHolder {
        ShimmerLayout container;

        public LoadingRoundedSectionsViewHolder(View itemView) {
            super(itemView);
            container = (ShimmerLayout) itemView.findViewById(R.id.shimmer_text);
        }
    }

    /**
     * Only passes the view to the base class, so container stays null for this holder.
     */
    public static class LoadingAdsViewHolder extends RecyclerView.ViewHolder {
        ShimmerLayout container;

        public LoadingAdsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps empty_view; no view is looked up here and no Bind method handles this type.
     */
    public static class LoadingAdsEmptyViewHolder extends RecyclerView.ViewHolder {
        ShimmerLayout container;

        public LoadingAdsEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Container found in fan_native_container and filled by BindFanAdsNative.
     */
    public static class FanAdsNativeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adsContainer;

        FanAdsNativeViewHolder(View itemView) {
            super(itemView);
            adsContainer = (LinearLayout) itemView.findViewById(R.id.fan_native_ad_container);
        }
    }

    /**
     * Container found in fan_native_h_scroll_container and filled by BindFanAdsNativeScroll.
     */
    public static class FanAdsNativeScrollViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adsContainer;

        FanAdsNativeScrollViewHolder(View itemView) {
            super(itemView);
            adsContainer = (LinearLayout) itemView.findViewById(R.id.fanHscrollContainer);
        }
    }
}
