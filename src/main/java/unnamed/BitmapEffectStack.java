package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The GPU filters applied one after another to a GpuImage's picture. */
public class BitmapEffectStack {
    public final List<BaseGpuFilter> filters = new ArrayList<>();
    public final GpuImage gpuImage;

    public BitmapEffectStack(Context context, GpuImage gpuImage) {
        this.gpuImage = gpuImage;
    }

    public void addFilter(BaseGpuFilter filter) {
        filters.add(filter);
    }

    /** Sets the stack, with the current slider values, as the GpuImage's filter. */
    public void updateMergedFilters() {
        gpuImage.setFilter(buildFilter(false));
    }

    /**
     * One group of the stack's filters. forOtherRenderer takes each effect's second filter
     * instance, so a preview renderer never shares a filter with gpuImage.
     */
    public GpuFilterGroup buildFilter(boolean forOtherRenderer) {
        List<GpuFilter> group = new ArrayList<>();
        for (BaseGpuFilter filter : filters) {
            group.add(forOtherRenderer ? filter.getOrCreateFilter() : (GpuFilter) filter.getRawFilter());
        }
        return new GpuFilterGroup(group);
    }
}
