/*
 * Robolectric tests of the home screen against the stub API. launch builds HomeActivity and waits
 * until both the news list and the drawer's categories hold rows; waitForLoaded then waits for the
 * loading view to hide and runs the looper a little longer. The tests page, refresh, pick
 * categories, and point the host at an empty server or a dead address, relying on StubApi's
 * @Before to point it back for the next test.
 */
package news.info2.baomoi247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import news.info2.baomoi247.DTO.NewsDTO;
import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.View.Global.FragmentListCategory;
import news.info2.baomoi247.View.Home.AdapterListNews;
import news.info2.baomoi247.View.Home.HomeActivity;
import stubs.api.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StubApi {
    private HomeActivity home;
    private RecyclerView list;
    private RecyclerView categories;
    private FragmentListCategory drawer;

    /** Launches the home screen and waits for its feed and the drawer's categories. */
    private void launch() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.rv_news);
        categories = home.findViewById(R.id.rv_list_category);
        drawer = (FragmentListCategory) home.getSupportFragmentManager().findFragmentById(R.id.navigator);
        // The feed and the categories arrive by separate requests in either order, so both counts
        // are checked.
        waitFor("the feed", () -> list.getAdapter().getItemCount() > 0 && categories.getAdapter().getItemCount() > 0);
        waitForLoaded();
    }

    private void waitForLoaded() throws Exception {
        waitFor("loading to end", () -> home.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // A callback queued just after the spinner hides could still change the rows; settle lets
        // it run first.
        settle();
    }

    private String title(int position) {
        return text(row(list, position), R.id.tv_title);
    }

    /**
     * The first three items fill the header slots, so list position 0 holds the fourth; the site
     * line is the link's host, a bar and the time.
     */
    @Test
    public void feedFillsHeaderThenListWithEveryItemOfPageZeroOnce() throws Exception {
        launch();
        assertEquals("Tin nóng", text(home.getWindow().getDecorView(), R.id.tv_title_category));
        assertEquals("TỔNG HỢP", text(home.getWindow().getDecorView(), R.id.tv_title_paper));
        assertEquals("Tin 1", text(home.findViewById(R.id.rl_news_0), R.id.tv_news_title_0));
        assertEquals("p1.example | 19:00", text(home.findViewById(R.id.rl_news_0), R.id.tv_news_paper_0));
        assertEquals("Tin 2", text(home.findViewById(R.id.ll_news_1), R.id.tv_news_title_1));
        assertEquals("Tin 3", text(home.findViewById(R.id.ll_news_2), R.id.tv_news_title_2));
        assertEquals("Tin 4", title(0));
        assertEquals("Tin 5 Đà Nẵng", title(1));
        assertEquals("Tin 6", title(2));
        assertEquals("p1.example | 14:00", text(row(list, 2), R.id.tv_site));
    }

    @Test
    public void nextPageFollowsWithAnAdEverySixRows() throws Exception {
        launch();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForLoaded();
        // Page 0 gives rows 0-2; page 1 (Tin 7 to Tin 12) follows with ads at 0 and 6; page 2 is empty.
        assertEquals(3 + 8, list.getAdapter().getItemCount());
        // Null marks an ad row: positions 3 and 9 are the page's own 0 and 6, shifted by page 0's
        // three rows, giving 3 + 6 + 2 = 11.
        String[] rows = {"Tin 4", "Tin 5 Đà Nẵng", "Tin 6", null, "Tin 7", "Tin 8", "Tin 9", "Tin 10", "Tin 11", null, "Tin 12"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i] == null, list.getAdapter().getItemViewType(i) != 0);
            if (rows[i] != null) assertEquals(rows[i], title(i));
        }
        // A link with no path gives its host alone.
        assertEquals("p2.example | 8:00", text(row(list, 10), R.id.tv_site));

        // A recycled Facebook ad row bound again holds one banner.
        RecyclerView.ViewHolder adRow = list.getAdapter().createViewHolder(list, AdapterListNews.ITEM_ADS);
        // Position 3 is the first ad row; binding one holder twice is what a recycled row goes
        // through, and a count of 2 would mean each bind adds a banner.
        list.getAdapter().bindViewHolder(adRow, 3);
        list.getAdapter().bindViewHolder(adRow, 3);
        assertEquals(1, ((ViewGroup) adRow.itemView.findViewById(R.id.adViewContainer)).getChildCount());
    }

    @Test
    public void refreshReloadsPageZeroAndTellsOfNewItems() throws Exception {
        launch();
        // A refresh while the next page is still on its way, as a scroll to the end asks for it.
        home.startLoadData();
        pullToRefresh(home.findViewById(R.id.swr));
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        waitForLoaded();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Vừa cập nhật \\d+ tin mới"));
        assertEquals("Tin 1", text(home.findViewById(R.id.rl_news_0), R.id.tv_news_title_0));
        assertEquals("Tin 4", title(0));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swr)).isRefreshing());
    }

    @Test
    public void drawerCategoryReloadsTheFeedAndHomeRowResetsIt() throws Exception {
        launch();
        // Three rows: the built-in Tin nóng row, as from CategoryDTO.getTinNong, and the API's two
        // categories, c1 and c2.
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Tin nóng", text(row(categories, 0), R.id.tv_title));
        assertEquals("Thời sự", text(row(categories, 1), R.id.tv_title));
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer);
        // No frames are drawn here, so the test steps the drawer's slide as a frame would.
        home.findViewById(R.id.iv_button_category).performClick();
        waitFor("the drawer to open", () -> {
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerOpen(Gravity.LEFT);
        });

        // Row 2 is the category c2, titled Thể thao; choosing it reloads the feed and closes the
        // drawer.
        row(categories, 2).performClick();
        waitForLoaded();
        waitFor("the drawer to close", () -> {
            drawerLayout.computeScroll();
            return !drawerLayout.isDrawerOpen(Gravity.LEFT);
        });
        assertEquals("c2", drawer.getSelectedCategory());
        assertEquals("Thể thao", text(home.getWindow().getDecorView(), R.id.tv_title_category));
        // Both the header and the list now start from that category's items instead of Tin 1 and
        // Tin 4.
        assertEquals("Tin 2", text(home.findViewById(R.id.rl_news_0), R.id.tv_news_title_0));
        assertEquals("Tin 8", title(0));

        // The home row goes back to the default category, id "", and keeps the drawer's three
        // rows.
        home.findViewById(R.id.rl_home).performClick();
        waitForLoaded();
        assertEquals("Tin nóng", text(home.getWindow().getDecorView(), R.id.tv_title_category));
        assertEquals("Tin 1", text(home.findViewById(R.id.rl_news_0), R.id.tv_news_title_0));
        assertEquals("", drawer.getSelectedCategory());
        assertEquals(3, categories.getAdapter().getItemCount());
    }

    /**
     * The empty server gives no items: the default feed falls back to the category at row 1, and
     * when that is empty too the screen stays there rather than falling back again.
     */
    @Test
    public void emptyDefaultFeedFallsBackToCategoryOneOnce() throws Exception {
        launch();
        NewsApiServer empty = emptyServer();
        try {
            // Set after launch, so only the refresh reaches the empty server.
            ConstantHelper.host = empty.url();
            pullToRefresh(home.findViewById(R.id.swr));
            waitForLoaded();
            assertEquals("Thời sự", text(home.getWindow().getDecorView(), R.id.tv_title_category));
            assertEquals("c1", drawer.getSelectedCategory());
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            // Stopped in finally so a failed assertion still frees the server.
            empty.stop();
        }
    }

    @Test
    public void apiDownStopsSpinnersAndLeavesTheDrawer() throws Exception {
        launch();
        // From here every request fails; the checks show the failed reload stops the spinner,
        // hides the header title, empties the list and keeps the drawer's earlier categories.
        ConstantHelper.host = API_DOWN;
        home.findViewById(R.id.rl_home).performClick();
        waitForLoaded();
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swr)).isRefreshing());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_news_title_0).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Thời sự", drawer.getListCategory().get(1).getTitle());
    }

    @Test
    public void drawerHighlightsTheTappedRowAndTellsOnlyOfAChangedCategory() throws Exception {
        launch();
        // An array, because the anonymous listener can change an element but not a captured local.
        int[] selected = {0};
        drawer.setOnEventListener(new FragmentListCategory.OnEventListener() {
            @Override
            public void onSelectCategory(int pos) {
                selected[0]++;
            }

            @Override
            public void onHomeClick() {
            }
        });
        int accent = home.getResources().getColor(R.color.colorAccentAlpha);
        assertEquals(accent, background(row(categories, 0)));
        row(categories, 1).performClick();
        // A second tap on the selected row must not report again: one call for two taps.
        row(categories, 1).performClick();
        assertEquals(1, selected[0]);
        assertEquals(accent, background(row(categories, 1)));
        // >>> 24 keeps the alpha byte, so 0 means the old row's background is fully transparent;
        // for example 0x00FFFFFF gives 0.
        assertEquals(0, background(row(categories, 0)) >>> 24);

        // Position 3 is past the three rows: it returns "" and leaves c1 selected.
        assertEquals("", drawer.selectCategory(3));
        assertEquals("c1", drawer.getSelectedCategory());
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * No screen is launched; the loop builds typeAds -1, 0 and 1, with ads true only from 0 up, to
     * check how getItemViewType picks each row's type.
     */
    @Test
    public void adRowsTakeTheirViewTypeByAdType() {
        List<NewsDTO> rows = new ArrayList<>();
        for (int typeAds = -1; typeAds < 2; typeAds++) {
            NewsDTO row = new NewsDTO();
            row.setAds(typeAds >= 0);
            row.setTypeAds(typeAds);
            rows.add(row);
        }
        AdapterListNews adapter = new AdapterListNews(null, rows);
        assertEquals(AdapterListNews.ITEM_NEWS, adapter.getItemViewType(0));
        assertEquals(AdapterListNews.ITEM_ADS, adapter.getItemViewType(1));
        assertEquals(AdapterListNews.ITEM_ADS_GG, adapter.getItemViewType(2));
    }
}
