/*
 * Searches news by keyword and pages through the results as the user scrolls. Every text change,
 * and each onStart, restarts at page 0 and replaces the list. Reaching the bottom of the
 * NestedScrollView calls nextPage, which appends the next page. Both paths go through getNews,
 * which builds the query URL from the URL-encoded keyword and keeps at most one Ion request in
 * flight. search, nextPage and their callbacks share isLoading, pageIndex and oldPageIndex to
 * block overlapping page loads and to roll back a failed one.
 */
package news.info2.baomoi247.View.Search;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.BaoMoiApplication;
import news.info2.baomoi247.DTO.GetDTO;
import news.info2.baomoi247.DTO.NewsDTO;
import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.R;
import news.info2.baomoi247.View.Home.AdapterListNews;

public class SearchAcitvity extends BaoMoiActivity implements View.OnClickListener {

    private ImageView iv_button_back;
    private EditText txt_search;
    private AdapterListNews adapterNews;
    private RecyclerView rv_news;
    private NestedScrollView scrollview;
    private LinearLayout ll_loading;
    private LinearLayout ll_empty;
    LinearLayoutManager layoutManager;
    /**
     * Page last requested; page 0 is the first page of results.
     */
    private int pageIndex = 0;
    /**
     * Value pageIndex returns to if the page request fails.
     */
    private int oldPageIndex = 0;
    /**
     * Last keyword searched; nextPage reuses it so later pages match the list on screen.
     */
    private CharSequence keyword = "";
    /**
     * True from the start of a request until its callback finishes; nextPage does nothing while it
     * is set.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViews();
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the search again on each start, so returning to the screen reloads page 0 for the
        // current text, even when that text is empty.
        search(txt_search.getText());
    }

    private void findViews() {
        iv_button_back = findViewById(R.id.iv_button_back);
        txt_search = findViewById(R.id.txt_search);
        scrollview = findViewById(R.id.scrollview);
        rv_news = findViewById(R.id.rv_news);
        ll_empty = findViewById(R.id.ll_empty);
        ll_loading = findViewById(R.id.ll_loading);
    }

    public void initView() {
        iv_button_back.setOnClickListener(this);
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Fires on every keystroke. Each call resets paging, and getNews cancels the
                // previous request, so usually only the latest keyword's results arrive.
                search(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layoutManager = new LinearLayoutManager(this);
        adapterNews = new AdapterListNews(this, null);
        rv_news.setLayoutManager(layoutManager);
        rv_news.setAdapter(adapterNews);
        rv_news.setNestedScrollingEnabled(false);
        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    Log.i("Test", "Scroll DOWN");
                }
                if (scrollY < oldScrollY) {
                    Log.i("Test", "Scroll UP");
                }

                if (scrollY == 0) {
                    Log.i("Test", "TOP SCROLL");
                }

                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, content of 3000 in a 1200 view fires at scrollY 1800. The
                // check is exact equality, so it fires only when the scroll lands on that value.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    Log.i("Test", "BOTTOM SCROLL");
                    nextPage();
                }
            }
        });
    }

    private void search(CharSequence keyword) {
        this.keyword = keyword;
        pageIndex = 0;
        oldPageIndex = 0;
        // Set before the request so a scroll to the bottom cannot start nextPage while page 0 is
        // loading.
        isLoading = true;
        ll_loading.setVisibility(View.VISIBLE);
        getNews(pageIndex, keyword, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    // The toast only appears when the exception has a message, but the loading
                    // state is always cleared.
                    if (e.getMessage() != null) {
                        Toast.makeText(SearchAcitvity.this,
                                "Có lôi xảy ra, vui lòng thử lại\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    isLoading = false;
                    ll_loading.setVisibility(View.INVISIBLE);
                    return;
                }
                Type typeofT = new TypeToken<GetDTO<NewsDTO>>() {
                }.getType();
                GetDTO<NewsDTO> obj = new Gson().fromJson(result, typeofT);
                List<NewsDTO> sources = obj.getSource();
                // A null or empty result clears the list and shows the empty view instead of
                // keeping old results.
                if (sources != null && sources.size() > 0) {
                    adapterNews.setArrData(sources);
                    ll_empty.setVisibility(View.GONE);
                }else{
                    adapterNews.setArrData(new ArrayList<NewsDTO>());
                    ll_empty.setVisibility(View.VISIBLE);
                }
                adapterNews.notifyDataSetChanged();
                layoutManager = (LinearLayoutManager) rv_news.getLayoutManager();
                // Scrolls back to the top after the new results are set, so a fresh search starts
                // from its first item.
                scrollview.smoothScrollTo(0, 0);
                isLoading = false;
                ll_loading.setVisibility(View.INVISIBLE);

            }
        });
    }

    private void nextPage() {
        // Ignores bottom hits while any search or page load is running.
        if (isLoading) return;
        // Saved so a failure can undo the increment. For example, going from page 2 to 3 and
        // failing sets pageIndex back to 2, and the next scroll retries page 3.
        oldPageIndex = pageIndex;
        pageIndex++;
        isLoading = true;
        ll_loading.setVisibility(View.VISIBLE);
        getNews(pageIndex, keyword, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    if (e.getMessage() != null) {
                        Toast.makeText(SearchAcitvity.this,
                                "Có lôi xảy ra, vui lòng thử lại\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    pageIndex = oldPageIndex;
                    isLoading = false;
                    ll_loading.setVisibility(View.INVISIBLE);
                    return;
                }
                Type typeofT = new TypeToken<GetDTO<NewsDTO>>() {
                }.getType();
                GetDTO<NewsDTO> obj = new Gson().fromJson(result, typeofT);
                List<NewsDTO> sources = obj.getSource();
                // An empty page leaves the list as it is, but pageIndex stays advanced, so the
                // next scroll asks for the following page.
                if (sources != null && sources.size() > 0) {
                    adapterNews.addArrData(sources);
                    adapterNews.notifyDataSetChanged();
                }
                isLoading = false;
                ll_loading.setVisibility(View.INVISIBLE);

            }
        });
    }

    private String urlEncode(CharSequence keyword) {
        String key = null;
        try {
            // Encodes the keyword as form data; for example, a space becomes "+". If the charset
            // were rejected, the raw text would be used instead.
            key = URLEncoder.encode(keyword.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            key = keyword.toString();
        }
        return key;
    }

    Future<JsonObject> newsLoader;

    private void getNews(int page, CharSequence search, FutureCallback<JsonObject> callback) {
        String key = urlEncode(search);

        // pageId and categoryId are sent empty; only page and key vary.
        String url = ConstantHelper.host + "api/New?pageId=&categoryId=&page=" + page + "&key=" + key;
        if (newsLoader == null || newsLoader.isDone() || newsLoader.isCancelled()) {
            newsLoader =
                    Ion.with(BaoMoiApplication.getContext())
                            .load(url)
                            .asJsonObject()
                            .setCallback(callback);
        } else {
            // A pending request is replaced only if cancelling it succeeds. If cancel returns
            // false, no new request is sent and this callback is never registered.
            if (newsLoader.cancel(true)) {
                newsLoader =
                        Ion.with(BaoMoiApplication.getContext())
                                .load(url)
                                .asJsonObject()
                                .setCallback(callback);
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_button_back:
                // The on-screen back button behaves exactly like the system back.
                onBackPressed();
                break;
        }
    }
}
