/*
 * Sets up process-wide state when the app starts: onCreate stores the application context for
 * getContext and initializes the shared ImageLoader with its default configuration, so both exist
 * before any screen uses them.
 */
package news.info2.baomoi247;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaoMoiApplication extends Application {
    private static Context context;
    /**
     * Reads counted modulo 4 by ActivityReadPaper; an interstitial is asked for at 0.
     */
    public static int countRead = 0;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
