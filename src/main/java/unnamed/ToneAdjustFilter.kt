/*
 * Uses the filter type number to choose one filter id, one named slider property with its
 * SliderRange, and a SingleFloatFilter. buildFilter and getRawFilter push the range's clamped
 * value into filterSource itself. getOrCreateFilter instead builds a second filter from
 * filterSource's shader once, keeps it in cachedFilter and updates that one on each call.
 */
package unnamed

import android.content.Context
import altezo.photo.editor.photoblur.R

/**
 * The adjustments AdjustableFilter has no type for: 6 warmth, 9 highlight, 10 shadow, 12 vignette
 * and (for any other number) 18 zoom blur. Each has one slider, pushed into its filter's value.
 */
class ToneAdjustFilter(
    context: Context,
    gpuImage: GpuImage,
    filterType: Int,
) : BaseGpuFilter(context, gpuImage) {
  @JvmField val filterId: Int
  @JvmField val properties: List<FilterProperty>
  @JvmField val filterSource: SingleFloatFilter
  @JvmField var cachedFilter: SingleFloatFilter? = null

  init {
    when (filterType) {
      6 -> {
        filterId = 6
        // Warmth maps a slider from -100 to 100 onto 4000 to 6000. The start value 5000 sits at
        // slider 0, and slider 50 gives 4000 + 150 × 2000 / 200 = 5500.
        val range = SliderRange(4000.0f, 6000.0f, 5000.0f, -100.0f, 100.0f, 5000.0f)
        properties = listOf(FilterProperty("warmth", context.getString(R.string.warmth), range))
        filterSource = SingleFloatFilter(10)
      }

      9 -> {
        filterId = 9
        val range = SliderRange(0.0f, 1.0f, 1.0f, 0.0f, 100.0f, 1.0f)
        properties = listOf(FilterProperty("highlight", context.getString(R.string.highlight), range))
        filterSource = SingleFloatFilter(11)
      }

      10 -> {
        filterId = 10
        val range = SliderRange(0.0f, 1.0f, 0.0f, 0.0f, 100.0f, 0.0f)
        properties = listOf(FilterProperty("shadow", context.getString(R.string.shadow), range))
        filterSource = SingleFloatFilter(12)
      }

      12 -> {
        filterId = 12
        // Vignette maps slider 0 to 100 onto 0.3 to 1.0, so slider 50 gives 0.3 + 50 × 0.7 / 100 =
        // 0.65.
        val range = SliderRange(0.3f, 1.0f, 0.75f, 0.0f, 100.0f, 0.75f)
        properties = listOf(FilterProperty("vignette", context.getString(R.string.vignette), range))
        filterSource = SingleFloatFilter(13)
      }

      else -> {
        filterId = 18
        val range = SliderRange(0.0f, 4.0f, 1.0f, 0.0f, 100.0f, 1.0f)
        properties = listOf(FilterProperty("size", context.getString(R.string.size), range))
        filterSource = SingleFloatFilter(14)
      }
    }
  }

  override fun getFilterIdValue(): Int = filterId

  override fun getProperties(): List<FilterProperty> = properties

  override fun getRawFilter(): Any = buildFilter()

  override fun getOrCreateFilter(): GpuFilter {
    var filter = cachedFilter
    if (filter == null) {
      filter = SingleFloatFilter(filterSource.shader)
      cachedFilter = filter
    }
    return updateValue(filter)
  }

  override fun buildFilter(): GpuFilter = updateValue(filterSource)

  fun updateValue(f: SingleFloatFilter): GpuFilter {
    // scaledValue clamps to the range, so a position past the slider's end still sends an in-range
    // value. For example, -10 on highlight gives -0.1, which is clamped to 0.
    f.updateValue(properties[0].range.scaledValue())
    return f
  }
}
