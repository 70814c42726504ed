/*
 * Maps a filterType to an effect: 20 is Classic, then the adjustable filters, then a tone filter
 * as the fallback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/** Builds the effect for a filterType of the effect and tool lists. */
public class EffectFactory {
    public static BlurEffect create(int filterType, Context context, Bitmap source, GpuImage gpuImage) {
        if (filterType == 20) {
            return new Classic(context, source);
        }
        // Builds each of the 30 adjustable types in turn until one's filterId equals filterType.
        for (int type = 0; type <= 29; type++) {
            AdjustableFilter filter = new AdjustableFilter(context, gpuImage, type);
            if (filter.filterId == filterType) {
                return filter;
            }
        }
        return new ToneAdjustFilter(context, gpuImage, filterType);
    }
}
