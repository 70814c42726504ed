package unnamed;

/** Maps a brush value in [minValue, maxValue] linearly onto seek bar progress [min, max]. */
public class SeekBarValueConverter {
    public final int min;
    public final int max;
    private final float minValue;
    private final float maxValue;

    public SeekBarValueConverter(int min, int max, float minValue, float maxValue) {
        this.min = min;
        this.max = max;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public float toProgress(float value) {
        return min + (value - minValue) * (max - min) / (maxValue - minValue);
    }

    public float toValue(float progress) {
        return minValue + (progress - min) * (maxValue - minValue) / (max - min);
    }
}
