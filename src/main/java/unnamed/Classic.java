package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Collections;
import java.util.List;

import altezo.photo.editor.photoblur.R;

/**
 * The classic blur, computed on the CPU: three box blurs in each direction, which come close to
 * a Gaussian. Its radius is a share (in percent) of the picture's longer side, so a thumbnail
 * looks like the full picture.
 */
public class Classic extends BlurEffect {
    private final Bitmap source;
    private final List<FilterProperty> properties;

    public Classic(Context context, Bitmap source) {
        this.source = source;
        properties = Collections.singletonList(new FilterProperty("radius", context.getString(R.string.radius),
                new SliderRange(0.5f, 6.0f, 2.0f, 0.0f, 100.0f, 2.0f)));
    }

    @Override
    public int getType() {
        return 20;
    }

    @Override
    public List<FilterProperty> getProperties() {
        return properties;
    }

    /** A blurred copy of the source; the source is left as it is. */
    @Override
    public Object apply() {
        int w = source.getWidth(), h = source.getHeight();
        float percent = findProperty("radius").getRange().scaledValue();
        int radius = Math.max(1, Math.round(Math.max(w, h) * percent / 100f));
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with its radius neighbours along lines of length len (step apart),
     * lines lineStep apart; edge pixels repeat beyond the border.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + Math.max(0, Math.min(len - 1, i)) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + Math.max(0, i - radius) * step];
                int entering = in[start + Math.min(len - 1, i + radius + 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }
}
