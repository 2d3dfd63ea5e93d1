/*
 * Hosts two tabs of paper pages and returns the page the user picks to the caller. Both tabs start
 * empty. startLoadData fetches host + "api/Page" with Ion, parses it into GetDTO<PaperDTO> with
 * Gson, and splits the sources by page type id into the two fragments. Each list starts with the
 * PaperDTO.getBaoMoi24h() entry. A refresh in either tab reloads both. A tile tap goes through
 * goPaper, which sets the result and finishes.
 */
package news.info2.baomoi247.View.Paper;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.BaoMoiApplication;
import news.info2.baomoi247.DTO.GetDTO;
import news.info2.baomoi247.DTO.PaperDTO;
import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.R;
import news.info2.baomoi247.View.Home.HomeActivity;

public class PaperActivity extends BaoMoiActivity implements View.OnClickListener {

    private ImageView iv_button_back;

    /**
     * Sources whose page type id equals idAll go to the first tab. Every other type goes to the
     * second tab.
     */
    String idAll="597ecddff139bd12204c3a83";
    String id1="597ece11f139bd12204c3a84";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew below, so saved fragments are not restored in their place.
        super.onCreate(null);
        setContentView(R.layout.paper_activity);
        findViews();
        initView();
        initViewPagerAndTabs();
        startLoadData();
    }

    private void initViewPagerAndTabs() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        // The fragments get no list here. Their data arrives later through setData when the load
        // completes.
        fm_all = PaperFragment.newInstance(this, null);
        adapter.addFragment(fm_all, "Các Trang Báo");
        fm_1 = PaperFragment.newInstance(this, null);
        adapter.addFragment(fm_1, "Báo Địa Phương");

        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Walks the tab layout's first child, treating its children as tab views, and applies the
        // asset font to each TextView inside them. This must run after setupWithViewPager, which
        // creates the tabs.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface font = Typeface.createFromAsset(getAssets(), "UVNVAN.TTF");
                    ((TextView) tabViewChild).setTypeface(font);

                }
            }
        }
        // A refresh from either tab reloads the whole page list and refills both fragments, not
        // just the one that was pulled.
        fm_all.setPaperFragmentEventListener(new PaperFragment.PaperFragmentEvent() {
            @Override
            public void onRefresh() {
                startLoadData();
            }

            @Override
            public void goHome(String id,String title) {
                goPaper(id,title);
            }
        });


        fm_1.setPaperFragmentEventListener(new PaperFragment.PaperFragmentEvent() {
            @Override
            public void onRefresh() {
                startLoadData();
            }

            @Override
            public void goHome(String id,String title) {
                goPaper(id,title);
            }
        });

    }

    private void findViews() {
        this.iv_button_back = (ImageView) findViewById(R.id.iv_button_back);
    }

    private void initView() {
        this.iv_button_back.setOnClickListener(this);
    }

    /**
     * Returns the page id under "data" and its title under "title" with result code
     * RESULT_SELECT_PAGE, then closes.
     */
    public void goPaper(String id,String title){
        Intent intent = new Intent();
        intent.putExtra("data", id);
        intent.putExtra("title", title);
        setResult(HomeActivity.RESULT_SELECT_PAGE, intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_button_back) {
            onBackPressed();
        }
    }

    /**
     * Both fields are assigned in initViewPagerAndTabs before startLoadData runs. The load
     * callback writes into them.
     */
    PaperFragment fm_all,fm_1;

    public void startLoadData() {
        String url = ConstantHelper.host + "api/Page";
        Ion.with(BaoMoiApplication.getContext())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject postJsonObject) {
                        // On a failed request the callback returns without calling setData. The
                        // fragments' loading view and refresh spinner therefore stay as they were.
                        if (e != null) {
                            return;
                        }

                        Type postType = new TypeToken<GetDTO<PaperDTO>>() {
                        }.getType();
                        // The parsed object's getSource() is the list of pages that gets split
                        // below.
                        GetDTO<PaperDTO> dto = new Gson().fromJson(postJsonObject, postType);
                        List<PaperDTO> ListPaperAll = new ArrayList<>();
                        List<PaperDTO> ListPaper1 = new ArrayList<>();
                        ListPaperAll.add(PaperDTO.getBaoMoi24h());
                        ListPaper1.add(PaperDTO.getBaoMoi24h());
                        // For example, three sources typed idAll, another id, and idAll give the
                        // first tab the 24h entry plus two pages, and the second tab the 24h entry
                        // plus one.
                        for(int i=0;i<dto.getSource().size();i++){
                            if(dto.getSource().get(i).get_PageTypeId().equals(idAll)){
                                ListPaperAll.add(dto.getSource().get(i));
                            }else{
                                ListPaper1.add(dto.getSource().get(i));
                            }
                        }
                        // setData writes to each fragment's views, so both fragments must have run
                        // onCreateView before the response arrives.
                        fm_all.setData(ListPaperAll);
                        fm_1.setData(ListPaper1);
                    }
                });

    }

    static class PagerAdapter extends FragmentPagerAdapter {
        /**
         * These two lists grow together in addFragment. The order of those calls sets the tab
         * order, and a position indexes both lists.
         */
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }
}
