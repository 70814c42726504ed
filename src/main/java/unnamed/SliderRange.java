package unnamed;

/**
 * Maps a slider running from sliderMin to sliderMax linearly onto an effect value running from
 * min to max. The current value is kept in effect units; it starts at the given value.
 */
public class SliderRange {
    private final float min;
    private final float max;
    private final float defaultValue;
    private final float sliderMin;
    private final float sliderMax;
    private float value;

    public SliderRange(float min, float max, float defaultValue, float sliderMin, float sliderMax, float value) {
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.sliderMin = sliderMin;
        this.sliderMax = sliderMax;
        this.value = value;
    }

    public float getSliderMin() {
        return sliderMin;
    }

    public float getSliderMax() {
        return sliderMax;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    /** The slider position of the current value. */
    public float getSliderValue() {
        return sliderMin + (value - min) * (sliderMax - sliderMin) / (max - min);
    }

    public void setSliderValue(float progress) {
        value = min + (progress - sliderMin) * (max - min) / (sliderMax - sliderMin);
    }

    /** The current value, kept within [min, max]. */
    public float scaledValue() {
        return Math.max(min, Math.min(max, value));
    }
}
