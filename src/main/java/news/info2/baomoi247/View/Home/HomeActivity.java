/*
 * Shows the home news feed. Page 0 of the news API fills three fixed header slots, and the rest of
 * that page starts a RecyclerView list; later pages are appended, with ad placeholders mixed in,
 * as the list is scrolled near its end. The current paper id and category id build each request
 * URL. The category drawer fragment, the home action and the paper screen's result change these
 * ids, reset lastNew and call refreshData. refreshData clears the list, resets pageIndex and calls
 * startLoadData, whose Ion callback is the only place that advances pageIndex. The inner list and
 * the outer NestedScrollView hand scrolling to each other through the two scroll listeners set up
 * in initView.
 */
package news.info2.baomoi247.View.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.BaoMoiApplication;
import news.info2.baomoi247.DTO.GetDTO;
import news.info2.baomoi247.DTO.NewsDTO;
import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.Helper.DisplayHelper;
import news.info2.baomoi247.Helper.ImageLoaderHelper;
import news.info2.baomoi247.R;
import news.info2.baomoi247.View.Global.FragmentListCategory;
import news.info2.baomoi247.View.Paper.PaperActivity;
import news.info2.baomoi247.View.ReadPaper.ActivityReadPaper;

public class HomeActivity extends BaoMoiActivity implements View.OnClickListener {
    /**
     * The request code for the paper screen, matched in onActivityResult, and the result code that
     * the paper screen returns.
     */
    public static final int RESULT_SELECT_PAGE = 10000;
    /**
     * Pages at or after this index get ad placeholders; with 1 that is every page after page 0.
     */
    private static int firstPageAds = 1;
    /**
     * Spacing of inserted ads: with 6, each ad is followed by a run of five news items (see the
     * insertion loop).
     */
    private static int stepAds = 6;
    //region component
    private DrawerLayout drawerLayout;
    FragmentListCategory fmListCategory;
    private ImageView iv_button_category, iv_button_paper, iv_news_photo_0, iv_news_photo_1, iv_news_photo_2;
    private LinearLayout ll_loading, ll_news_1, ll_news_2;
    private RelativeLayout rl_news_0;
    private RecyclerView rv_news;
    private SwipeRefreshLayout swr;
    private NestedScrollView nsv;
    private TextView tv_title_category, tv_title_paper, tv_news_paper_0, tv_news_paper_1, tv_news_paper_2, tv_news_title_0, tv_news_title_1, tv_news_title_2;
    //endregion
    private String crCategoryId = "", crPaperId = "";
    /**
     * Next page to request. refreshData sets it to 0, and only a successful, non-empty response
     * advances it, so a failed request is retried with the same page.
     */
    private int pageIndex = 0;
    /**
     * Blocks scroll-triggered loads while a request is marked as pending; startLoadData sets it,
     * and its callback or refreshData clears it.
     */
    private boolean isLoading = false;
    private AdapterListNews adapterNews;
    /**
     * Newest crawler timestamp of the last page 0, used to count fresh items on the next refresh;
     * 0 means there is nothing to compare, so no toast appears after a paper or category change.
     */
    private long lastNew = 0;
    /**
     * Whole page 0 response, kept for the three header slots and their click handlers.
     */
    private List<NewsDTO> listNews;
    /**
     * Set once the empty hot-news fallback has switched to the category at position 1, so that
     * fallback runs at most once until home or a new paper clears it.
     */
    private boolean loadNext = false;

    //region
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        findViews();
        initView();

        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        iv_button_category = (ImageView) findViewById(R.id.iv_button_category);
        tv_title_category = (TextView) findViewById(R.id.tv_title_category);
        iv_button_paper = (ImageView) findViewById(R.id.iv_button_paper);
        tv_title_paper = (TextView) findViewById(R.id.tv_title_paper);

        swr = (SwipeRefreshLayout) findViewById(R.id.swr);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        rl_news_0 = (RelativeLayout) findViewById(R.id.rl_news_0);
        iv_news_photo_0 = (ImageView) findViewById(R.id.iv_news_photo_0);
        tv_news_paper_0 = (TextView) findViewById(R.id.tv_news_paper_0);
        tv_news_title_0 = (TextView) findViewById(R.id.tv_news_title_0);

        ll_news_1 = (LinearLayout) findViewById(R.id.ll_news_1);
        iv_news_photo_1 = (ImageView) findViewById(R.id.iv_news_photo_1);
        tv_news_title_1 = (TextView) findViewById(R.id.tv_news_title_1);
        tv_news_paper_1 = (TextView) findViewById(R.id.tv_news_paper_1);

        ll_news_2 = (LinearLayout) findViewById(R.id.ll_news_2);
        iv_news_photo_2 = (ImageView) findViewById(R.id.iv_news_photo_2);
        tv_news_title_2 = (TextView) findViewById(R.id.tv_news_title_2);
        tv_news_paper_2 = (TextView) findViewById(R.id.tv_news_paper_2);

        nsv = (NestedScrollView) findViewById(R.id.nsv);
        rv_news = (RecyclerView) findViewById(R.id.rv_news);
    }

    public void initView() {

        // The adapter starts with no data; refreshData gives it an empty list before the first
        // load.
        adapterNews = new AdapterListNews(this, null);
        rv_news.setLayoutManager(new LinearLayoutManager(rv_news.getContext(), LinearLayoutManager.VERTICAL, false));
        rv_news.setAdapter(adapterNews);
        // Nested scrolling starts off so the outer NestedScrollView scrolls first; it is switched
        // on when that view reaches its end.
        rv_news.setNestedScrollingEnabled(false);

        //region event

        iv_button_category.setOnClickListener(this);
        iv_button_paper.setOnClickListener(this);

        rl_news_0.setOnClickListener(this);
        ll_news_1.setOnClickListener(this);
        ll_news_2.setOnClickListener(this);

        fmListCategory = (FragmentListCategory) getSupportFragmentManager().findFragmentById(R.id.navigator);
        fmListCategory.setOnEventListener(new FragmentListCategory.OnEventListener() {
            @Override
            public void onSelectCategory(int position) {

                // Reloads only when the selection changed; the drawer closes either way.
                if (!crCategoryId.equals(fmListCategory.getSelectedCategory())) {
                    crCategoryId = fmListCategory.getSelectedCategory();
                    tv_title_category.setText(fmListCategory.getCrCategory().getTitle());
                    lastNew = 0;
                    refreshData();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
            }

            @Override
            public void onHomeClick() {
                drawerLayout.closeDrawer(Gravity.LEFT);

                // Returns to all papers and the hot-news feed; clearing loadNext lets the
                // empty-feed fallback run again.
                loadNext = false;
                crPaperId = "";
                crCategoryId = "";
                tv_title_paper.setText("TỔNG HỢP");
                tv_title_category.setText("Tin nóng");
                lastNew = 0;
                refreshData();
                fmListCategory.reLoad(crPaperId);
            }
        });


        rv_news.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                boolean isRvBottom = isRvBottom();
                // Prefetches the next page when the list nears its end and no request is marked
                // pending.
                if (!isLoading && isRvBottom) {
                    startLoadData();
                }

                int pIndex = ((LinearLayoutManager) rv_news.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // Scrolling up with the first item fully shown hands scrolling back to the outer
                // view, amplified six times: dy = -10 moves the NestedScrollView up 60 pixels.
                if (dy < 0 && pIndex == 0) {
                    rv_news.setNestedScrollingEnabled(false);
                    nsv.smoothScrollBy(0, dy * 6);
                }
            }
        });

        // Called before DisplayHelper.deviceHeight is read two lines below.
        DisplayHelper.getDeviceInfo(this);
        int tabHeight = (int) getResources().getDimension(R.dimen.value_88);
        // The list gets the device height minus the tab height, so once the outer view has
        // scrolled to its end the list fills the rest of the screen.
        rv_news.getLayoutParams().height = DisplayHelper.deviceHeight - tabHeight;
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int i, int scrollY, int i2, int oldScrollY) {
                // True when the outer view is at its maximum scroll, its child's height minus its
                // own. Scrolling then passes to the list, which is pushed by eight times the last
                // step: going from 490 to 500 scrolls the list 80 pixels.
                if (scrollY == (view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight())) {

                    rv_news.setNestedScrollingEnabled(true);
                    rv_news.smoothScrollBy(0, (scrollY - oldScrollY) * 8, new FastOutSlowInInterpolator());
                }
            }
        });

        //region swr
        swr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh keeps lastNew, so the reload can report how many items are new.
                refreshData();
            }
        });
        swr.setColorSchemeResources(R.color.colorAccent);
        //endregion

        //endregion
    }

    //endregion

    //region load data

    public void refreshData() {
        // A page still on its way belongs to the old feed: it is cancelled, so page 0 can load.
        if (newsLoader != null) newsLoader.cancel();
        ll_loading.setVisibility(View.VISIBLE);
        // Clears the list and resets paging before the request, so the response takes the page 0
        // header branch of the callback.
        adapterNews.setArrData(new ArrayList<NewsDTO>());
        adapterNews.notifyDataSetChanged();
        isLoading = false;
        pageIndex = 0;
        startLoadData();

        // Scrolls the outer view back to the top and hides the header slot views until setViewData
        // shows them with new data.
        nsv.scrollTo(0, 0);
        rv_news.setNestedScrollingEnabled(false);
        for (int i = 0; i < 3; i++) {
            // Slot views are looked up by id name, for example iv_news_photo_1, so the layout ids
            // must keep this pattern.
            ImageView iv_news_photo = (ImageView) findViewById(getResources().getIdentifier("iv_news_photo_" + i, "id", getPackageName()));
            TextView tv_news_paper = (TextView) findViewById(getResources().getIdentifier("tv_news_paper_" + i, "id", getPackageName()));
            TextView tv_news_title = (TextView) findViewById(getResources().getIdentifier("tv_news_title_" + i, "id", getPackageName()));
            iv_news_photo.setVisibility(View.INVISIBLE);
            tv_news_paper.setVisibility(View.INVISIBLE);
            tv_news_title.setVisibility(View.INVISIBLE);
        }

    }

    public boolean isRvBottom() {
        boolean isBottom = false;
        int numItem = adapterNews.getArrData().size();
        int lastPos = ((LinearLayoutManager) rv_news.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        // Counts as bottom when the last fully visible position is within five of the end: with 20
        // items, position 15 qualifies. With an empty list the bound is -5, so even the
        // no-position result -1 counts.
        if (lastPos >= (numItem - 5))
            isBottom = true;

        return isBottom;
    }

    Future<JsonObject> newsLoader;

    public void startLoadData() {
        // Empty ids mean no filter on paper or category; pageIndex picks the page.
        String strServiceUrl = ConstantHelper.host + "api/New?pageId=" + crPaperId + "&categoryId=" + crCategoryId + "&page=" + pageIndex;
        isLoading = true;
        // A new request starts only when none is pending, and refreshData cancels the old one
        // first so this check passes. Otherwise isLoading is still set, and the pending request's
        // callback clears it.
        if (newsLoader == null || newsLoader.isDone() || newsLoader.isCancelled()) {
            newsLoader = Ion.with(BaoMoiApplication.getContext())
                    .load(strServiceUrl)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Spinners and isLoading are reset before the error check, so a failed
                            // request also ends the loading state.
                            ll_loading.setVisibility(View.GONE);
                            isLoading = false;
                            swr.setRefreshing(false);
                            if (e != null) {
                                return;
                            }

                            Type type = new TypeToken<GetDTO<NewsDTO>>() {
                            }.getType();
                            GetDTO<NewsDTO> data = new Gson().fromJson(result, type);

                            // An empty page 0 of the hot-news feed (no category) switches once to
                            // the drawer's category at position 1 and reloads. Other empty pages
                            // simply stop, leaving pageIndex unchanged.
                            if (data.getSource() == null || data.getSource().size() == 0) {
                                if (pageIndex == 0 && crCategoryId.equals("") && !loadNext) {
                                    loadNext = true;
                                    crCategoryId = fmListCategory.selectCategory(1);
                                    tv_title_category.setText(fmListCategory.getCrCategory().getTitle());
                                    lastNew = 0;
                                    refreshData();
                                }
                                return;
                            }

                            if (pageIndex == 0) {
                                listNews = data.getSource();

                                // The first three items go to the header slots and the rest start
                                // the list, so page 0 needs at least three items.
                                adapterNews.setArrData(listNews.subList(3, listNews.size()));
                                setViewData();

                                if (lastNew != 0) {
                                    int i;
                                    for (i = 0; i < listNews.size(); i++) {
                                        // This counts from index 0 until the first item no newer
                                        // than the previous newest timestamp. For example, with
                                        // lastNew = 100 and crawler dates 150, 120, 100 at indices
                                        // 0, 1, 2, the loop stops at i = 2 and the toast reports 2.
                                        if (lastNew < listNews.get(i).getCrawlerDateL()) continue;
                                        break;
                                    }
                                    Toast.makeText(HomeActivity.this, "Vừa cập nhật " + i + " tin mới", Toast.LENGTH_LONG).show();
                                }
                                // Records the first item's timestamp as the newest, for the next
                                // refresh's count.
                                lastNew = listNews.get(0).getCrawlerDateL();
                            } else {
                                List<NewsDTO> listnew = data.getSource();

                                if (pageIndex >= firstPageAds) {
                                    // Each insert shifts the list, so each ad comes before a run
                                    // of five items. Ten news items become ad, n0..n4, ad, n5..n9,
                                    // and at i = 12 the loop ends because the list now has 12
                                    // entries.
                                    for (int i = 0; i < listnew.size(); i += stepAds) {
                                        NewsDTO newsAds = new NewsDTO();
                                        newsAds.setAds(true);
                                        // nextInt(10) % 2 yields 0 or 1, used as the ad type.
                                        int refAds = new Random().nextInt(10) % 2;
                                        newsAds.setTypeAds(refAds);
                                        listnew.add(i, newsAds);
                                    }
                                }


                                adapterNews.addArrData(listnew);
                            }

                            adapterNews.notifyDataSetChanged();
                            // Advanced only after a page was shown, so the next scroll asks for
                            // the following page.
                            pageIndex += 1;
                        }
                    });
        }
    }
    //endregion

    //region event

    public void setViewData() {
        // Fills the three header slots from the first three items of page 0 and makes them visible
        // again.
        for (int i = 0; i < 3; i++) {
            NewsDTO n = listNews.get(i);
            ImageView iv_news_photo = (ImageView) findViewById(getResources().getIdentifier("iv_news_photo_" + i, "id", getPackageName()));
            TextView tv_news_paper = (TextView) findViewById(getResources().getIdentifier("tv_news_paper_" + i, "id", getPackageName()));
            TextView tv_news_title = (TextView) findViewById(getResources().getIdentifier("tv_news_title_" + i, "id", getPackageName()));
            iv_news_photo.setVisibility(View.VISIBLE);
            tv_news_paper.setVisibility(View.VISIBLE);
            tv_news_title.setVisibility(View.VISIBLE);
            ImageLoader.getInstance()
                    .displayImage(n.getImageLink(),
                            iv_news_photo, ImageLoaderHelper.option_square_fit_size_with_fade_effect);
            tv_news_title.setText(n.getTitle());
            String src = n.getSourceLink().replace("http://", "").replace("https://", "").replace("www.", "");
            tv_news_paper.setText(src.substring(0, src.indexOf("/")) + " | " + n.getCrawlerDate());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the category button opens the drawer, the paper button opens the
        // paper screen, and each header slot opens its item.
        switch (v.getId()) {
            case R.id.iv_button_category:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.iv_button_paper:
                startPaperActivity();
                break;
            case R.id.rl_news_0:
                startReadPaperActivity(0);
                break;
            case R.id.ll_news_1:
                startReadPaperActivity(1);
                break;
            case R.id.ll_news_2:
                startReadPaperActivity(2);
                break;
        }
    }

    private void startReadPaperActivity(int i) {
        // Ignores clicks before page 0 has loaded or when the slot has no item; the item goes to
        // the reader as JSON in the "data" extra.
        if (listNews != null && listNews.size() > i) {
            Intent intentReadNews = new Intent(HomeActivity.this, ActivityReadPaper.class);
            intentReadNews.putExtra("data", new Gson().toJson(listNews.get(i)));
            startActivity(intentReadNews);
        }
    }

    private void startPaperActivity() {
        Intent i = new Intent(HomeActivity.this, PaperActivity.class);
        // Uses RESULT_SELECT_PAGE as the request code so onActivityResult can match the reply.
        startActivityForResult(i, RESULT_SELECT_PAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_SELECT_PAGE) {
            // The paper screen returns the page id in "data" and its name in "title". The feed
            // reloads only when the id changes.
            if (data != null) {
                String pageIdNew = data.getStringExtra("data");
                String pageName = data.getStringExtra("title");
                // Changing paper resets the category to hot news and clears loadNext and lastNew.
                // It then reloads the feed and the drawer's categories for that paper.
                if (!crPaperId.equals(pageIdNew)) {
                    loadNext = false;
                    crPaperId = pageIdNew;
                    crCategoryId = "";
                    tv_title_paper.setText(pageName);
                    tv_title_category.setText("Tin nóng");
                    lastNew = 0;

                    refreshData();
                    fmListCategory.reLoad(crPaperId);
                }

            }
        }
    }

    //endregion
}
