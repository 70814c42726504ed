package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * An effect the blur tool paints from: CPU effects render in apply(), GPU filters
 * (BaseGpuFilter) through the GpuImage stack. Its slider parameters are getProperties().
 */
public abstract class BlurEffect {
    /** Called by BlurFrameLayout before the rendered bitmap becomes the brush shader. */
    public void prepare() {
    }

    /** The filterType number; 38 and 39 are the gallery and web picture layers. */
    public abstract int getType();

    /**
     * Renders the effect and returns the new Bitmap. The picture layers (gallery, web) are loaded
     * by the fragment's load thread instead and have no rendering of their own.
     */
    public Object apply() {
        throw new UnsupportedOperationException(getName() + " is loaded, not rendered");
    }

    public String getName() {
        return StringUtils.filterName(getType());
    }

    public List<FilterProperty> getProperties() {
        return Collections.emptyList();
    }

    public FilterProperty findProperty(String key) {
        for (FilterProperty property : getProperties()) {
            if (property.getKey().equals(key)) {
                return property;
            }
        }
        throw new IllegalArgumentException(key);
    }
}
