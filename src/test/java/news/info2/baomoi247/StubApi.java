/*
 * Each test starts through the @Before, which creates the shared server on first use and points
 * the host at it, undoing any host a previous test set. waitFor and settle advance the main
 * looper's clock in 20 ms steps with real sleeps between, so delayed posts run and background
 * requests get time to answer.
 */
package news.info2.baomoi247;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import news.info2.baomoi247.Helper.ConstantHelper;
import stubs.api.NewsApiServer;

/**
 * Base of the screen tests: points the app at the stub news API serving the tests' data
 * (src/test/resources/api.json), and runs the main looper, where the app's callbacks land.
 */
public abstract class StubApi {
    /** Nothing listens there, so every request fails. */
    public static final String API_DOWN = "http://127.0.0.1:1/";
    /**
     * Static, so one server serves every test class in the process; it is never stopped here.
     */
    private static NewsApiServer server;

    @Before
    public void pointAtStub() throws Exception {
        if (server == null) server = new NewsApiServer(Paths.get("src/test/resources/api.json"), 0);
        ConstantHelper.host = server.url();
    }

    /** A server with no papers, categories or news. */
    public static NewsApiServer emptyServer() throws Exception {
        Path data = Files.createTempFile("empty", ".json");
        Files.writeString(data, "{\"papers\": [], \"categories\": [], \"news\": []}");
        return new NewsApiServer(data, 0);
    }

    /** Runs the main looper, and its clock, until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the looper clock 20 ms and runs what falls due; the sleep gives
            // background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a last-moment success still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for what must not happen. */
    public static void settle() throws InterruptedException {
        // Fifteen rounds: 300 ms of looper time and about as much real time.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** What a pull on a SwipeRefreshLayout does. */
    public static void pullToRefresh(SwipeRefreshLayout swr) throws Exception {
        // mListener is private; calling its onRefresh skips the gesture, so the layout's own
        // refreshing flag is not set by this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swr)).onRefresh();
    }

    public static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** The row at a list position, laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle runs the layout that scrollToPosition asks for, so the row's holder exists.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
