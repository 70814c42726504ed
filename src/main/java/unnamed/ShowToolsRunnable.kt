package unnamed

/** Posted once the tool list is filled: opens the sliders of the tool at index. */
class ShowToolsRunnable(private val fragment: SubPhotoEditAdjustFragment, private val index: Int) : Runnable {
    override fun run() {
        if (!fragment.isVisible) return
        fragment.toolNavAdapter.setSelectedPosition(index)
        fragment.toolNavAdapter.notifyDataSetChanged()
        FragmentEventListener(fragment).onToolSelected(index)
    }
}
