package news.info2.baomoi247;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaoMoiActivity extends AppCompatActivity {
}
