package unnamed;

/** One slider of an effect: its key (read by the effect's update methods), label and range. */
public class FilterProperty {
    private final String key;
    private final String label;
    private final SliderRange range;

    public FilterProperty(String key, String label, SliderRange range) {
        this.key = key;
        this.label = label;
        this.range = range;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public SliderRange getRange() {
        return range;
    }

    /** Takes a slider position (in the range's slider units). */
    public void setValue(float progress) {
        range.setSliderValue(progress);
    }
}
