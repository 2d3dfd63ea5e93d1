/*
 * Lists news items in a RecyclerView and mixes in ad rows that are flagged inside the same NewsDTO
 * list. getItemViewType picks one of three row kinds from each item's ad flag and ad type.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder either fills a
 * news row from its item or starts an ad load. Tapping a news row opens ActivityReadPaper with the
 * item serialized to JSON. The list is held by reference, so callers must notify the adapter after
 * setArrData or addArrData.
 */
package news.info2.baomoi247.View.Home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.DTO.NewsDTO;
import news.info2.baomoi247.Helper.ImageLoaderHelper;
import news.info2.baomoi247.R;
import news.info2.baomoi247.View.ReadPaper.ActivityReadPaper;

public class AdapterListNews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaoMoiActivity activity;
    private List<NewsDTO> arrData;

    /**
     * View type codes. ITEM_ADS rows hold a Facebook Audience Network banner, and ITEM_ADS_GG rows
     * hold a Google Mobile Ads AdView.
     */
    public static final int ITEM_NEWS   = 0;
    public static final int ITEM_ADS    = 1;
    public static final int ITEM_ADS_GG = 2;

    public List<NewsDTO> getArrData() {
        return arrData;
    }

    public void setArrData(List<NewsDTO> arrData) {
        this.arrData = arrData;
    }

    /**
     * Appends in place to the current list, which is the same list object the caller passed to
     * setArrData, or adopts the new list when none is set.
     */
    public void addArrData(List<NewsDTO> arrData) {
        if (this.arrData == null) this.arrData = arrData;
        else this.arrData.addAll(arrData);
    }

    public AdapterListNews(BaoMoiActivity activity, List<NewsDTO> arrayList) {
        this.activity = activity;
        setArrData(arrayList);
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // Any ad type other than 0 maps to the Google row.
        if (arrData.get(position).isAds()) {
            if (arrData.get(position).getTypeAds() == 0) {
                result = ITEM_ADS;
            } else {
                result = ITEM_ADS_GG;
            }
        } else result = ITEM_NEWS;

        return result;
    }

    @Override
    public int getItemCount() {
        if (getArrData() == null) return 0;
        return getArrData().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ITEM_NEWS) {
            row = inflater.inflate(R.layout.home_item_list_news, parent, false);

            return new PostHolder(row);
        } else if (viewType == ITEM_ADS_GG) {
            row = inflater.inflate(R.layout.home_item_list_news_ad_gg, parent, false);

            return new AdsGGHolder(row);
        }

        // Reached for ITEM_ADS and for any type code not handled above.
        row = inflater.inflate(R.layout.home_item_list_news_ad, parent, false);

        return new AdsHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_NEWS) {

            PostHolder postHolder = (PostHolder)holder;

            // Stores the position for the click listener, which is attached once when the holder
            // is created.
            postHolder.rl_root.setTag(position);

            if (position == 0) {
                postHolder.v_line.setVisibility(View.GONE);
            } else {
                postHolder.v_line.setVisibility(View.VISIBLE);
            }

            NewsDTO post = getArrData().get(position);

            String sourceLink = post.getSourceLink();
            sourceLink = sourceLink.replace("http://", "").replace("https://", "").replace("www.", "");
            String crawlerDate = post.getCrawlerDate();
            // links without a path have no "/" after the host
            int slashIndex = sourceLink.indexOf("/");
            String site = slashIndex >= 0 ? sourceLink.substring(0, slashIndex) : sourceLink;
            postHolder.tv_site.setText(site + " | " + crawlerDate);

            postHolder.tv_title.setText(post.getTitle());
            postHolder.tv_summary.setText(post.getDescription());

            ImageLoader.getInstance().displayImage(post.getImageLink(), postHolder.iv_photo, ImageLoaderHelper.option_square_fit_size_with_fade_effect);
        } else if (holder.getItemViewType() == ITEM_ADS) {
            AdsHolder adsHolder = (AdsHolder)holder;

            // Banner size is fixed at 320x50, and the placement id comes from a string resource. A
            // new AdView is created on every bind, in place of the one a recycled row still holds.
            AdView adView = new AdView(activity, activity.getResources().getString(R.string.My_FB_ADS_home), AdSize.BANNER_320_50);

            // The old banner is destroyed before it is detached so it releases its resources. This
            // cast expects the container's first child to be an AdView.
            if (adsHolder.adViewContainer.getChildCount() > 0) {
                ((AdView) adsHolder.adViewContainer.getChildAt(0)).destroy();
            }
            adsHolder.adViewContainer.removeAllViews();
            adsHolder.adViewContainer.addView(adView);

            // The banner starts loading only after it has been attached to the row's container.
            adView.loadAd();
        } else {
            AdsGGHolder adsGGHolder = (AdsGGHolder)holder;

            // The Google row's AdView comes from the layout, so each bind only builds and sends a
            // fresh request. A row therefore reloads its ad every time it is rebound.
            AdRequest adRequest = new AdRequest.Builder().build();
            adsGGHolder.mAdView.loadAd(adRequest);
        }

    }

    // View holder
    public class PostHolder extends RecyclerView.ViewHolder {
        private RelativeLayout  rl_root;
        private View            v_line;
        private ImageView       iv_photo;
        private TextView        tv_title;
        private TextView        tv_summary;
        private TextView        tv_site;

        public PostHolder(View view) {
            super(view);

            rl_root = (RelativeLayout)view.findViewById(R.id.rl_root);
            v_line = view.findViewById(R.id.v_line);
            iv_photo = (ImageView)view.findViewById(R.id.iv_photo);
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_summary = (TextView)view.findViewById(R.id.tv_summary);
            tv_site = (TextView)view.findViewById(R.id.tv_site);

            rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position set in onBindViewHolder, then passes the whole item as a
                    // JSON string under the "data" extra.
                    int position = (int) v.getTag();

                    Intent intent = new Intent(activity, ActivityReadPaper.class);

                    String data = new Gson().toJson(arrData.get(position));
                    intent.putExtra("data", data);

                    activity.startActivity(intent);
                }
            });
        }

    }

    public class AdsHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adViewContainer;

        public AdsHolder(View view) {
            super(view);

            adViewContainer = (RelativeLayout)view.findViewById(R.id.adViewContainer);
        }
    }

    public class AdsGGHolder extends RecyclerView.ViewHolder {
        private com.google.android.gms.ads.AdView mAdView;

        public AdsGGHolder(View view) {
            super(view);

            mAdView = (com.google.android.gms.ads.AdView)view.findViewById(R.id.adView);
        }
    }
}
