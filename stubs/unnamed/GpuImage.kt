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
    private var surfaceView: GLSurfaceView? = null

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

    /** An attached surface draws its next frame: the filter's render pass runs, nothing is shown. */
    fun requestRender() {
        if (surfaceView != null) renderer.filter.draw()
    }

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

    /** No texture is uploaded here, so the bitmap is kept (and never recycled). */
    fun setImageBitmap(bitmap: Bitmap?, recycle: Boolean) {
        this.bitmap = bitmap
    }
}
