package unnamed;

/** A slider move: the property key and the slider value (in the property's slider units). */
public class EffectParameterChange {
    public final String key;
    public final float value;

    public EffectParameterChange(String key, float value) {
        this.key = key;
        this.value = value;
    }
}
