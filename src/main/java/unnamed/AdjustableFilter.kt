/*
 * Maps an integer type, chosen at construction, to one GPU filter and its slider properties, then
 * pushes the current slider values into that filter. The init block fixes filterId, the property
 * list and a filterSource instance for the type. buildFilter updates filterSource in place, while
 * getOrCreateFilter lazily builds a second instance held in cachedFilter and updates that one. All
 * three when blocks share the same pairing of type to filter class and constructor argument, and
 * every update helper reads values by the property keys init registered. Type, keys and classes
 * must therefore stay in step across all three.
 */
package unnamed

import android.content.Context
import altezo.photo.editor.photoblur.R
import java.util.ArrayList
import kotlin.math.PI

/**
 * The type field picks the branch in init, getOrCreateFilter and buildFilter. Values 1 to 28 each
 * have their own branch, 29 reaches the else branch (vibrance), and anything else, such as 0, -3
 * or 30, takes the intensity fallback.
 */
class AdjustableFilter(
    context: Context,
    gpuImage: GpuImage,
    @JvmField val type: Int,
) : BaseGpuFilter(context, gpuImage) {
  /**
   * Identifier returned by getFilterIdValue. It is set per branch and is not the same number as
   * type: type 2 gives 37, while type 7 gives 7.
   */
  @JvmField val filterId: Int
  /**
   * Slider definitions for this type, in the order listed. Types 2, 9, 10 and 18 get an empty
   * list, and their filters are returned without any value update.
   */
  @JvmField val properties: List<FilterProperty>
  /**
   * Filter instance created in init and updated in place by buildFilter. It is declared as Any, so
   * buildFilter casts it back to the class that this type's init branch created.
   */
  @JvmField var filterSource: Any
  /**
   * Starts null and is filled on the first getOrCreateFilter call, then reused. It is a separate
   * object from filterSource, so values written through one path do not appear on the other.
   */
  @JvmField var cachedFilter: Any? = null

  /**
   * Every branch assigns filterId, properties and filterSource exactly once, which lets those
   * fields be declared without initializers. Labels come from string resources through the
   * context, while the keys are fixed strings that the update helpers look up later.
   */
  init {
    when (type) {
      // Indices outside 1..29 fall back to the intensity filter
      !in 1..29 -> {
        filterId = 14
        val label = context.getString(R.string.intensity)
        val range = SliderRange(0.5f, 15.0f, 5.0f, 0.0f, 100.0f, 5.0f)
        properties = listOf(FilterProperty("intensity", label, range))
        filterSource = ScaledIntensityFilter()
      }

      1 -> {
        filterId = 1
        val label = context.getString(R.string.brightness)
        val range = SliderRange(-0.7f, 0.7f, 0.0f, -100.0f, 100.0f, 0.0f)
        properties = listOf(FilterProperty("brightness", label, range))
        // The constructor argument selects the variant. The SingleFloatFilter types use the
        // arguments 0 to 9, each once, and getOrCreateFilter passes the same number for the same
        // type.
        filterSource = SingleFloatFilter(0)
      }

      2 -> {
        filterId = 37
        // An empty mutable list, because this filter has no slider.
        properties = ArrayList()
        filterSource = PassthroughFilter(0)
      }

      3 -> {
        filterId = 2
        val label = context.getString(R.string.contrast)
        val range = SliderRange(0.5f, 4.0f, 1.2f, -100.0f, 100.0f, 1.2f)
        properties = listOf(FilterProperty("contrast", label, range))
        filterSource = SingleFloatFilter(1)
      }

      4 -> {
        filterId = 35
        val label = context.getString(R.string.spacing)
        val range = SliderRange(0.005f, 0.05f, 0.01f, 0.0f, 100.0f, 0.01f)
        properties = listOf(FilterProperty("spacing", label, range))
        filterSource = SpacedFilter(0)
      }

      5 -> {
        filterId = 24
        val widthLabel = context.getString(R.string.width)
        val widthRange = SliderRange(0.0f, 0.1f, 0.03f, 0.0f, 100.0f, 0.0f)
        val heightLabel = context.getString(R.string.height)
        val heightRange = SliderRange(0.0f, 0.1f, 0.0f, 0.03f, 100.0f, 0.0f)
        properties = listOf(
            FilterProperty("texel_width", widthLabel, widthRange),
            FilterProperty("texel_height", heightLabel, heightRange),
        )
        // Type 8 uses the same class with argument 1 and its own ranges, so the argument here must
        // stay 0 to match getOrCreateFilter.
        filterSource = TexelSizeFilter(0)
      }

      6 -> {
        filterId = 17
        val label = context.getString(R.string.intensity)
        val range = SliderRange(2.0f, 10.0f, 6.0f, 0.0f, 100.0f, 6.0f)
        properties = listOf(FilterProperty("intensity", label, range))
        filterSource = IntensityFilter()
      }

      7 -> {
        filterId = 7
        val label = context.getString(R.string.exposure)
        val range = SliderRange(-1.0f, 1.0f, 0.0f, -100.0f, 100.0f, 0.0f)
        properties = listOf(FilterProperty("exposure", label, range))
        filterSource = SingleFloatFilter(2)
      }

      8 -> {
        filterId = 33
        val widthLabel = context.getString(R.string.width)
        val widthRange = SliderRange(0.05f, 1.0f, 0.05f, -100.0f, 100.0f, 0.05f)
        val heightLabel = context.getString(R.string.height)
        val heightRange = SliderRange(0.05f, 1.0f, 0.05f, -100.0f, 100.0f, 0.05f)
        properties = listOf(
            FilterProperty("texel_width", widthLabel, widthRange),
            FilterProperty("texel_height", heightLabel, heightRange),
        )
        filterSource = TexelSizeFilter(1)
      }

      // Type 9 has no sliders, while types 25 and 28 build the same class with arguments 2 and 3
      // and do have sliders.
      9 -> {
        filterId = 31
        properties = ArrayList()
        filterSource = LineSizeFilter(1)
      }

      10 -> {
        filterId = 32
        properties = ArrayList()
        filterSource = EmptyFilter()
      }

      11 -> {
        filterId = 13
        val label = context.getString(R.string.gamma)
        val range = SliderRange(0.2f, 2.2f, 1.2f, -100.0f, 100.0f, 1.2f)
        properties = listOf(FilterProperty("gamma", label, range))
        filterSource = SingleFloatFilter(3)
      }

      12 -> {
        filterId = 19
        val label = context.getString(R.string.intensity)
        val range = SliderRange(0.5f, 24.0f, 4.0f, 0.0f, 100.0f, 4.0f)
        properties = listOf(FilterProperty("intensity", label, range))
        filterSource = ToneFilter()
      }

      13 -> {
        filterId = 34
        val label = context.getString(R.string.fraction)
        val range = SliderRange(0.001f, 0.02f, 0.001f, 0.0f, 100.0f, 0.001f)
        // The key is "fractional", not the label text; updateFraction looks up this exact key.
        properties = listOf(FilterProperty("fractional", label, range))
        filterSource = SpacedFilter(1)
      }

      14 -> {
        filterId = 36
        val distanceLabel = context.getString(R.string.distance)
        val distanceRange = SliderRange(-5.0f, 5.0f, 0.2f, -100.0f, 100.0f, 0.2f)
        val slopeLabel = context.getString(R.string.slope)
        val slopeRange = SliderRange(-2.0f, 2.0f, 0.0f, -100.0f, 100.0f, 0.0f)
        properties = listOf(
            FilterProperty("distance", distanceLabel, distanceRange),
            FilterProperty("slope", slopeLabel, slopeRange),
        )
        // Type 14 registers two keys, distance and slope, that updateSpacingDistance reads in that
        // order.
        filterSource = SpacedFilter(2)
      }

      15 -> {
        filterId = 5
        val label = context.getString(R.string.hue)
        val range = SliderRange(0.0f, 360.0f, 0.0f, 0.0f, 100.0f, 0.0f)
        properties = listOf(FilterProperty("hue", label, range))
        filterSource = SingleFloatFilter(4)
      }

      16 -> {
        filterId = 21
        val label = context.getString(R.string.radius)
        val range = SliderRange(4.0f, 48.0f, 8.0f, 0.0f, 100.0f, 8.0f)
        properties = listOf(FilterProperty("radius", label, range))
        // The radius slider is later truncated to an Int by updateRadius.
        filterSource = RadiusFilter()
      }

      17 -> {
        filterId = 26
        val widthLabel = context.getString(R.string.width)
        val widthRange = SliderRange(-0.5f, 0.5f, 0.05f, -100.0f, 100.0f, 0.05f)
        val heightLabel = context.getString(R.string.height)
        val heightRange = SliderRange(-0.5f, 0.5f, 0.05f, -100.0f, 100.0f, 0.05f)
        properties = listOf(
            FilterProperty("texel_width", widthLabel, widthRange),
            FilterProperty("texel_height", heightLabel, heightRange),
        )
        filterSource = TexelOffsetFilter()
      }

      18 -> {
        filterId = 28
        properties = ArrayList()
        filterSource = PassthroughFilter(2)
      }

      19 -> {
        filterId = 29
        val label = context.getString(R.string.threshold)
        val range = SliderRange(0.01f, 0.5f, 0.2f, 0.0f, 100.0f, 0.2f)
        properties = listOf(FilterProperty("threshold", label, range))
        filterSource = SingleFloatFilter(5)
      }

      20 -> {
        filterId = 30
        val label = context.getString(R.string.size)
        val range = SliderRange(0.0f, 1.0f, 0.4f, -100.0f, 100.0f, 0.4f)
        // The key is "opacity" even though the label shown is size; updateOpacity looks the value
        // up by this key.
        properties = listOf(FilterProperty("opacity", label, range))
        filterSource = SingleFloatFilter(6)
      }

      21 -> {
        filterId = 16
        val label = context.getString(R.string.intensity)
        val range = SliderRange(10.0f, 120.0f, 30.0f, 0.0f, 100.0f, 30.0f)
        // The key is "pixel" under the intensity label; updatePixelSize reads this key.
        properties = listOf(FilterProperty("pixel", label, range))
        filterSource = PixelFilter(0)
      }

      22 -> {
        filterId = 3
        val label = context.getString(R.string.saturation)
        val range = SliderRange(0.0f, 2.0f, 1.0f, -100.0f, 100.0f, 1.0f)
        properties = listOf(FilterProperty("saturation", label, range))
        filterSource = SingleFloatFilter(7)
      }

      23 -> {
        filterId = 8
        val label = context.getString(R.string.sepia)
        val range = SliderRange(-1.0f, 1.0f, 0.0f, -100.0f, 100.0f, 0.0f)
        // The key is "intensity" under the sepia label; updateSepiaIntensity reads this key.
        properties = listOf(FilterProperty("intensity", label, range))
        filterSource = SepiaFilter(0)
      }

      24 -> {
        filterId = 4
        val label = context.getString(R.string.sharpen)
        val range = SliderRange(-1.0f, 1.0f, 0.0f, -100.0f, 100.0f, 0.0f)
        properties = listOf(FilterProperty("sharpen", label, range))
        filterSource = PixelFilter(1)
      }

      25 -> {
        filterId = 25
        val label = context.getString(R.string.size)
        val range = SliderRange(0.5f, 2.0f, 1.0f, -100.0f, 100.0f, 1.0f)
        properties = listOf(FilterProperty("line_size", label, range))
        filterSource = LineSizeFilter(2)
      }

      26 -> {
        filterId = 27
        val thresholdLabel = context.getString(R.string.threshold)
        val thresholdRange = SliderRange(-0.1f, 1.0f, 0.5f, 0.0f, 100.0f, 0.5f)
        val widthLabel = context.getString(R.string.width)
        val widthRange = SliderRange(0.0006f, 0.09f, 0.003f, 0.0f, 100.0f, 0.003f)
        val heightLabel = context.getString(R.string.height)
        val heightRange = SliderRange(0.0001f, 0.09f, 0.003f, 0.0f, 100.0f, 0.003f)
        // The three keys are read by updateThresholdAndTexel, one setter each.
        properties = listOf(
            FilterProperty("threshold", thresholdLabel, thresholdRange),
            FilterProperty("texel_width", widthLabel, widthRange),
            FilterProperty("texel_height", heightLabel, heightRange),
        )
        filterSource = ThresholdTexelFilter()
      }

      27 -> {
        filterId = 22
        val label = context.getString(R.string.threshold)
        val range = SliderRange(0.1f, 1.0f, 0.5f, 0.0f, 100.0f, 0.5f)
        properties = listOf(FilterProperty("threshold", label, range))
        filterSource = SingleFloatFilter(8)
      }

      28 -> {
        filterId = 15
        val thresholdLabel = context.getString(R.string.threshold)
        val thresholdRange = SliderRange(0.2f, 1.0f, 0.9f, 0.0f, 100.0f, 0.9f)
        val sizeLabel = context.getString(R.string.size)
        val sizeRange = SliderRange(0.2f, 2.0f, 0.8f, 0.0f, 100.0f, 0.8f)
        properties = listOf(
            FilterProperty("threshold", thresholdLabel, thresholdRange),
            FilterProperty("line_size", sizeLabel, sizeRange),
        )
        // The threshold key is applied to a nested filter inside the LineSizeFilter, and line_size
        // is applied to the outer filter (see applyThresholdAndLineSize).
        filterSource = LineSizeFilter(3)
      }

      else -> {
        // Only type 29 reaches this branch, since the first branch already takes every value
        // outside 1..29.
        filterId = 11
        val label = context.getString(R.string.vibrance)
        val range = SliderRange(-2.0f, 2.0f, 0.0f, -100.0f, 100.0f, 0.0f)
        properties = listOf(FilterProperty("vibrance", label, range))
        filterSource = SingleFloatFilter(9)
      }
    }
  }

  override fun getFilterIdValue(): Int = filterId

  override fun getProperties(): List<FilterProperty> = properties

  /**
   * Returns the result of buildFilter, so each call also pushes the current slider values into
   * filterSource before handing it out.
   */
  override fun getRawFilter(): Any = buildFilter()

  /**
   * Each branch follows the same steps: cast cachedFilter to the type's class, create and store
   * one when it is null, then run the same update helper that buildFilter uses. For example, on
   * the first call type 15 creates SingleFloatFilter(4), stores it, and updateHue writes the hue;
   * later calls reuse that object and write the current slider value again.
   */
  override fun getOrCreateFilter(): GpuFilter = when (type) {
    // Every type that init sends to the intensity fallback pairs with ScaledIntensityFilter here.
    !in 1..29 -> {
      // The cast to the nullable type gives null before the first call. It throws if cachedFilter
      // holds an object of another class.
      var filter = cachedFilter as ScaledIntensityFilter?
      if (filter == null) {
        filter = ScaledIntensityFilter()
        cachedFilter = filter
      }
      // The update runs on every call, not only on creation, so slider changes reach the cached
      // filter.
      updateIntensity(filter)
    }

    1 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(0)
        cachedFilter = filter
      }
      updateBrightness(filter)
    }

    2 -> {
      var filter = cachedFilter as PassthroughFilter?
      if (filter == null) {
        filter = PassthroughFilter(0)
        cachedFilter = filter
      }
      // Passthrough types return the cached object unchanged, because they have no property to
      // apply.
      filter
    }

    3 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(1)
        cachedFilter = filter
      }
      updateContrast(filter)
    }

    4 -> {
      var filter = cachedFilter as SpacedFilter?
      if (filter == null) {
        filter = SpacedFilter(0)
        cachedFilter = filter
      }
      updateSpacing(filter)
    }

    5 -> {
      var filter = cachedFilter as TexelSizeFilter?
      if (filter == null) {
        filter = TexelSizeFilter(0)
        cachedFilter = filter
      }
      updateTexelSize(filter)
    }

    6 -> {
      var filter = cachedFilter as IntensityFilter?
      if (filter == null) {
        filter = IntensityFilter()
        cachedFilter = filter
      }
      updateIntensityFilter(filter)
    }

    7 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(2)
        cachedFilter = filter
      }
      updateExposure(filter)
    }

    8 -> {
      var filter = cachedFilter as TexelSizeFilter?
      if (filter == null) {
        filter = TexelSizeFilter(1)
        cachedFilter = filter
      }
      updateTexelSizeOnly(filter)
    }

    9 -> {
      var filter = cachedFilter as LineSizeFilter?
      if (filter == null) {
        filter = LineSizeFilter(1)
        cachedFilter = filter
      }
      filter
    }

    10 -> {
      var filter = cachedFilter as EmptyFilter?
      if (filter == null) {
        filter = EmptyFilter()
        cachedFilter = filter
      }
      filter
    }

    11 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(3)
        cachedFilter = filter
      }
      updateGamma(filter)
    }

    12 -> {
      var filter = cachedFilter as ToneFilter?
      if (filter == null) {
        filter = ToneFilter()
        cachedFilter = filter
      }
      updateIntensityLevel(filter)
    }

    13 -> {
      var filter = cachedFilter as SpacedFilter?
      if (filter == null) {
        filter = SpacedFilter(1)
        cachedFilter = filter
      }
      updateFraction(filter)
    }

    14 -> {
      var filter = cachedFilter as SpacedFilter?
      if (filter == null) {
        filter = SpacedFilter(2)
        cachedFilter = filter
      }
      updateSpacingDistance(filter)
    }

    15 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(4)
        cachedFilter = filter
      }
      updateHue(filter)
    }

    16 -> {
      var filter = cachedFilter as RadiusFilter?
      if (filter == null) {
        filter = RadiusFilter()
        cachedFilter = filter
      }
      updateRadius(filter)
    }

    17 -> {
      var filter = cachedFilter as TexelOffsetFilter?
      if (filter == null) {
        filter = TexelOffsetFilter()
        cachedFilter = filter
      }
      updateTexelOffsets(filter)
    }

    18 -> {
      var filter = cachedFilter as PassthroughFilter?
      if (filter == null) {
        filter = PassthroughFilter(2)
        cachedFilter = filter
      }
      filter
    }

    19 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(5)
        cachedFilter = filter
      }
      updateThresholdLevel(filter)
    }

    20 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(6)
        cachedFilter = filter
      }
      updateOpacity(filter)
    }

    21 -> {
      var filter = cachedFilter as PixelFilter?
      if (filter == null) {
        filter = PixelFilter(0)
        cachedFilter = filter
      }
      updatePixelSize(filter)
    }

    22 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(7)
        cachedFilter = filter
      }
      updateSaturation(filter)
    }

    23 -> {
      var filter = cachedFilter as SepiaFilter?
      if (filter == null) {
        filter = SepiaFilter(0)
        cachedFilter = filter
      }
      updateSepiaIntensity(filter)
    }

    24 -> {
      var filter = cachedFilter as PixelFilter?
      if (filter == null) {
        filter = PixelFilter(1)
        cachedFilter = filter
      }
      updateSharpen(filter)
    }

    25 -> {
      var filter = cachedFilter as LineSizeFilter?
      if (filter == null) {
        filter = LineSizeFilter(2)
        cachedFilter = filter
      }
      updateLineSize(filter)
    }

    26 -> {
      var filter = cachedFilter as ThresholdTexelFilter?
      if (filter == null) {
        filter = ThresholdTexelFilter()
        cachedFilter = filter
      }
      updateThresholdAndTexel(filter)
    }

    27 -> {
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(8)
        cachedFilter = filter
      }
      updateThreshold(filter)
    }

    28 -> {
      var filter = cachedFilter as LineSizeFilter?
      if (filter == null) {
        filter = LineSizeFilter(3)
        cachedFilter = filter
      }
      applyThresholdAndLineSize(filter)
    }

    else -> {
      // Reached only by type 29. applyVibrance skips the uniform write until the filter is
      // initialized.
      var filter = cachedFilter as SingleFloatFilter?
      if (filter == null) {
        filter = SingleFloatFilter(9)
        cachedFilter = filter
      }
      applyVibrance(filter)
    }
  }

  /**
   * Uses the same dispatch as getOrCreateFilter, but against filterSource. Each cast relies on
   * init having created the matching class for the same type: type 14 created SpacedFilter(2), so
   * the cast to SpacedFilter succeeds.
   */
  override fun buildFilter(): GpuFilter = when (type) {
    !in 1..29 -> updateIntensity(filterSource as ScaledIntensityFilter)
    1 -> updateBrightness(filterSource as SingleFloatFilter)
    2 -> filterSource as PassthroughFilter
    3 -> updateContrast(filterSource as SingleFloatFilter)
    4 -> updateSpacing(filterSource as SpacedFilter)
    5 -> updateTexelSize(filterSource as TexelSizeFilter)
    6 -> updateIntensityFilter(filterSource as IntensityFilter)
    7 -> updateExposure(filterSource as SingleFloatFilter)
    8 -> updateTexelSizeOnly(filterSource as TexelSizeFilter)
    9 -> filterSource as LineSizeFilter
    10 -> filterSource as EmptyFilter
    11 -> updateGamma(filterSource as SingleFloatFilter)
    12 -> updateIntensityLevel(filterSource as ToneFilter)
    13 -> updateFraction(filterSource as SpacedFilter)
    14 -> updateSpacingDistance(filterSource as SpacedFilter)
    15 -> updateHue(filterSource as SingleFloatFilter)
    16 -> updateRadius(filterSource as RadiusFilter)
    17 -> updateTexelOffsets(filterSource as TexelOffsetFilter)
    18 -> filterSource as PassthroughFilter
    19 -> updateThresholdLevel(filterSource as SingleFloatFilter)
    20 -> updateOpacity(filterSource as SingleFloatFilter)
    21 -> updatePixelSize(filterSource as PixelFilter)
    22 -> updateSaturation(filterSource as SingleFloatFilter)
    23 -> updateSepiaIntensity(filterSource as SepiaFilter)
    24 -> updateSharpen(filterSource as PixelFilter)
    25 -> updateLineSize(filterSource as LineSizeFilter)
    26 -> updateThresholdAndTexel(filterSource as ThresholdTexelFilter)
    27 -> updateThreshold(filterSource as SingleFloatFilter)
    28 -> applyThresholdAndLineSize(filterSource as LineSizeFilter)
    else -> applyVibrance(filterSource as SingleFloatFilter)
  }

  fun updateIntensity(filter: ScaledIntensityFilter): GpuFilter {
    // The value is stored on the filter's intensity field.
    filter.intensity = findProperty("intensity").range.scaledValue()
    // An IntensityUpdater for the filter is passed to runOnDraw instead of writing a uniform here
    // directly.
    filter.runOnDraw(IntensityUpdater(filter))
    return filter
  }

  /**
   * Stores the value in the filter's field and writes the same number to the uniform at
   * valueLocation. The contrast, exposure, gamma, saturation, opacity, sharpen, sepia and fraction
   * helpers follow the same two steps with their own keys.
   */
  fun updateBrightness(filter: SingleFloatFilter): GpuFilter {
    val f = findProperty("brightness").range.scaledValue()
    filter.value = f
    filter.setFloat(filter.valueLocation, f)
    return filter
  }

  /**
   * Used by type 3, reading the contrast key.
   */
  fun updateContrast(f: SingleFloatFilter): GpuFilter {
    val value = findProperty("contrast").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  /**
   * Used by type 7, reading the exposure key.
   */
  fun updateExposure(f: SingleFloatFilter): GpuFilter {
    val value = findProperty("exposure").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  /**
   * Used by type 11, reading the gamma key.
   */
  fun updateGamma(f: SingleFloatFilter): GpuFilter {
    val value = findProperty("gamma").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  /**
   * Used by type 22, reading the saturation key.
   */
  fun updateSaturation(f: SingleFloatFilter): GpuFilter {
    val value = findProperty("saturation").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  // The uniform is only written once the filter is initialized
  fun applyVibrance(f: SingleFloatFilter): GpuFilter = f.apply {
    // Inside apply, value, isInitialized, setFloat and valueLocation all refer to f, and apply
    // returns f itself as the GpuFilter.
    val vibrance = findProperty("vibrance").range.scaledValue()
    value = vibrance
    if (isInitialized) setFloat(valueLocation, vibrance)
  }

  /**
   * The field keeps degrees, but the uniform receives radians. For example, 450 becomes 450 % 360
   * = 90 and then about 1.5708. Kotlin's % keeps the sign, so -90 gives about -1.5708.
   */
  fun updateHue(f: SingleFloatFilter): GpuFilter {
    val value = findProperty("hue").range.scaledValue()
    f.value = value
    // Degrees to radians
    val radians = (value % 360.0f) * PI.toFloat() / 180.0f
    f.setFloat(f.valueLocation, radians)
    return f
  }

  fun updateOpacity(f: SingleFloatFilter): GpuFilter {
    val value = findProperty("opacity").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  /**
   * Used by type 19. The single updateValue call takes the place of the field-plus-setFloat pair
   * used by the brightness helpers.
   */
  fun updateThresholdLevel(f: SingleFloatFilter): GpuFilter {
    f.updateValue(findProperty("threshold").range.scaledValue())
    return f
  }

  /**
   * Used by type 27, with the same body as updateThresholdLevel but on the SingleFloatFilter(8)
   * instance.
   */
  fun updateThreshold(f: SingleFloatFilter): GpuFilter {
    f.updateValue(findProperty("threshold").range.scaledValue())
    return f
  }

  /**
   * Used by type 26. Threshold, width and height each go through the filter's own setter.
   */
  fun updateThresholdAndTexel(f: ThresholdTexelFilter): GpuFilter {
    f.setThreshold(findProperty("threshold").range.scaledValue())
    f.setTexelWidth(findProperty("texel_width").range.scaledValue())
    f.setTexelHeight(findProperty("texel_height").range.scaledValue())
    return f
  }

  // The threshold lives on the second filter of the group
  fun applyThresholdAndLineSize(f: LineSizeFilter): GpuFilter {
    // f.filters[1] must be a ThresholdTexelFilter, or the cast throws. The threshold is stored in
    // its field and written to its thresholdLocation uniform.
    val value = findProperty("threshold").range.scaledValue()
    (f.filters[1] as ThresholdTexelFilter).let { it.threshold = value; it.setFloat(it.thresholdLocation, value) }
    // The line size is set on the outer LineSizeFilter itself, after the nested threshold has been
    // written.
    f.setLineSize(findProperty("line_size").range.scaledValue())
    return f
  }

  /**
   * Used by type 24 on PixelFilter(1). Type 21 shares the class but goes through updatePixelSize
   * and updateValue instead.
   */
  fun updateSharpen(f: PixelFilter): GpuFilter {
    val value = findProperty("sharpen").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  /**
   * Used by type 23, reading the intensity key that init registered under the sepia label.
   */
  fun updateSepiaIntensity(f: SepiaFilter): GpuFilter {
    val value = findProperty("intensity").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  /**
   * Used by type 4 on SpacedFilter(0), writing through updateValue.
   */
  fun updateSpacing(f: SpacedFilter): GpuFilter {
    f.updateValue(findProperty("spacing").range.scaledValue())
    return f
  }

  /**
   * Used by type 13 on SpacedFilter(1), with the field and uniform written separately.
   */
  fun updateFraction(f: SpacedFilter): GpuFilter {
    val value = findProperty("fractional").range.scaledValue()
    f.value = value
    f.setFloat(f.valueLocation, value)
    return f
  }

  fun updateSpacingDistance(f: SpacedFilter): GpuFilter {
    // Used by type 14 on SpacedFilter(2), the only SpacedFilter type with two keys.
    val value = findProperty("distance").range.scaledValue()
    // The distance goes into the filter's value field and uniform, the slope into its own.
    f.value = value
    f.setFloat(f.valueLocation, value)
    // The slope is stored first, and the uniform is then written from that field, so both hold the
    // same number.
    f.slope = findProperty("slope").range.scaledValue()
    f.setFloat(f.slopeLocation, f.slope)
    return f
  }

  /**
   * Used by type 5 on TexelSizeFilter(0). Width is set, then height.
   */
  fun updateTexelSize(f: TexelSizeFilter): GpuFilter {
    f.setTexelWidth(findProperty("texel_width").range.scaledValue())
    f.setTexelHeight(findProperty("texel_height").range.scaledValue())
    return f
  }

  /**
   * Used by type 8 on TexelSizeFilter(1), with the same steps as updateTexelSize.
   */
  fun updateTexelSizeOnly(f: TexelSizeFilter): GpuFilter {
    f.setTexelWidth(findProperty("texel_width").range.scaledValue())
    f.setTexelHeight(findProperty("texel_height").range.scaledValue())
    return f
  }

  /**
   * Used by type 6, passing the intensity key to the filter's setter.
   */
  fun updateIntensityFilter(f: IntensityFilter): GpuFilter {
    f.setIntensity(findProperty("intensity").range.scaledValue())
    return f
  }

  /**
   * Used by type 12 on ToneFilter, reading the same intensity key as type 6 but from this type's
   * own range.
   */
  fun updateIntensityLevel(f: ToneFilter): GpuFilter {
    f.setIntensity(findProperty("intensity").range.scaledValue())
    return f
  }

  /**
   * Used by type 17. The offsets can be negative, since init's ranges for this type start at -0.5.
   */
  fun updateTexelOffsets(f: TexelOffsetFilter): GpuFilter {
    f.setTexelWidth(findProperty("texel_width").range.scaledValue())
    f.setTexelHeight(findProperty("texel_height").range.scaledValue())
    return f
  }

  fun updateRadius(f: RadiusFilter): GpuFilter {
    // toInt truncates toward zero, so 8.9 becomes 8 and -0.5 becomes 0.
    val radius = findProperty("radius").range.scaledValue().toInt()
    f.radius = radius
    // The truncated radius is kept in the field and handed with radiusLocation to a RadiusUpdater
    // through runOnDraw.
    f.runOnDraw(RadiusUpdater(f, f.radiusLocation, radius))
    return f
  }

  /**
   * Used by type 25 on LineSizeFilter(2). Type 28 reaches setLineSize through
   * applyThresholdAndLineSize instead.
   */
  fun updateLineSize(f: LineSizeFilter): GpuFilter {
    f.setLineSize(findProperty("line_size").range.scaledValue())
    return f
  }

  /**
   * Used by type 21, reading the "pixel" key and writing through updateValue.
   */
  fun updatePixelSize(f: PixelFilter): GpuFilter {
    f.updateValue(findProperty("pixel").range.scaledValue())
    return f
  }
}
