package unnamed

/** Ad helpers shared through AdController.adUtils; the app's code calls none of them yet. */
class AdUtils
