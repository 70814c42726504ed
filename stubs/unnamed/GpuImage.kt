// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage GPUImage and its renderer):
// OpenGL does not run here, so a GL surface shows nothing. A render pass initialises the filter
// and runs the work it queued with runOnDraw (so filters keep their values and uniforms), and
// renderBitmap() returns a copy of the current image, unfiltered.
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView

class GpuImage(context: Context) {
    @JvmField var currentBitmap: Bitmap? = null
    @JvmField val renderer = GpuImageRenderer()
    var surfaceView: GLSurfaceView? = null

    fun setGLSurfaceView(view: GLSurfaceView) {
        surfaceView = view
    }

    fun setImage(bitmap: Bitmap) {
        currentBitmap = bitmap
        renderer.setImageBitmap(bitmap, false)
        requestRender()
    }

    fun setFilter(filter: GpuFilter) {
        renderer.filter = filter
        requestRender()
    }

    /** A surface would draw its next frame; no GL surface draws here. */
    fun requestRender() {}

    fun clear() {
        currentBitmap = null
        renderer.setImageBitmap(null, false)
    }

    /** Runs the filter's render pass over the current image and returns the image, unfiltered. */
    fun renderBitmap(): Bitmap? {
        renderer.filter.draw()
        return currentBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }
}

class GpuImageRenderer {
    var filter: GpuFilter = GpuFilter()
    var bitmap: Bitmap? = null

    fun setImageBitmap(bitmap: Bitmap?, recycle: Boolean) {
        if (recycle && this.bitmap != null && this.bitmap !== bitmap) this.bitmap!!.recycle()
        this.bitmap = bitmap
    }
}
