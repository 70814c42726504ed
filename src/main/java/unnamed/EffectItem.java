/*
 * Plain mutable record of one list entry, whose public fields the adapter and the tap handler read
 * directly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

/** One entry of an effect or tool list. unlocked = usable without premium. */
public class EffectItem {
    public String name;
    /**
     * In the tap handler, kind 3 opens the gallery picker and kind 4 the web picker.
     */
    public int kind;
    public int filterType;
    public Bitmap thumbnail;
    /**
     * A non-picker entry whose group is null ignores taps.
     */
    public String group;
    public Integer iconRes;
    public Float intensity;
    public Float radius;
    public boolean unlocked;
    /**
     * Neither this nor imageUri is set by the constructor, so both stay null until assigned.
     */
    public String imageUrl;
    public Uri imageUri;

    public EffectItem(String name, int kind, int filterType, Bitmap thumbnail, String group,
                      Integer iconRes, Float intensity, Float radius, boolean unlocked) {
        this.name = name;
        this.kind = kind;
        this.filterType = filterType;
        this.thumbnail = thumbnail;
        this.group = group;
        this.iconRes = iconRes;
        this.intensity = intensity;
        this.radius = radius;
        this.unlocked = unlocked;
    }
}
