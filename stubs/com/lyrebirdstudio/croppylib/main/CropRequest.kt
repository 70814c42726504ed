// Stand-in for Croppy's CropRequest (com.lyrebirdstudio.croppylib, not served by a registry):
// what to crop, where to write the result, and how the crop screen looks.
package com.lyrebirdstudio.croppylib.main

import android.net.Uri

sealed class CropRequest {
    abstract val requestCode: Int

    /** A free crop chosen by the user; the excluded aspect ratios are not offered (this screen offers none). */
    class Manual(
        val sourceUri: Uri,
        val destinationUri: Uri,
        override val requestCode: Int,
        excludedAspectRatios: List<Any>,
        val croppyTheme: CroppyTheme
    ) : CropRequest()
}
