package unnamed

import android.media.MediaScannerConnection
import android.net.Uri

/** Logs the end of the media scan that makes a new camera photo visible to other apps. */
object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        AppLogger.log("Media scan done: $path -> $uri")
    }
}
