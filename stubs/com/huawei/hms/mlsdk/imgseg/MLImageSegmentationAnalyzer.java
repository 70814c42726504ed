/*
 * Stand-in for com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer (Huawei ML kit, not
 * served here). Instead of a trained model it marks as foreground every pixel whose colour
 * differs clearly from the photo's border colour (the mean of the outermost pixels).
 */
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import java.io.IOException;

public class MLImageSegmentationAnalyzer {
    /** How far (largest channel difference) a pixel must be from the border colour. */
    static final int THRESHOLD = 60;
    private boolean stopped;

    public SparseArray<MLImageSegmentation> analyseFrame(Bitmap bitmap) {
        if (stopped) {
            throw new IllegalStateException("analyzer stopped");
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                r += Color.red(pixels[i]);
                g += Color.green(pixels[i]);
                b += Color.blue(pixels[i]);
                n++;
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int diff = Math.max(Math.abs(Color.red(c) - br), Math.max(Math.abs(Color.green(c) - bg), Math.abs(Color.blue(c) - bb)));
            if (diff <= THRESHOLD) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        SparseArray<MLImageSegmentation> result = new SparseArray<>();
        result.put(0, new MLImageSegmentation(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)));
        return result;
    }

    public void stop() throws IOException {
        stopped = true;
    }
}
