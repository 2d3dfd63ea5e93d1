/*
 * Shared display options for the image loader: memory and disk caching with exact scaling, and a
 * copy of them that fades images in over 300 ms.
 */
package news.info2.baomoi247.Helper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderHelper {
    public static final DisplayImageOptions option_square_fit_size = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * Must stay below option_square_fit_size: static fields initialize top to bottom, so cloneFrom
     * sees it built.
     */
    public static final DisplayImageOptions option_square_fit_size_with_fade_effect = new DisplayImageOptions.Builder()
            .cloneFrom(option_square_fit_size)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
}
