// Stand-in for Croppy's CroppyTheme (com.lyrebirdstudio.croppylib): the accent colour of the crop screen.
package com.lyrebirdstudio.croppylib.main

import androidx.annotation.ColorRes

class CroppyTheme(@ColorRes val accentColor: Int)
