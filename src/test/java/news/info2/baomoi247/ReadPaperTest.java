/*
 * Tests of the article reader, opened by tapping the home screen's first header slot. They check
 * the read counter, the WebView's detail address, the related list, font sizing through JavaScript
 * calls, back navigation, and that a destroyed reader leaves no interstitial message pending.
 */
package news.info2.baomoi247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.View.Home.HomeActivity;
import news.info2.baomoi247.View.ReadPaper.ActivityReadPaper;

@RunWith(RobolectricTestRunner.class)
public class ReadPaperTest extends StubApi {
    private ActivityReadPaper reader;
    /**
     * The reader intent from home, reused to build more readers in the interstitial test.
     */
    private Intent read;

    /** Opens the reader as a tap on the home screen's first header slot does. */
    private void openFirstHeader() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the feed", () -> home.findViewById(R.id.tv_news_title_0).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rl_news_0).performClick();
        read = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityReadPaper.class.getName(), read.getComponent().getClassName());
        // The captured intent is not run by itself, so the reader is built from it here.
        reader = Robolectric.buildActivity(ActivityReadPaper.class, read).setup().get();
    }

    private String lastUrl() {
        return shadowOf((WebView) reader.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    @Test
    public void readerShowsTheItemAndRelatedNewsAndGoesBackHome() throws Exception {
        // countRead is static and outlives each test, so the expected value comes from the one
        // seen before opening; 3 would go to 0.
        int reads = BaoMoiApplication.countRead;
        openFirstHeader();
        assertEquals((reads + 1) % 4, BaoMoiApplication.countRead);
        // host ends in "/", so the address is host + "Home/Detail/" + the item id n1.
        assertEquals(ConstantHelper.host + "Home/Detail/n1", lastUrl());
        RecyclerView related = reader.findViewById(R.id.rv_list_news_related);
        waitFor("related news", () -> related.getAdapter().getItemCount() > 0);
        assertEquals(3, related.getAdapter().getItemCount());
        assertEquals("Tin 3", text(row(related, 0), R.id.tv_title));

        View settings = reader.findViewById(R.id.rl_cancel_setting);
        reader.findViewById(R.id.iv_button_setting).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        reader.findViewById(R.id.tv_size_add).performClick();
        // The size starts at 15: one tap up loads setFontSize(16), one down goes back to 15.
        assertEquals("javascript:setFontSize(16)", lastUrl());
        reader.findViewById(R.id.tv_size_sub).performClick();
        assertEquals("javascript:setFontSize(15)", lastUrl());
        settings.performClick();
        assertEquals(View.GONE, settings.getVisibility());

        reader.findViewById(R.id.iv_button_back).performClick();
        Intent back = shadowOf(reader).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // Back opens home with FLAG_ACTIVITY_CLEAR_TOP instead of only finishing.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void fontSizeStaysWithinSixAndThirtyTwo() throws Exception {
        openFirstHeader();
        // From 15, twenty taps up would reach 35 but stop at 32; thirty down from 32 would reach 2
        // but stop at 6.
        for (int i = 0; i < 20; i++) reader.findViewById(R.id.tv_size_add).performClick();
        assertEquals("javascript:setFontSize(32)", lastUrl());
        for (int i = 0; i < 30; i++) reader.findViewById(R.id.tv_size_sub).performClick();
        assertEquals("javascript:setFontSize(6)", lastUrl());
    }

    @Test
    public void backClosesTheSettingsPanelFirst() throws Exception {
        openFirstHeader();
        reader.findViewById(R.id.iv_button_setting).performClick();
        // The first back only closes the open settings panel; the second finishes.
        reader.onBackPressed();
        assertEquals(View.GONE, reader.findViewById(R.id.rl_cancel_setting).getVisibility());
        assertFalse(reader.isFinishing());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void closedReadersLeaveNoInterstitialWaiting() throws Exception {
        openFirstHeader();
        // hdLoadAdsMob is private, so reflection reads the handler after each reader is destroyed.
        Field adWait = ActivityReadPaper.class.getDeclaredField("hdLoadAdsMob");
        adWait.setAccessible(true);
        // Every fourth read asks for an interstitial, from Google one time in three; the stand-in
        // never fills it, so the reader keeps waiting for it while open.
        for (int i = 0; i < 30; i++) {
            BaoMoiApplication.countRead = 3;
            // With a one in three chance per reader, thirty readers all missing the Google path
            // has odds (2/3)^30, about 5 in a million.
            ActivityReadPaper closed = Robolectric.buildActivity(ActivityReadPaper.class, read).setup().pause().stop().destroy().get();
            assertFalse(((Handler) adWait.get(closed)).hasMessages(0));
        }
    }
}
