// Stand-in for the GPUImage shader filters (GPUImageFilter, GPUImageFilterGroup and the filters the
// adjust and blur tools use). No shader runs here: each filter keeps its values and the uniforms
// written to it, and the work queued with runOnDraw runs at the next render pass.
package unnamed

import java.util.LinkedList
import kotlin.math.PI

open class GpuFilter {
    private val pendingDraws = LinkedList<Runnable>()
    private var nextLocation = 1
    /** Uniform values by location, as the shader would receive them. */
    @JvmField val uniforms = HashMap<Int, Float>()
    var isInitialized = false

    /** Hands out the location of the next uniform, as glGetUniformLocation would. */
    protected fun uniformLocation(): Int = nextLocation++

    fun runOnDraw(runnable: Runnable) {
        synchronized(pendingDraws) { pendingDraws.add(runnable) }
    }

    fun setFloat(location: Int, value: Float) {
        runOnDraw { uniforms[location] = value }
    }

    /** One render pass: initialises the filter once, then runs the queued work in order. */
    open fun draw() {
        if (!isInitialized) {
            isInitialized = true
            onInitialized()
        }
        while (true) {
            val next = synchronized(pendingDraws) { pendingDraws.poll() } ?: break
            next.run()
        }
    }

    protected open fun onInitialized() {}
}

open class GpuFilterGroup(@JvmField val filters: MutableList<GpuFilter>) : GpuFilter() {
    override fun draw() {
        super.draw()
        filters.forEach { it.draw() }
    }
}

/** A filter whose shader takes one float, kept in value. */
open class ValueFilter(@JvmField var value: Float) : GpuFilter() {
    @JvmField val valueLocation = uniformLocation()

    fun updateValue(newValue: Float) {
        value = newValue
        setFloat(valueLocation, newValue)
    }

    override fun onInitialized() = setFloat(valueLocation, uniformValue())

    protected open fun uniformValue(): Float = value
}

/**
 * 0 brightness, 1 contrast, 2 exposure, 3 gamma, 4 hue (degrees; the shader takes radians),
 * 5 luminance threshold, 6 opacity, 7 saturation, 8 solarize, 9 vibrance, 10 white balance
 * (temperature), 11 highlights, 12 shadows, 13 vignette (end), 14 zoom blur (size).
 */
class SingleFloatFilter(@JvmField val shader: Int) : ValueFilter(DEFAULTS[shader]) {
    override fun uniformValue(): Float = if (shader == 4) (value % 360f) * PI.toFloat() / 180f else value

    companion object {
        private val DEFAULTS = floatArrayOf(0f, 1.2f, 0f, 1.2f, 90f, 0.5f, 1f, 1f, 0.5f, 0f, 5000f, 1f, 0f, 0.75f, 1f)
    }
}

/** 0 crosshatch (spacing), 1 halftone (fractional pixel width), 2 haze (distance, and slope). */
class SpacedFilter(@JvmField val shader: Int) : ValueFilter(floatArrayOf(0.03f, 0.01f, 0.2f)[shader]) {
    @JvmField var slope = 0f
    @JvmField val slopeLocation = uniformLocation()
}

/** 0 pixelation (pixel size), 1 sharpen. */
class PixelFilter(@JvmField val shader: Int) : ValueFilter(if (shader == 0) 1f else 0f)

class SepiaFilter(@JvmField val shader: Int) : ValueFilter(1f)

/** 0 color invert, 2 luminance (grayscale); no uniforms. */
class PassthroughFilter(@JvmField val shader: Int) : GpuFilter()

class EmptyFilter : GpuFilter()

/** 3x3 sampling filters: 0 and 1 texel-size shaders, 2 texel offsets, 3 edge threshold. */
open class TexelSizeFilter(@JvmField val shader: Int) : GpuFilter() {
    @JvmField var texelWidth = 0f
    @JvmField var texelHeight = 0f
    @JvmField val texelWidthLocation = uniformLocation()
    @JvmField val texelHeightLocation = uniformLocation()

    fun setTexelWidth(width: Float) {
        texelWidth = width
        setFloat(texelWidthLocation, width)
    }

    fun setTexelHeight(height: Float) {
        texelHeight = height
        setFloat(texelHeightLocation, height)
    }
}

class TexelOffsetFilter : TexelSizeFilter(2)

class ThresholdTexelFilter : TexelSizeFilter(3) {
    @JvmField var threshold = 0.9f
    @JvmField val thresholdLocation = uniformLocation()

    fun setThreshold(value: Float) {
        threshold = value
        setFloat(thresholdLocation, value)
    }
}

/** A luminance pass followed by a 3x3 edge pass: 1 sketch, 2 sobel edges, 3 threshold edges. */
class LineSizeFilter(@JvmField val shader: Int) :
    GpuFilterGroup(mutableListOf(PassthroughFilter(2), ThresholdTexelFilter())) {
    @JvmField var lineSize = 1f

    fun setLineSize(size: Float) {
        lineSize = size
        (filters[1] as TexelSizeFilter).let { it.setTexelWidth(size); it.setTexelHeight(size) }
    }
}

/** Emboss: intensity in the convolution kernel. */
open class IntensityFilter : GpuFilter() {
    @JvmField var intensity = 1f
    @JvmField val intensityLocation = uniformLocation()

    fun setIntensity(value: Float) {
        intensity = value
        setFloat(intensityLocation, value)
    }
}

/** Gaussian blur size. */
class ToneFilter : IntensityFilter()

/** Box blur whose size is written by IntensityUpdater at draw time. */
class ScaledIntensityFilter : GpuFilter() {
    @JvmField var intensity = 1f
    @JvmField val intensityLocation = uniformLocation()
}

class IntensityUpdater(private val filter: ScaledIntensityFilter) : Runnable {
    override fun run() = filter.setFloat(filter.intensityLocation, filter.intensity)
}

/** Kuwahara: radius written by RadiusUpdater at draw time. */
class RadiusFilter : GpuFilter() {
    @JvmField var radius = 3
    @JvmField val radiusLocation = uniformLocation()
}

class RadiusUpdater(private val filter: RadiusFilter, private val location: Int, private val radius: Int) : Runnable {
    override fun run() = filter.setFloat(location, radius.toFloat())
}
