package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;

/**
 * Person and background detection over the segmentation analyzer. detect returns a mask: opaque
 * where the person (type 0) or the background (type 3) is, transparent elsewhere.
 */
public class FilterEngine {
    public static FilterEngine instance;

    public MLImageSegmentationAnalyzer analyzer = new MLImageSegmentationAnalyzer();
    public Bitmap resultBitmap;
    /** Run after each finished detection, when set. */
    public Runnable callback;
    public SparseArray<MLImageSegmentation> segmentations;

    public static synchronized FilterEngine getInstance() {
        if (instance == null) {
            instance = new FilterEngine();
        }
        return instance;
    }

    /** Throws IllegalStateException when nothing of the asked kind is found. */
    public Bitmap detect(int type, Bitmap bitmap) {
        segmentations = analyzer.analyseFrame(bitmap);
        Bitmap foreground = segmentations.get(0).getForeground();
        int w = foreground.getWidth(), h = foreground.getHeight();
        int[] pixels = new int[w * h];
        foreground.getPixels(pixels, 0, w, 0, 0, w, h);
        int found = 0;
        for (int i = 0; i < pixels.length; i++) {
            boolean person = Color.alpha(pixels[i]) != 0;
            boolean selected = type == 3 ? !person : person;
            pixels[i] = selected ? Color.WHITE : Color.TRANSPARENT;
            if (selected) {
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalStateException("nothing found");
        }
        resultBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (callback != null) {
            callback.run();
        }
        return resultBitmap;
    }
}
