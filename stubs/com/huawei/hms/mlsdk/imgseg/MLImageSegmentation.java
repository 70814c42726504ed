/*
 * Stand-in for com.huawei.hms.mlsdk.imgseg.MLImageSegmentation (Huawei ML kit, not served
 * here): one segmentation result, the foreground picture with the rest transparent.
 */
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {
    private final Bitmap foreground;

    MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }

    public Bitmap getForeground() {
        return foreground;
    }
}
