package unnamed;

import android.content.Context;

import java.util.List;

/**
 * An effect rendered by a GPU filter through a GpuImage. filterType is the effect's number in the
 * effect and tool lists.
 */
public abstract class BaseGpuFilter extends BlurEffect {
    public final GpuImage gpuImage;

    public BaseGpuFilter(Context context, GpuImage gpuImage) {
        this.gpuImage = gpuImage;
    }

    public abstract int getFilterIdValue();

    @Override
    public abstract List<FilterProperty> getProperties();

    /** The filter with the current slider values applied. */
    public abstract Object getRawFilter();

    /** A second filter instance with the current slider values, for another renderer. */
    public abstract GpuFilter getOrCreateFilter();

    public abstract GpuFilter buildFilter();

    public int getFilterType() {
        return getFilterIdValue();
    }

    @Override
    public int getType() {
        return getFilterIdValue();
    }

    @Override
    public Object apply() {
        gpuImage.setFilter(buildFilter());
        return gpuImage.renderBitmap();
    }
}
