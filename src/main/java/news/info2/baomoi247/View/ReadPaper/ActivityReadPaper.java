/*
 * Shows one news article in a WebView and lists related articles below it, with banner and
 * interstitial ads. onCreate parses the article from the JSON "data" extra, wires the views and
 * loads the server's detail page for the article's id. It then fetches related items with Ion into
 * AdapterListNews. A counter shared through BaoMoiApplication decides whether this opening shows
 * an interstitial, from either Google or Facebook. The settings panel changes the font size
 * through a JavaScript function in the loaded page, and onDestroy stops the ad polling and
 * releases the Facebook interstitial.
 */
package news.info2.baomoi247.View.ReadPaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.Random;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.BaoMoiApplication;
import news.info2.baomoi247.DTO.GetDTO;
import news.info2.baomoi247.DTO.NewsDTO;
import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.R;
import news.info2.baomoi247.View.Home.AdapterListNews;
import news.info2.baomoi247.View.Home.HomeActivity;

public class ActivityReadPaper extends BaoMoiActivity implements View.OnClickListener {

    private ImageView iv_button_back;
    private TextView tv_title_category;
    private ImageView iv_button_setting;
    private WebView wv_content;
    private NewsDTO newsDTO;
    private RelativeLayout adViewContainer;
    private RecyclerView rv_list_news_related;
    private RelativeLayout rl_cancel_setting;
    private TextView tv_size_add;
    private TextView tv_size_sub;
    /**
     * Font size sent to the page. It starts at 15 and setFontSize keeps it within 6..32, so the
     * first press sends 16 or 14.
     */
    private int textSize = 15;
    private RelativeLayout adViewContainer1;
    private AdapterListNews adapter;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private Handler hdLoadAdsMob = new Handler();
    /**
     * Checks the Google interstitial once a second and reposts itself until it reports loaded,
     * then shows it once. It is only posted after mInterstitialAd is created in onCreate.
     * onDestroy removes any pending post.
     */
    Runnable rShowAdsMob = new Runnable() {
        @Override
        public void run() {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                hdLoadAdsMob.postDelayed(rShowAdsMob, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_paper_activity);

        Gson gson = new Gson();
        // initView and startLoadData both read this article's id, so it must be parsed before
        // either runs.
        newsDTO = gson.fromJson(getIntent().getStringExtra("data"), NewsDTO.class);

        findViews();
        initView();

        startLoadData();

        // The counter lives on the application and cycles 1, 2, 3, 0 across openings, so ads are
        // considered only on every fourth article opened.
        BaoMoiApplication.countRead = (BaoMoiApplication.countRead + 1) % 4;
        if (BaoMoiApplication.countRead == 0) {
            Random rd = new Random();
            // nextInt(12) gives 0..11, and 0, 3, 6 and 9 pass, which is 4 of 12. So one in three
            // eligible openings uses Google and two in three use Facebook.
            if (rd.nextInt(12) % 3 == 0) {
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(ActivityReadPaper.this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.My_GG_ADS_paper));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                // Polling starts one second after the load request instead of waiting for a load
                // callback.
                hdLoadAdsMob.postDelayed(rShowAdsMob, 1000);
            } else {
                loadInterstitialAd();
            }
        }
    }

    private void findViews() {
        iv_button_back = findViewById(R.id.iv_button_back);
        tv_title_category = findViewById(R.id.tv_title_category);
        iv_button_setting = findViewById(R.id.iv_button_setting);
        wv_content = findViewById(R.id.wv_content);
        adViewContainer = findViewById(R.id.adViewContainer);
        adViewContainer1 = findViewById(R.id.adViewContainer1);
        rv_list_news_related = findViewById(R.id.rv_list_news_related);
        rl_cancel_setting = findViewById(R.id.rl_cancel_setting);
        tv_size_add = findViewById(R.id.tv_size_add);
        tv_size_sub = findViewById(R.id.tv_size_sub);
    }

    private void initView() {
        iv_button_back.setOnClickListener(this);
        iv_button_setting.setOnClickListener(this);
        rl_cancel_setting.setOnClickListener(this);
        tv_size_add.setOnClickListener(this);
        tv_size_sub.setOnClickListener(this);

        WebSettings webSettings = wv_content.getSettings();
        // JavaScript must be on because setFontSize calls a function in this page through a
        // javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        Log.d("mapi", ConstantHelper.host + "Home/Detail/" + newsDTO.get_id());
        wv_content.loadUrl(ConstantHelper.host + "Home/Detail/" + newsDTO.get_id());

        // The adapter starts with no data; the startLoadData callback fills it.
        adapter = new AdapterListNews(this, null);
        rv_list_news_related.setLayoutManager(new LinearLayoutManager(rv_list_news_related.getContext(), LinearLayoutManager.VERTICAL, false));
        rv_list_news_related.setAdapter(adapter);
        rv_list_news_related.setNestedScrollingEnabled(false);

        // Instantiate an AdView view
        AdView adView = new AdView(this, getResources().getString(R.string.My_FB_ADS_paper_baner), AdSize.BANNER_HEIGHT_90);
        adViewContainer.addView(adView);
        adView.loadAd();

        // Instantiate an AdView view
        AdView adView1 = new AdView(this, getResources().getString(R.string.My_FB_ADS_paper_baner), AdSize.BANNER_HEIGHT_50);
        adViewContainer1.addView(adView1);
        adView1.loadAd();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_button_back:
                // Goes back to HomeActivity. CLEAR_TOP finishes everything above an existing
                // HomeActivity in the task, and SINGLE_TOP reuses that instance instead of
                // creating a new one.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.iv_button_setting:
                rl_cancel_setting.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_cancel_setting:
                rl_cancel_setting.setVisibility(View.GONE);
                break;
            case R.id.tv_size_add:
                setFontSize(true);
                break;
            case R.id.tv_size_sub:
                setFontSize(false);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // System back first closes an open settings panel; only when the panel is hidden does it
        // leave the activity.
        if (rl_cancel_setting.getVisibility() == View.VISIBLE) {
            rl_cancel_setting.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    public void setFontSize(boolean zoom) {
        if (zoom) {
            // Clamped at the ends, so 32 stays 32 on increase and 6 stays 6 on decrease.
            textSize = Math.min(textSize + 1, 32);
        } else {
            textSize = Math.max(textSize - 1, 6);
        }
        // Runs the page's own setFontSize with a plain number, for example
        // "javascript:setFontSize(16)". Nothing changes if the page has not defined that function
        // yet.
        wv_content.loadUrl("javascript:setFontSize(" + textSize + ")");
    }

    /**
     * 0 means the next response replaces the related list; after that, responses are appended.
     */
    private int pageIndex = 0;
    Future<JsonObject> newsLoader;

    public void startLoadData() {
        // Only starts a request when none is pending, so repeated calls don't overlap.
        if (newsLoader == null || newsLoader.isDone() || newsLoader.isCancelled()) {
            // Asks for ten items related to this article's id.
            String url = ConstantHelper.host + "api/New/" + newsDTO.get_id() + "?size=10";
            Log.d("mapi", url);
            newsLoader =
                    Ion.with(BaoMoiApplication.getContext())
                            .load(url)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // On a network or parse error the related list is left
                                    // unchanged and nothing is shown.
                                    if (e != null) {
                                        return;
                                    }
                                    Type typeofT = new TypeToken<GetDTO<NewsDTO>>() {
                                    }.getType();
                                    GetDTO<NewsDTO> obj = new Gson().fromJson(result, typeofT);
                                    if (pageIndex == 0) {
                                        adapter.setArrData(obj.getSource());
                                    } else {
                                        adapter.addArrData(obj.getSource());
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Counted after the first success, so any later load appends
                                    // instead of replacing.
                                    pageIndex++;
                                }
                            });
        }
    }

    /**
     * Creates the Facebook interstitial and shows it as soon as it loads. A load error only shows
     * a toast with the error message.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.My_FB_ADS_paper));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(
                        ActivityReadPaper.this,
                        "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

        });

        // load the ad
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Cancels the Google polling so it cannot run after the activity is gone. Only the
        // Facebook interstitial is explicitly destroyed.
        hdLoadAdsMob.removeCallbacks(rShowAdsMob);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
