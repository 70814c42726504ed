/*
 * Shows a photo-adjustment screen: a fixed list of adjustment tools, a brush panel with brush and
 * erase modes, and a footer that confirms or cancels the edit for the host activity. onViewCreated
 * must run first: it creates the GpuImage instances, the BitmapEffectStack, the cached animations,
 * the seekbars and all listeners, and then calls hideLoading on the host. The host then calls
 * onImageLoaded, which copies the decoded bitmap, builds the tool list once, and rebuilds the
 * stack with one filter per tool. onClick drives the panels, the detector threads, undo and redo,
 * and confirmation, which either passes the combined bitmap to EditorHost.applyEffect or opens
 * BuyPremiumActivity. onDestroy cancels pending work and releases the bitmaps, the GL objects and
 * the tool list.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Shader
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.R as AppCompatR
import altezo.photo.editor.photoblur.R
import altezo.photo.editor.photoblur.ui.activities.BuyPremiumActivity
import altezo.photo.editor.photoblur.ui.activities.PhotoEditActivity
import it.sephiroth.android.library.xtooltip.Tooltip
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.BitmapDecoder.DecodedBitmapWithSizes

/**
 * Both the editor host's callback target (BlurEditCallback) and the shared click and long-click
 * listener for most buttons; onClick and onLongClick dispatch on the view id.
 */
class SubPhotoEditAdjustFragment : Fragment(), BlurEditCallback, View.OnClickListener, View.OnLongClickListener {
    lateinit var slideInBottomAnim: Animation
    lateinit var slideOutBottomAnim: Animation
    lateinit var fadeInAnim: Animation
    lateinit var fadeOutAnim: Animation
    /**
     * Recycled and cleared in onDestroy when it is non-null.
     */
    var originalBitmap: Bitmap? = null
    /**
     * Set in onImageLoaded. The detector buttons, the filter rebuild and onDestroy read it, so
     * they must not run before the first image load.
     */
    lateinit var decodedBitmapWithSizes: DecodedBitmapWithSizes
    /**
     * A mutable ARGB_8888 copy made in onImageLoaded and drawn through the container's shader
     * path. onDestroy recycles it.
     */
    lateinit var currentEffectBitmap: Bitmap
    /**
     * Rebuilt from the rounded-up image size on every size change or image load, always centred.
     */
    var layoutParams: FrameLayout.LayoutParams? = null
    var currentTool: ToolItem? = null
    var currentFilter: BlurEffect? = null
    /**
     * Holds one filter per entry of toolItems after onImageLoaded. Its size enables the eraser
     * toggle, and its contents are checked for locked tools.
     */
    lateinit var gpuImageGroupFilterManagerPartial: BitmapEffectStack
    lateinit var opacitySeekbarConvert: SeekBarValueConverter
    lateinit var distanceSeekbarConvert: SeekBarValueConverter
    lateinit var smoothnessSeekbarConvert: SeekBarValueConverter

    /**
     * Assigned in onCreateView. Every other method uses it, so none of them may run before the
     * view is created.
     */
    lateinit var binding: SubPhotoEditAdjustBinding
    var tooltip: Tooltip? = null
    /**
     * The host activity cast in onAttach and cleared in onDetach. The layout listeners check it
     * for null, but handleBackPressed and the cancel and confirm branches dereference it with !!,
     * so they expect to run only while the fragment is attached.
     */
    var callbacks: EditorHost? = null
    lateinit var brushSizeSeekbarConvert: SeekBarValueConverter
    /**
     * Its listener, set in onViewCreated, toggles the container's alpha on start and toggles it
     * back on cancel.
     */
    var fadeTransition: FadeAnimator? = null

    // OpenGL
    lateinit var gpuImagePartial: GpuImage
    /**
     * Bound to glSurfaceImage in onViewCreated, whose container is hidden there. Cleared in
     * onDestroy.
     */
    lateinit var gpuImageForPreview: GpuImage

    // Coroutine job for cancellation
    var previewJob: Job? = null

    /**
     * Runs on the main thread and is not tied to the fragment lifecycle. Only the last launched
     * job is kept in previewJob, and onDestroy cancels that job.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * onDestroy clears every callback and message posted to this handler. The delayed
     * ShowToolsRunnable in onImageLoaded is posted through a separate Handler, so this cleanup
     * does not remove it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Filled once, guarded by itemsLoaded. Its order fixes both the order of the navigation items
     * and the order of the filters in the stack.
     */
    val toolItems = ArrayList<ToolItem>()

    // RecyclerView adapters
    lateinit var toolNavAdapter: ToolNavAdapter

    /**
     * Flips on every click of the eraser toggle and is pushed to the image container, in
     * onViewCreated and after each flip.
     */
    var brushActive = false
    /**
     * Makes the tool list, the RecyclerView and the delayed tool display a one-time setup, even
     * when onImageLoaded is called again for a new bitmap.
     */
    var itemsLoaded = false
    /**
     * tooltipShowing blocks a second tour while one is running. tooltipDismissed is read by
     * dismissTooltip when a tooltip hides, and is set elsewhere.
     */
    var tooltipShowing = false
    var tooltipDismissed = false

    /**
     * Sizes are rounded up so the container is never smaller than the image. For example, 1079.3 x
     * 719.6 becomes 1080 x 720 in layoutParams, while the container still receives the unrounded
     * floats.
     */
    override fun onImageSizeChanged(width: Float, height: Float) {
        val iWidth = ceil(width.toDouble()).toInt()
        val iHeight = ceil(height.toDouble()).toInt()

        layoutParams = FrameLayout.LayoutParams(
            iWidth,
            iHeight,
            Gravity.CENTER
        )
        binding.partImageContainerAdjust.setImageSize(width, height)
    }

    /**
     * Closes the screen the same way the cancel button does, passing whether any tool is active.
     */
    override fun handleBackPressed() {
        callbacks!!.closeFragment("SubPhotoEditAdjust", hasActiveTools())
    }

    /**
     * Called by the host after onViewCreated. The holder keeps the decoded bitmap, and the shader
     * path draws the separate mutable copy, so changes to the copy do not touch the source. Every
     * call rebuilds the filter stack for the new bitmap.
     */
    override fun onImageLoaded(bitmapWithSizes: DecodedBitmapWithSizes, width: Float, height: Float) {
        decodedBitmapWithSizes = bitmapWithSizes
        // copy() returns a new bitmap, and the second argument makes it mutable. Without the copy,
        // the effect image and the holder image would share one bitmap.
        currentEffectBitmap = bitmapWithSizes.bitmap.copy(Bitmap.Config.ARGB_8888, true)

        val iWidth = ceil(width.toDouble()).toInt()
        val iHeight = ceil(height.toDouble()).toInt()

        layoutParams = FrameLayout.LayoutParams(
            iWidth,
            iHeight,
            Gravity.CENTER
        )

        binding.partImageContainerAdjust.setImageSize(width, height)
        binding.partImageContainerAdjust.setImageHolderBitmap(decodedBitmapWithSizes.bitmap)
        binding.partImageContainerAdjust.setImageBitmapWithShader(currentEffectBitmap, currentFilter, null, Shader.TileMode.CLAMP)

        // Initial state
        binding.partImageContainerAdjust.canvasBlur.setApplyAll(false)

        // Only the first call builds the tools and the adapter. Later calls reuse toolItems and
        // toolNavAdapter, which are only initialised here.
        if (!itemsLoaded) {
            itemsLoaded = true

            val brightness = getString(R.string.brightness)
            // For every tool, the filter-type number passed to EffectItem also appears as the
            // third ToolItem argument. The filter rebuild and the locked-filter check match on
            // ToolItem.filterType, so the two numbers belong together.
            val brightnessItem = EffectItem(
                brightness,
                1,
                1,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    brightness,
                    R.drawable.ic_adjust_brightness,
                    1,
                    brightnessItem
                )
            )
            val contrast = getString(R.string.contrast)
            val contrastItem = EffectItem(
                contrast,
                1,
                2,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    contrast,
                    R.drawable.ic_adjust_contrast_symbol,
                    2,
                    contrastItem
                )
            )
            val exposure = getString(R.string.exposure)
            val exposureItem = EffectItem(
                exposure,
                1,
                7,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    exposure,
                    R.drawable.ic_adjust_exposure,
                    7,
                    exposureItem
                )
            )
            val saturation = getString(R.string.saturation)
            val saturationItem = EffectItem(
                saturation,
                1,
                3,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    saturation,
                    R.drawable.ic_adjust_saturation,
                    3,
                    saturationItem
                )
            )
            val hue = getString(R.string.hue)
            val hueItem = EffectItem(
                hue,
                1,
                5,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    hue,
                    R.drawable.ic_adjust_hue,
                    5,
                    hueItem
                )
            )
            val warmth = getString(R.string.warmth)
            val warmthItem = EffectItem(
                warmth,
                1,
                6,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    warmth,
                    R.drawable.ic_adjust_temperature,
                    6,
                    warmthItem
                )
            )
            val sepia = getString(R.string.sepia)
            val sepiaItem = EffectItem(
                sepia,
                1,
                8,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    sepia,
                    R.drawable.ic_adjust_sepia,
                    8,
                    sepiaItem
                )
            )
            val highlight = getString(R.string.highlight)
            val highlightItem = EffectItem(
                highlight,
                1,
                9,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    highlight,
                    R.drawable.ic_adjust_highlight,
                    9,
                    highlightItem
                )
            )
            val shadow = getString(R.string.shadow)
            val shadowItem = EffectItem(
                shadow,
                1,
                10,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    shadow,
                    R.drawable.ic_adjust_shadow,
                    10,
                    shadowItem
                )
            )
            val sharpen = getString(R.string.sharpen)
            val sharpenItem = EffectItem(
                sharpen,
                1,
                4,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    sharpen,
                    R.drawable.ic_adjust_sharpen,
                    4,
                    sharpenItem
                )
            )
            val gamma = getString(R.string.gamma)
            val gammaItem = EffectItem(
                gamma,
                1,
                13,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    gamma,
                    R.drawable.ic_adjust_gamma,
                    13,
                    gammaItem
                )
            )
            val vibrance = getString(R.string.vibrance)
            val vibranceItem = EffectItem(
                vibrance,
                1,
                11,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    vibrance,
                    R.drawable.ic_adjust_vibration,
                    11,
                    vibranceItem
                )
            )
            val vignette = getString(R.string.vignette)
            val vignetteItem = EffectItem(
                vignette,
                1,
                12,
                null,
                "classic",
                null,
                null,
                null,
                true
            )
            toolItems.add(
                ToolItem(
                    vignette,
                    R.drawable.ic_adjust_vignette,
                    12,
                    vignetteItem
                )
            )

            // setup recycler view
            val context = requireActivity().applicationContext
            // The layout manager is horizontal and starts at the first item.
            val horizontalLayoutManager = LinearLayoutManager(context)
            horizontalLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            horizontalLayoutManager.scrollToPosition(0)

            binding.navRecyclerView.setLayoutManager(horizontalLayoutManager)

            val appCompatActivity = activity as AppCompatActivity
            // One FragmentEventListener class is used here for adapter events, and in
            // onViewCreated for the canvas, the brush-size seekbar and undo/redo events.
            val eventListener = FragmentEventListener(this)
            toolNavAdapter = ToolNavAdapter(
                appCompatActivity,
                requireActivity().applicationContext,
                eventListener
            )

            binding.navRecyclerView.setAdapter(toolNavAdapter)
            toolNavAdapter.setItems(toolItems)
            toolNavAdapter.notifyDataSetChanged()

            // Runs ShowToolsRunnable with DEFAULT_INDEX half a second after the adapter gets its
            // items.
            Handler(Looper.getMainLooper()).postDelayed(
                ShowToolsRunnable(this, DEFAULT_INDEX),
                500
            )
            // This runs before the filter rebuild below, so on the first load it sees the stack as
            // it was before this image.
            updateControlVisibility()
        }

        // Rebuild the filter list for the current bitmap
        gpuImageGroupFilterManagerPartial.filters.clear()
        // Each tool gets a new filter built for the current decoded bitmap and gpuImagePartial.
        // The result is cast to BaseGpuFilter, so any other type from the factory throws
        // ClassCastException here. With the thirteen tools above, the stack holds thirteen filters
        // in brightness-to-vignette order.
        for (toolItem in toolItems) {
            gpuImageGroupFilterManagerPartial.filters.add(
                EffectFactory.create(
                    toolItem.filterType,
                    requireContext(),
                    decodedBitmapWithSizes.bitmap,
                    gpuImagePartial) as BaseGpuFilter
            )
        }
    }

    /**
     * Counts the adapter's active tools. Throws if called before onImageLoaded has created
     * toolNavAdapter.
     */
    fun hasActiveTools(): Boolean {
        return toolNavAdapter.activeTools.size > 0
    }

    /**
     * Whether an applied filter belongs to a tool whose effect item is not flagged.
     */
    fun hasNonPremiumFilterApplied(): Boolean {

        // A tool counts as locked when its effect item's unlocked flag is false. The result is
        // true as soon as any filter in the stack has the filterType of such a tool. For example,
        // with only sepia locked and a sepia filter in the stack, the result is true.
        val nonPremiumTools = toolItems.filter { !it.effectItem.unlocked }

        return nonPremiumTools.any { tool ->
            gpuImageGroupFilterManagerPartial.filters.any { effect ->
                effect.filterType == tool.filterType
            }
        }
    }

    /**
     * Shows the premium overlay when needed; with [delay] the update runs in a coroutine.
     */
    fun setPreventSSViewVisibility(delay: Boolean = true) {
        // In both branches the overlay is hidden first and shown again only when
        // BillingManager.isPremium() is false and a locked filter is applied. The delayed branch
        // runs this check in a coroutine launched on the main dispatcher; the other branch runs it
        // before returning.
        if (delay) {
            // The new job replaces the reference in previewJob. onDestroy cancels only the job
            // stored last.
            previewJob = coroutineScope.launch {
                // Initially hide
                binding.textViewPreventPremiumSS.visibility = View.GONE

                // Check premium status and show if needed
                if (!BillingManager.isPremium() && hasNonPremiumFilterApplied()) {
                    binding.textViewPreventPremiumSS.visibility = View.VISIBLE
                }
            }
        } else {
            // Immediately hide
            binding.textViewPreventPremiumSS.visibility = View.GONE

            // Check premium status and show if needed
            if (!BillingManager.isPremium() && hasNonPremiumFilterApplied()) {
                binding.textViewPreventPremiumSS.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Runs a guided tour. The first tooltip points at the tool list. When it hides, the second
     * tooltip points at the eraser toggle, but only if the fragment is still visible and
     * dismissTooltip reports no dismissal. TooltipHiddenListener receives the whole text array for
     * the later steps.
     */
    fun showTooltips() {

        val tooltips = arrayOf(
            getString(R.string.adjust_screen_filter_tooltip_text),
            getString(R.string.adjust_screen_enable_brush_tooltip_text),
            getString(R.string.blur_screen_show_original_tooltip_text)
        )

        // A tour already in progress is left alone. The flags are set only after this check, so a
        // repeated call cannot reset tooltipDismissed during a tour.
        if (tooltipShowing) return

        tooltipDismissed = false
        tooltipShowing = true

        tooltip =
            TooltipFactory.createTooltip(
            requireActivity().applicationContext,
                binding.navRecyclerView,
                tooltips[0],
                Tooltip.Gravity.TOP
            )

        // Show the short tour footer

        binding.footerHelpShortTour.root.alpha = 0f
        // The footer is made visible at alpha 0 and then faded to full opacity over 300 ms.
        binding.footerHelpShortTour.root.visibility = View.VISIBLE
        binding.footerHelpShortTour.root.animate().alpha(1f).setDuration(300).start()

        // The close and next buttons share FragmentClickListener, told apart by the numbers 2 and
        // 3. The toggle buttons use 0 and 1.
        binding.footerHelpShortTour
            .buttonCloseHelpShortTour
            .setOnClickListener(FragmentClickListener(this,2))
        binding.footerHelpShortTour
            .buttonNextHelpShortTour
            .setOnClickListener(FragmentClickListener(this,3))

        tooltip!!.doOnHidden {
            if (isVisible && !dismissTooltip(this)) {
                tooltip = TooltipFactory.createTooltip(requireActivity().applicationContext,
                    binding.buttonEraserToggleBrushViewsContainer, tooltips[1], Tooltip.Gravity.RIGHT, 0, 0)
                    .doOnHidden(
                        TooltipHiddenListener(this,tooltips)
                    )
            }
        }
    }

    /**
     * Panel 3 hides the options container at once, without animation. Any other value toggles it:
     * if the options are visible and the overlay fragment container is gone, they slide out;
     * otherwise the overlay container is hidden and the options slide in.
     */
    fun updateBottomPanel(panel: Int) {
        when (panel) {
            3 -> {
                binding.subOverlayOptionsContainer.root.visibility = View.GONE
            }
            else -> {
                if (binding.subOverlayOptionsContainer.root.visibility == View.VISIBLE
                    && binding.overlayFragmentContainer.visibility == View.GONE) {
                    // The slide-out listener set in onViewCreated also sets both containers to
                    // GONE when the animation ends.
                    binding.subOverlayOptionsContainer.root.startAnimation(slideOutBottomAnim)
                    binding.subOverlayOptionsContainer.root.visibility = View.GONE
                } else {
                    binding.overlayFragmentContainer.visibility = View.GONE

                    binding.subOverlayOptionsContainer.root.startAnimation(slideInBottomAnim)
                    binding.subOverlayOptionsContainer.root.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The eraser toggle is enabled only when the stack holds at least one filter, and it is drawn
     * at alpha 0.5 while disabled.
     */
    fun updateControlVisibility() {
        binding.buttonEraserToggleBrushViewsContainer.isEnabled = gpuImageGroupFilterManagerPartial.filters.size > 0
        binding.buttonEraserToggleBrushViewsContainer.alpha = if (binding.buttonEraserToggleBrushViewsContainer.isEnabled) 1f else 0.5f

        // If the toggle becomes disabled while the brush panel is open, the panel is closed the
        // same way as in the eraser toggle's close branch. brushActive is not flipped here.
        if (!binding.buttonEraserToggleBrushViewsContainer.isEnabled) {
            if (binding.overlayBrushViewsContainer.visibility == View.VISIBLE) {
                binding.overlayBrushViewsContainer.startAnimation(slideOutBottomAnim)
                binding.overlayBrushViewsContainer.visibility = View.GONE
                updateBottomPanel(3)

                binding.buttonUndo.visibility = View.GONE
                binding.buttonRedo.visibility = View.GONE
                binding.buttonShowPaths.visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activity is the same host as context. A host that does not implement EditorHost makes
        // this cast throw ClassCastException.
        callbacks = activity as EditorHost?
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Child EffectListFragments are given an EffectListListener, which receives both the child
        // and this fragment.
        if (childFragment is EffectListFragment) {
            childFragment.listener = EffectListListener(
                childFragment,
                this
            )
        }
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.buttonApplyAll -> {
                AnalyticsLogger.logEvent("adjust_frg_apply_all")
                binding.partImageContainerAdjust.canvasBlur.setApplyAll(true)
            }

            // Both detector buttons start an ApplyEffectThread on the decoded bitmap, and differ
            // only in the filter-type number. They need onImageLoaded to have run, or the lateinit
            // read throws.
            R.id.buttonBackgroundDetector -> {

                AnalyticsLogger.logEvent("adjust_frg_background_detector")
                val bitmap = decodedBitmapWithSizes.bitmap
                val photoEditActivity = activity as PhotoEditActivity

                ApplyEffectThread(bitmap, photoEditActivity, this, 3).start()
            }

            R.id.buttonCancel -> {
                AnalyticsLogger.logEvent("adjust_frg_cancel_changes")
                callbacks!!.closeFragment("SubPhotoEditAdjust", hasActiveTools())
            }

            // Confirmation goes ahead when BillingManager.isPremium() is true or no locked filter
            // is applied. Otherwise the purchase screen opens and nothing is applied.
            R.id.buttonConfirm -> {
                if (BillingManager.isPremium() || !hasNonPremiumFilterApplied()) {
                    val photoEditActivity = activity as PhotoEditActivity
                    photoEditActivity.showLoading()
                    // The host receives the container's combined bitmap together with the same tag
                    // and active-tools flag that the cancel path sends.
                    callbacks!!.applyEffect(binding.partImageContainerAdjust.getCombinedBitmap(), "SubPhotoEditAdjust", hasActiveTools())

                    AnalyticsLogger.logEvent("adjust_frg_confirm_changes")

                    // One analytics event is logged per filter in the stack, named after the
                    // filter type through StringUtils.filterName.
                    gpuImageGroupFilterManagerPartial.filters.forEach { effect ->
                        AnalyticsLogger.logEvent("adjust_frg_used_filter_${StringUtils.filterName(effect.filterType)}")
                    }
                } else {
                    AnalyticsLogger.logEvent("adjust_frg_confirm_premium_reject")
                    val hostActivity = requireActivity()
                    // The purchase screen is started from the host activity with request code 130,
                    // so the result goes to the host's onActivityResult and not to this fragment.
                    hostActivity.startActivityForResult(
                        Intent(hostActivity, BuyPremiumActivity::class.java),
                        130
                    )
                }
            }

            R.id.buttonEraserToggleBrushViewsContainer -> {
                // Closing the brush panel hides the options panel at once and hides undo, redo and
                // show-paths. Opening it shows those buttons, selects erase mode and prepares
                // brush mode.
                if (binding.overlayBrushViewsContainer.visibility == View.VISIBLE) {
                    binding.overlayBrushViewsContainer.startAnimation(slideOutBottomAnim)
                    binding.overlayBrushViewsContainer.visibility = View.GONE
                    updateBottomPanel(3)

                    binding.buttonUndo.visibility = View.GONE
                    binding.buttonRedo.visibility = View.GONE
                    binding.buttonShowPaths.visibility = View.GONE
                } else {
                    AnalyticsLogger.logEvent("adjust_frg_show_brush_view")

                    binding.overlayBrushViewsContainer.startAnimation(slideInBottomAnim)
                    binding.overlayBrushViewsContainer.visibility = View.VISIBLE

                    binding.buttonUndo.visibility = View.VISIBLE
                    binding.buttonRedo.visibility = View.VISIBLE
                    binding.buttonShowPaths.visibility = View.VISIBLE

                    binding.toggleGroup.selectButton(R.id.toggleButtonErase)
                    binding.partImageContainerAdjust.prepareBrushMode()
                    // -1 clears the tool selection, so no tool is highlighted while the brush
                    // panel is open.
                    toolNavAdapter.setSelectedPosition(-1)
                    toolNavAdapter.notifyDataSetChanged()

                    binding.overlayFragmentContainer.visibility = View.GONE
                }

                // brushActive flips in both branches, so it tracks whether the panel was opened or
                // closed by this button.
                brushActive = !brushActive
                binding.partImageContainerAdjust.setBrushActive(brushActive)
            }

            R.id.buttonHelp -> {
                AnalyticsLogger.logEvent(
                    "adjust_frg_show_help_menu"
                )

                val context = requireActivity()
                val popupMenu = PopupMenu(context, view)
                popupMenu.menuInflater.inflate(R.menu.popup_subfragment_help_menu, popupMenu.menu)

                // the second help entry is not offered on this screen
                popupMenu.menu.getItem(1).isVisible = false

                popupMenu.setOnMenuItemClickListener(HelpMenuListener(this, 27))
                popupMenu.show()
            }

            R.id.buttonInvert -> {
                AnalyticsLogger.logEvent(
                    "adjust_frg_invert"
                )
                binding.partImageContainerAdjust.canvasBlur.invert()
            }

            R.id.buttonPersonDetector -> {
                AnalyticsLogger.logEvent("adjust_frg_person_detector")
                val bitmap = decodedBitmapWithSizes.bitmap
                val photoEditActivity = activity as PhotoEditActivity
                ApplyEffectThread(bitmap, photoEditActivity, this, 0).start()
            }

            R.id.buttonRedo -> {
                AnalyticsLogger.logEvent("adjust_frg_show_redo")
                binding.partImageContainerAdjust.redo()

                // Undo and redo change which filters apply, so the overlay is checked again on the
                // next main-thread turn.
                setPreventSSViewVisibility()
            }

            // The alpha is toggled first, and alphaToggled is read afterwards to pick the tint:
            // the accent colour when paths are shown, the themed colour otherwise.
            R.id.buttonShowPaths -> {
                binding.partImageContainerAdjust.toggleAlpha()

                activity?.let { hostActivity ->
                    if (binding.partImageContainerAdjust.canvasBlur.alphaToggled) {
                        AnalyticsLogger.logEvent("adjust_frg_show_paths")

                        val value = TypedValue()
                        hostActivity.theme.resolveAttribute(AppCompatR.attr.colorAccent, value, true)
                        val tintColor = ContextCompat.getColor(hostActivity, value.resourceId)
                        binding.buttonShowPaths.imageTintList = ColorStateList.valueOf(
                            tintColor
                        )
                    } else {
                        AnalyticsLogger.logEvent("adjust_frg_hide_paths")

                        val array = hostActivity.obtainStyledAttributes(R.styleable.AppThemeAttrs)
                        // If the theme leaves the icon tint unset, colorPrimary is used. The
                        // TypedArray is recycled right after this single read.
                        val tintColor = array.getColor(R.styleable.AppThemeAttrs_themeIconTint, ContextCompat.getColor(hostActivity, R.color.colorPrimary))
                        array.recycle()
                        binding.buttonShowPaths.imageTintList = ColorStateList.valueOf(tintColor)
                    }
                }
            }

            R.id.buttonUndo -> {
                AnalyticsLogger.logEvent(
                    "adjust_frg_undo"
                )
                binding.partImageContainerAdjust.undo()

                setPreventSSViewVisibility()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without a parent and not attached; the fragment manager attaches
        // the returned root.
        val view = layoutInflater.inflate(R.layout.fragment_sub_photo_edit_adjust, null, false)
        binding = SubPhotoEditAdjustBinding.bind(view)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Manually cancel the job
        previewJob?.cancel()

        // Remove pending callbacks
        mainHandler.removeCallbacksAndMessages(null)
        // Any exception stops the remaining steps and is only logged. For example,
        // currentEffectBitmap is set only in onImageLoaded, so reading it before any decode
        // throws UninitializedPropertyAccessException and the thumbnails below stay unrecycled.
        try {
            binding.partImageContainerAdjust?.release()
            // Recycling frees the pixel memory at once. The reference is then set to null so later
            // code does not touch a recycled bitmap.
            if (originalBitmap != null) {
                originalBitmap!!.recycle()
                originalBitmap = null
            }

            gpuImageGroupFilterManagerPartial.filters.clear()

            gpuImagePartial.clear()
            gpuImageForPreview.clear()

            currentEffectBitmap.recycle()

            for (toolItem in toolItems) {
                // Each thumbnail is recycled only if it exists and is not already recycled, and is
                // then set to null.
                if (toolItem.effectItem.thumbnail != null && !toolItem.effectItem.thumbnail!!.isRecycled) {
                    toolItem.effectItem.thumbnail!!.recycle()
                    toolItem.effectItem.thumbnail = null
                }
            }
            toolItems.clear()

            currentTool = null
            currentFilter = null
        } catch (ex: Exception) {
            AppLogger.log("SubPhotoEditAdjustFragment > recycle error")
            ex.printStackTrace()
            AppLogger.logError(ex)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After this, the layout listeners skip their host calls because they check callbacks for
        // null.
        callbacks = null
    }

    /**
     * Long-press on redo saves the image to the gallery, and long-press on undo exports it.
     * Returning true consumes the press, so no click follows it.
     */
    override fun onLongClick(view: View): Boolean {
        when (view.getId()) {
            R.id.buttonRedo -> {
                binding.partImageContainerAdjust.saveImageToGallery(activity)
            }
            R.id.buttonUndo -> {
                binding.partImageContainerAdjust.exportImage(activity)
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize GpuImage instances
        gpuImagePartial = GpuImage(requireContext())
        gpuImageForPreview = GpuImage(requireContext())
        gpuImageForPreview.setGLSurfaceView(binding.glSurfaceImage) // Assign the view
        gpuImageGroupFilterManagerPartial = BitmapEffectStack(requireContext(), gpuImagePartial)

        // Hide the GL surface container
        binding.glSurfaceViewContainer.visibility = View.GONE

        // Cache animation objects
        slideInBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        slideOutBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)

        // This one listener fires for every use of slideOutBottomAnim, including closing the brush
        // panel. Each slide-out ends with both the overlay fragment container and the options
        // container set to GONE.
        slideOutBottomAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                binding.overlayFragmentContainer.visibility = View.GONE
                binding.subOverlayOptionsContainer.root.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })

        // Hide the brush path buttons
        binding.buttonUndo.visibility = View.GONE
        binding.buttonRedo.visibility = View.GONE
        binding.buttonShowPaths.visibility = View.GONE

        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeInAnim.setDuration(300)
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        fadeOutAnim.setDuration(300)

        // A shorter 200 ms fade-in is passed as FadeAnimator's third animation, next to the 300 ms
        // fade-in and fade-out.
        val fastFadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fastFadeInAnim.setDuration(200)

        fadeTransition = FadeAnimator(
            fadeInAnim,
            fadeOutAnim,
            fastFadeInAnim
        )

        fadeTransition!!.listener = object : FadeAnimator.FadeTransitionListener {
            override fun onStart() {
                binding.partImageContainerAdjust.toggleAlpha()
                binding.partImageContainerAdjust.setDrawLastPath(true)
            }

            // onEnd does nothing, so after a normal end the alpha stays toggled from onStart; only
            // onCancel toggles it back.
            override fun onEnd() {}
            override fun onCancel() {
                binding.partImageContainerAdjust.toggleAlpha()
                binding.partImageContainerAdjust.setDrawLastPath(false)
            }
        }

        binding.subFooter.textViewToolTitle.setText(getString(R.string.tool_adjust))
        binding.subFooter.buttonCancel.setOnClickListener(this)
        binding.subFooter.buttonConfirm.setOnClickListener(this)
        binding.buttonEraserToggleBrushViewsContainer.setOnClickListener(this)

        // Set up canvas listener
        binding.partImageContainerAdjust.canvasBlur.setCanvasBlurListener(
            FragmentEventListener(this)
        )

        binding.subFooter.buttonHelp.setOnClickListener(this)

        binding.buttonInvert.setOnClickListener(this)
        binding.buttonShowPaths.setOnClickListener(this)
        binding.buttonUndo.setOnClickListener(this)
        binding.buttonUndo.setOnLongClickListener(this)
        binding.buttonRedo.setOnClickListener(this)
        binding.buttonRedo.setOnLongClickListener(this)

        binding.buttonApplyAll.setOnClickListener(this)
        binding.buttonBackgroundDetector.setOnClickListener(this)
        binding.buttonPersonDetector.setOnClickListener(this)

        binding.partImageContainerAdjust.setBrushActive(brushActive)

        // Seekbar value converters
        brushSizeSeekbarConvert = SeekBarValueConverter(1, 100, 32.0f, 255.0f)
        opacitySeekbarConvert = SeekBarValueConverter(1, 100, 32.0f, 255.0f)
        smoothnessSeekbarConvert = SeekBarValueConverter(1, 100, 0.0f, 64.0f)
        distanceSeekbarConvert = SeekBarValueConverter(-50, 50, -256.0f, 256.0f)

        // When the remember_brush preference is on, each saved brush setting is applied. A missing
        // key falls back to the canvas's current value, which leaves that setting unchanged.
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            val canvasBlur = binding.partImageContainerAdjust.canvasBlur

            binding.partImageContainerAdjust.setLayersStrokeWidth(
                PrefsHolder.prefs.getInt(
                    "brush_size",
                    canvasBlur.brushSize.toInt()
                )
            )

            binding.partImageContainerAdjust.setLayersAlpha(
                PrefsHolder.prefs.getInt(
                    "brush_opacity",
                    canvasBlur.brushIntensity
                )
            )

            binding.partImageContainerAdjust.setLayersBlur(
                PrefsHolder.prefs.getFloat(
                    "brush_smoothness",
                    canvasBlur.brushSmoothness
                ),
                BlurMaskFilter.Blur.NORMAL
            )

            binding.partImageContainerAdjust.setCursorRadius(
                PrefsHolder.prefs.getFloat(
                    "brush_cursor",
                    canvasBlur.brushDistance
                )
            )
        }

        // Seekbar setup
        val seekConfigBrushSize = binding.subOverlayOptionsContainer.brushSizeSeekbar.configBuilder
        seekConfigBrushSize.min(brushSizeSeekbarConvert.min.toFloat())
        seekConfigBrushSize.max(brushSizeSeekbarConvert.max.toFloat())
        seekConfigBrushSize.progress(brushSizeSeekbarConvert.toProgress(binding.partImageContainerAdjust.canvasBlur.brushSize.toFloat()))
        seekConfigBrushSize.showThumbText()
        seekConfigBrushSize.build()

        val seekConfigOpacity = binding.subOverlayOptionsContainer.opacitySeekbar.configBuilder
        seekConfigOpacity.min(opacitySeekbarConvert.min.toFloat())
        seekConfigOpacity.max(opacitySeekbarConvert.max.toFloat())
        seekConfigOpacity.progress(opacitySeekbarConvert.toProgress(binding.partImageContainerAdjust.canvasBlur.brushIntensity.toFloat()))
        seekConfigOpacity.showThumbText()
        seekConfigOpacity.build()

        val seekConfigSmoothness = binding.subOverlayOptionsContainer.smoothnessSeekbar.configBuilder
        seekConfigSmoothness.min(smoothnessSeekbarConvert.min.toFloat())
        seekConfigSmoothness.max(smoothnessSeekbarConvert.max.toFloat())
        seekConfigSmoothness.progress(smoothnessSeekbarConvert.toProgress(binding.partImageContainerAdjust.canvasBlur.brushSmoothness))
        seekConfigSmoothness.showThumbText()
        seekConfigSmoothness.build()

        val seekConfigDistance = binding.subOverlayOptionsContainer.distanceSeekbar.configBuilder
        seekConfigDistance.min(distanceSeekbarConvert.min.toFloat())
        seekConfigDistance.max(distanceSeekbarConvert.max.toFloat())
        seekConfigDistance.progress(distanceSeekbarConvert.toProgress(binding.partImageContainerAdjust.canvasBlur.brushDistance))
        seekConfigDistance.showThumbText()
        seekConfigDistance.build()

        // Set up listeners
        binding.subOverlayOptionsContainer.brushSizeSeekbar.setOnProgressChangedListener(
            FragmentEventListener(this)
        )

        binding.subOverlayOptionsContainer.opacitySeekbar.setOnProgressChangedListener(
            OpacityChangeListener(this)
        )

        binding.subOverlayOptionsContainer.smoothnessSeekbar.setOnProgressChangedListener(
            SmoothnessChangeListener(this)
        )

        binding.subOverlayOptionsContainer.distanceSeekbar.setOnProgressChangedListener(
            DistanceChangeListener(this)
        )

        binding.partImageContainerAdjust.setOnRedoUndoClickListener(
            FragmentEventListener(this)
        )

        // Every touch event, including a null one, goes to handleTouchVisibility, and the listener
        // consumes all of them. The analytics event is logged only once per press, on ACTION_DOWN.
        binding.buttonDisableEffect.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {

                if(event != null && event.action == MotionEvent.ACTION_DOWN) {
                    // Log the analytics event
                    AnalyticsLogger.logEvent("adjust_frg_show_diff")
                }
                binding.partImageContainerAdjust.handleTouchVisibility(event)
                return true
            }
        })

        // The size is reported whenever the layout changes size, only while a host is attached. Exceptions
        // from the host are printed and swallowed.
        binding.partImageLayoutContainer
        .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View,left: Int,top: Int,right: Int,
                    bottom: Int,oldLeft: Int,oldTop: Int,oldRight: Int,oldBottom: Int
                ) {
                    try {
                        // Only a real size change is reported. For example, with width 1080 before
                        // and after and height going from 1500 to 1600, updateCropSize(1080, 1600)
                        // is called; a move with the same size is ignored.
                        if(callbacks != null && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop))
                            callbacks!!.updateCropSize(v.width, v.height)
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
        })

        binding.partImageLayoutContainer
        .viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Reports the container size to the host once. The listener removes itself after
                // its first global layout, and later size changes go through the layout-change
                // listener above.
                override fun onGlobalLayout() {
                    val width = binding.partImageLayoutContainer.width
                    val height = binding.partImageLayoutContainer.height

                    AppLogger.log("Image Container: $width $height")
                    try {
                        if(callbacks != null)
                            callbacks!!.updatePreviewSize(width, height)
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }

                    binding.partImageLayoutContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

        // The screen starts in brush mode; opening the brush panel switches it to erase.
        binding.toggleGroup.selectButton(R.id.toggleButtonBrush)
        binding.toggleButtonBrush.setOnClickListener(
            FragmentClickListener(this,0)
        )
        binding.toggleButtonErase.setOnClickListener(
            FragmentClickListener(this,1)
        )

        // Gives the image container the options panel and the overlay fragment container. A
        // failure here is logged and setup goes on.
        try {
            binding.partImageContainerAdjust.topView = binding.subOverlayOptionsContainer.root
            binding.partImageContainerAdjust.topLayout = binding.overlayFragmentContainer
        } catch (ignored: Exception) {
            AppLogger.logError(ignored)
        }

        // Readiness is signalled only after everything above is wired. Callbacks such as
        // onImageLoaded use binding, the filter stack and the cached animations.
        val photoEditActivity = activity as PhotoEditActivity
        photoEditActivity.hideLoading()
    }

    /**
     * Runs FilterEngine.detect off the main thread. It posts ApplyEffectRunnable with 0 to the UI
     * thread before detection and with 1 afterwards. The fields are public so the runnable can
     * read the result, the success flag and the running flag.
     */
    class ApplyEffectThread(
        var sourceBitmap: Bitmap?,
        var activity: PhotoEditActivity?,
        var fragment: SubPhotoEditAdjustFragment?,
        var filterType: Int
    ) : Thread() {
        var resultBitmap: Bitmap? = null
        var succeeded = false
        val isRunning = AtomicBoolean(false)
        var filterEngine = FilterEngine.getInstance()

        override fun run() {
            // Set before anything is posted. If isRunning has been cleared by the time detect
            // returns, the second runnable is skipped.
            isRunning.set(true)
            activity!!.runOnUiThread(ApplyEffectRunnable(this,0))

            try {
                // If detect throws, the exception is dropped, succeeded stays false and
                // resultBitmap keeps its previous value. The second runnable is still posted.
                resultBitmap = filterEngine.detect(filterType,sourceBitmap)
                succeeded = true
            } catch (ignored: Exception) {
            }
            if (!isRunning.get()) return
            activity!!.runOnUiThread(ApplyEffectRunnable(this,1))
        }
    }

    companion object {
        /**
         * The tool index handed to ShowToolsRunnable after the first image load.
         */
        const val DEFAULT_INDEX = 0
        /**
         * Reads the dismissal flag. When it is set, the tour footer is hidden and tooltipShowing
         * is cleared so a new tour can start. The return value tells the tooltip chain whether to
         * stop.
         */
        private fun dismissTooltip(that: SubPhotoEditAdjustFragment): Boolean {
            if (that.tooltipDismissed) {
                that.binding.footerHelpShortTour.root.visibility = View.GONE
                that.tooltipShowing = false
            }
            return that.tooltipDismissed
        }
    }
}
