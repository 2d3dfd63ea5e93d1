/*
 * Tests of the paper picker. openPapers starts it the way the home screen does, keeping the intent
 * for result, builds PaperActivity from that intent and loads both tabs; a test that picks a paper
 * hands the picker's result back to the home screen by hand, since nothing here delivers it
 * between the two activities.
 */
package news.info2.baomoi247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import news.info2.baomoi247.DTO.PaperDTO;
import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.View.Home.HomeActivity;
import news.info2.baomoi247.View.Paper.AdapterListPaper;
import news.info2.baomoi247.View.Paper.PaperActivity;

@RunWith(RobolectricTestRunner.class)
public class PaperTest extends StubApi {
    private HomeActivity home;
    private ShadowActivity.IntentForResult request;
    private PaperActivity paper;

    /** Opens the paper screen as the home screen's paper button does, and waits for both tabs. */
    private void openPapers(boolean rotated) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the feed", () -> home.findViewById(R.id.tv_news_title_0).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_button_paper).performClick();
        // The started activity is only recorded, not run; request keeps its intent for building
        // the picker and for receiveResult.
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PaperActivity.class.getName(), request.intent.getComponent().getClassName());
        // The answer to the screen's first load needs both tabs' views. Here the stub can answer
        // before the first frame lays them out, which a device's network doesn't, so the screen
        // opens with the API down and a pull to refresh loads it.
        ConstantHelper.host = API_DOWN;
        ActivityController<PaperActivity> screen = Robolectric.buildActivity(PaperActivity.class, request.intent).setup();
        // Lets the failed first load finish before any recreate.
        settle();
        // recreate swaps in a new instance, so paper must be read from screen after it.
        if (rotated) screen.recreate();
        paper = screen.get();
        pointAtStub();
        // One pull, on the second tab, is expected to fill both tabs.
        pullToRefresh(tabView(1).findViewById(R.id.swr));
        waitFor("the papers", () -> tab(0).getItemCount() > 0 && tab(1).getItemCount() > 0);
    }

    private View tabView(int index) {
        // Fragments 0 and 1 are taken to be the two tabs, in tab order.
        List<Fragment> fragments = paper.getSupportFragmentManager().getFragments();
        return fragments.get(index).getView();
    }

    private AdapterListPaper tab(int index) {
        return (AdapterListPaper) ((RecyclerView) tabView(index).findViewById(R.id.rv_list_paper)).getAdapter();
    }

    private static String titles(AdapterListPaper adapter) {
        StringBuilder result = new StringBuilder();
        // Each title ends with ';', so three papers read "A;B;C;" and an empty tab reads "".
        for (PaperDTO p : adapter.getArrData()) result.append(p.getTitle()).append(';');
        return result.toString();
    }

    @Test
    public void chosenPaperReloadsTheHomeFeedAndCategories() throws Exception {
        openPapers(false);
        TabLayout tabs = paper.findViewById(R.id.tabLayout);
        assertEquals("Các Trang Báo", tabs.getTabAt(0).getText());
        assertEquals("Báo Địa Phương", tabs.getTabAt(1).getText());
        // Each tab starts with the built-in TỔNG HỢP entry from PaperDTO.getBaoMoi24h.
        assertEquals("TỔNG HỢP;Sáng Nay;Đô Thị;", titles(tab(0)));
        assertEquals("TỔNG HỢP;Miền Tây;", titles(tab(1)));

        // Row 1 of the local tab is Miền Tây; tapping it finishes the picker with a result.
        row(tabView(1).findViewById(R.id.rv_list_paper), 1).performClick();
        assertTrue(paper.isFinishing());
        ShadowActivity result = shadowOf(paper);
        shadowOf(home).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        // Tin 9 in the first header slot shows the feed now comes from that paper.
        waitFor("the paper's feed", () -> "Tin 9".equals(text(home.findViewById(R.id.rl_news_0), R.id.tv_news_title_0)));
        assertEquals("Miền Tây", text(home.getWindow().getDecorView(), R.id.tv_title_paper));
        RecyclerView categories = home.findViewById(R.id.rv_list_category);
        // Two rows: the default category row and the one category the stub gives for that paper.
        waitFor("the paper's categories", () -> categories.getAdapter().getItemCount() == 2);
        assertEquals("Thể thao", text(row(categories, 1), R.id.tv_title));
    }

    @Test
    public void rotatedScreenStillFillsItsTabs() throws Exception {
        openPapers(true);
        assertEquals("TỔNG HỢP;Sáng Nay;Đô Thị;", titles(tab(0)));
    }

    @Test
    public void searchBoxFiltersTitlesAndRefreshDropsTheFilter() throws Exception {
        openPapers(false);
        EditText search = tabView(0).findViewById(R.id.txt_search);
        // Only Sáng Nay contains Sáng; clearing the box brings back all three.
        search.setText("Sáng");
        waitFor("the filter", () -> tab(0).getItemCount() == 1);
        assertEquals("Sáng Nay;", titles(tab(0)));
        search.setText("");
        waitFor("the whole list", () -> tab(0).getItemCount() == 3);

        search.setText("Đô");
        waitFor("the filter", () -> tab(0).getItemCount() == 1);
        pullToRefresh(tabView(0).findViewById(R.id.swr));
        // The list is empty right after the pull, before the looper runs; the reload then shows
        // all three although the box still holds Đô.
        assertEquals(0, tab(0).getItemCount());
        waitFor("the reload", () -> tab(0).getItemCount() == 3);
        assertEquals("TỔNG HỢP;Sáng Nay;Đô Thị;", titles(tab(0)));
    }
}
