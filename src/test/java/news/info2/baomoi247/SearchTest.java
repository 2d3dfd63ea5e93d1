/*
 * Tests of the search screen, started from its own launcher entry. launch finds that entry among
 * the package's launcher activities, checks its label and waits for the first page of six items;
 * type and scrollToBottom then wait for the loading view to leave, after a new key or a request
 * for the next page.
 */
package news.info2.baomoi247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.View.Search.SearchAcitvity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StubApi {
    private ActivityController<SearchAcitvity> screen;
    private SearchAcitvity search;
    private RecyclerView list;

    /** Starts the search screen from its launcher entry and waits for the first page. */
    private void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent entry = null;
        // entry stays null when no launcher activity of this package is SearchAcitvity.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(SearchAcitvity.class.getName())) {
                assertEquals("Tìm tin", info.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString());
                entry = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        screen = Robolectric.buildActivity(SearchAcitvity.class, entry).setup();
        search = screen.get();
        list = search.findViewById(R.id.rv_news);
        // 6 is one page; loaded() also waits for the spinner to go.
        waitFor("the news", () -> list.getAdapter().getItemCount() == 6 && loaded());
    }

    private boolean loaded() {
        // Not VISIBLE, so GONE and INVISIBLE both count as loaded.
        return search.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE;
    }

    private void type(String key) throws Exception {
        ((EditText) search.findViewById(R.id.txt_search)).setText(key);
        // Setting the text alone is expected to start the search.
        waitFor("the search", this::loaded);
    }

    private void scrollToBottom() throws Exception {
        NestedScrollView scroll = search.findViewById(R.id.scrollview);
        // Going to the top first makes the next scrollTo a real change, since a scroll to the
        // current position reports nothing.
        scroll.scrollTo(0, 0);
        // The bottom offset is content height minus viewport height, e.g. 2000 - 800 = 1200.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor("the next page", this::loaded);
    }

    @Test
    public void searchFindsNewsPageByPageOrShowsEmpty() throws Exception {
        launch();
        assertEquals("Tin 1", text(row(list, 0), R.id.tv_title));
        scrollToBottom();
        // Two pages of six.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Tin 7", text(row(list, 6), R.id.tv_title));

        // Lower case matches the title's capitals.
        type("đà nẵng");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tin 5 Đà Nẵng", text(row(list, 0), R.id.tv_title));
        assertEquals(View.GONE, search.findViewById(R.id.ll_empty).getVisibility());
        // Back from another screen, the results still match the box.
        screen.pause().stop().restart().resume();
        waitFor("the search", this::loaded);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tin 5 Đà Nẵng", text(row(list, 0), R.id.tv_title));

        type("không có");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void failedRequestShowsAnErrorAndKeepsThePage() throws Exception {
        launch();
        ConstantHelper.host = API_DOWN;
        scrollToBottom();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Có lôi xảy ra, vui lòng thử lại"));
        // The failed page adds no rows and leaves the six shown.
        assertEquals(6, list.getAdapter().getItemCount());

        pointAtStub();
        scrollToBottom();
        // Tin 7 at 6 again shows the failed page is asked for anew, not skipped.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Tin 7", text(row(list, 6), R.id.tv_title));
    }
}
