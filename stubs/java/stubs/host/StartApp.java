// Stand-in for the Android device that runs the app, which is not to be had here: it starts the stub
// news API (stubs/news.json, or -Ddata=FILE), points the app's host setting at it, launches the
// app's launcher activity under Robolectric (the app's host here), lets it load, then prints what the
// home screen shows and saves a screenshot (target/home.png, or -Dshot=FILE).
// Run from the project root: mvn -B -q test -Dtest=StartApp
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import news.info2.baomoi247.R;
import stubs.api.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final long TIME_LIMIT_MS = 30000;

    @Test
    public void start() throws Exception {
        NewsApiServer server = new NewsApiServer(Paths.get(System.getProperty("data", "stubs/news.json")), 0);
        System.setProperty("api.host", server.url());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible in one call, where a
        // device would have the system drive these steps.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_news);
        long end = System.currentTimeMillis() + TIME_LIMIT_MS;
        while (System.currentTimeMillis() < end && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0)) {
            loop(100);
        }
        // The images come after the feed.
        for (int i = 0; i < 20; i++) loop(100);

        System.out.println("Category: " + text(activity, R.id.tv_title_category));
        System.out.println("Paper: " + text(activity, R.id.tv_title_paper));
        for (int i = 0; i < 3; i++) {
            int title = activity.getResources().getIdentifier("tv_news_title_" + i, "id", activity.getPackageName());
            int paper = activity.getResources().getIdentifier("tv_news_paper_" + i, "id", activity.getPackageName());
            System.out.println("Header " + i + ": " + text(activity, title) + " (" + text(activity, paper) + ")");
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean news = row.findViewById(R.id.tv_title) != null;
            System.out.println("Row " + i + ": " + (news ? text(row, R.id.tv_title) + " (" + text(row, R.id.tv_site) + ")" : "an ad"));
        }

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        String file = System.getProperty("shot", "target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        server.stop();
    }

    private static void loop(long ms) throws InterruptedException {
        // Robolectric keeps the main looper paused, so posted work runs only when idle() is called
        // here, unlike a device, where the looper runs by itself.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
