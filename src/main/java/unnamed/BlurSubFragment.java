/*
 * Runs the blur tool: it builds a horizontal list of effect items, renders the chosen effect to a
 * bitmap on a worker thread, and hands that bitmap to the BlurFrameLayout, whose CanvasBlur lets
 * the user brush it onto the photo with undo, redo, invert and auto-detected masks. onViewCreated
 * must run first, because it binds the views and creates the renderers and seekbar converters that
 * later callbacks use. onImageLoaded then stores the decoded photo, selects the item at index 3
 * and calls startEffectThread. startEffectThread cancels any earlier EffectLoadThread before it
 * starts a new one. The worker threads post their results back with runOnUiThread and check their
 * isRunning flag or the fragment's visibility first, so they drop results from cancelled or
 * abandoned work. onDestroyView and onDetach release the bitmaps, renderers and the shared
 * FilterEngine instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.xw.repo.BubbleSeekBar;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.customviews.BlurFrameLayout;
import altezo.photo.editor.photoblur.customviews.CanvasBlur;
import altezo.photo.editor.photoblur.ui.activities.BuyPremiumActivity;
import altezo.photo.editor.photoblur.ui.activities.PhotoEditActivity;

import it.sephiroth.android.library.xtooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

/**
 * Serves as the click and long-click listener for the toolbar buttons, and as the BlurEditCallback
 * through which the host delivers the image size and the decoded image.
 */
public class BlurSubFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, BlurEditCallback {
    /**
     * sourceBitmap is the full-size photo taken from the decoded image in onImageLoaded.
     * thumbnailBitmap is the small image that EffectPreviewThread renders list previews from, and
     * onDestroyView recycles it.
     */
    public Bitmap sourceBitmap,
            thumbnailBitmap;
    /**
     * Its width and height set the size at which renderEffectBitmap loads downloaded effect
     * images.
     */
    public BitmapDecoder.DecodedBitmapWithSizes loadedImage;
    public ArrayList<EffectItem> effectItems;
    public EffectsAdapter effectsAdapter;
    public LinearLayoutManager effectsLayoutManager;
    /**
     * Both stacks are built on effectRenderer. Every shown use of classicRenderer clears its
     * filters before it adds currentEffect, so it holds at most one filter when it renders.
     */
    public BitmapEffectStack classicRenderer, previewEffectStack;
    /**
     * Set to half the image size in onImageSizeChanged and to two-thirds of it in onImageLoaded,
     * whichever runs last. It is applied to glSurfaceView after each successful effect load.
     */
    public FrameLayout.LayoutParams imageLayoutParams;
    public BlurEffect currentEffect;
    public EffectItem currentEffectItem;
    /**
     * The one full-size loader in flight. startEffectThread flags and interrupts it before
     * replacing it.
     */
    public EffectLoadThread effectLoadThread;
    /**
     * glRenderer draws live parameter previews into glSurfaceView. effectRenderer holds
     * sourceBitmap and renders full-size filter output off screen for EffectLoadThread.
     */
    public GpuImage glRenderer, effectRenderer;
    public GLSurfaceView glSurfaceView;
    /**
     * Each converter maps between a seekbar's progress range and the brush value it controls;
     * toProgress gives the starting position of each bar in onViewCreated.
     */
    public SeekBarValueConverter brushSizeRange, brushOpacityRange, brushSmoothnessRange, brushDistanceRange;
    public Animation slideInAnimation, slideOutAnimation;
    public Animation fadeInAnimation, fadeOutAnimation;
    /**
     * Holds the fade animations. After a detection, BlurDetectionThread plays its showAnimation on
     * the canvas.
     */
    public FadeAnimator fadeAnimator;
    public FragmentManager childFragmentManager;
    public BlurFrameLayout blurImageContainer;
    public CanvasBlur canvasBlur;
    public TextView currentEffectText;
    public TabLayout filterTabLayout;
    public RecyclerView effectsRecyclerView;
    public View subOverlayOptions;
    public AppCompatImageView undoButton,
            redoButton,
            cancelButton,
            confirmButton,
            applyAllButton,
            invertButton,
            disableEffectButton,
            showPathsButton,
            helpButton,
            personDetectorButton,
            backgroundDetectorButton,
            paintSelectionButton;
    public FrameLayout overlayFragmentContainer;
    public Group brushOptionsGroup;
    public BubbleSeekBar brushSizeSeekBar, opacitySeekBar, distanceSeekBar, smoothnessSeekBar;
    public ThemedToggleButtonGroup toggleButtonGroup;
    public ThemedButton brushToggleButton, eraseToggleButton;
    public View helpFooter;
    public AppCompatButton nextHelpButton, closeHelpButton;
    public EditorHost editorHost;
    public RelativeLayout premiumOverlay;
    public static final int DEFAULT_POSITION = 0;
    public boolean isReady = false;
    public FrameLayout glSurfaceContainer;
    public Context context;
    public Tooltip helpTooltip;
    /**
     * tooltipShown stops showShortTour from building a second tooltip while one is up.
     * dismissShortTour reads helpActive and clears tooltipShown only when helpActive is true.
     */
    public boolean tooltipShown = false, helpActive = false;
    public BlurSubFragment() {
        this.effectLoadThread = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_photo_edit_blur, container, false);
    }

    /**
     * Tears down in order: it stops the loader, releases the container, recycles the thumbnails
     * and renderers, then drops every view reference. onViewCreated rebuilds all of it for a new
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isRunning is cleared before interrupt. A loader that finishes afterwards then posts only
        // hideLoading and never reaches the views nulled below.
        if (effectLoadThread != null) {
            effectLoadThread.isRunning.set(false);
            effectLoadThread.interrupt();
            effectLoadThread = null;
        }
        if (blurImageContainer != null) {
            blurImageContainer.release();
        }
        // effectItems is assumed non-null here, as set in onViewCreated. Each thumbnail came from
        // EffectPreviewThread. It is recycled at most once, guarded by isRecycled, and its
        // reference is dropped before the list is cleared.
        for (EffectItem item : effectItems) {
            Bitmap bmp = item.thumbnail;
            if (bmp != null && !bmp.isRecycled()) {
                item.thumbnail.recycle();
                item.thumbnail = null;
            }
        }
        effectItems.clear();
        currentEffect = null;
        currentEffectItem = null;
        isReady = false;
        effectsAdapter = null;
        childFragmentManager = null;
        // The small preview source is recycled here, so any EffectPreviewThread still running
        // after this point would be reading a recycled bitmap.
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        // Both GpuImage instances are cleared before their references are dropped. onViewCreated
        // creates new ones.
        if (effectRenderer != null) {
            effectRenderer.clear();
            effectRenderer = null;
        }
        if (glRenderer != null) {
            glRenderer.clear();
            glRenderer = null;
        }
        classicRenderer = null;
        previewEffectStack = null;
        glSurfaceView = null;
        effectLoadThread = null;
        slideInAnimation = null;
        slideOutAnimation = null;
        fadeInAnimation = null;
        fadeOutAnimation = null;
        fadeAnimator = null;
        context = null;
        blurImageContainer = null;
        backgroundDetectorButton = null;
        personDetectorButton = null;
        helpButton = null;
        applyAllButton = null;
        confirmButton = null;
        cancelButton = null;
        redoButton = null;
        undoButton = null;
        paintSelectionButton = null;
        disableEffectButton = null;
        showPathsButton = null;
        invertButton = null;
        canvasBlur = null;
        currentEffectText = null;
        filterTabLayout = null;
        effectsRecyclerView = null;
        subOverlayOptions = null;
        overlayFragmentContainer = null;
        brushOptionsGroup = null;
        smoothnessSeekBar = null;
        distanceSeekBar = null;
        opacitySeekBar = null;
        brushSizeSeekBar = null;
        toggleButtonGroup = null;
        eraseToggleButton = null;
        brushToggleButton = null;
        helpFooter = null;
        closeHelpButton = null;
        nextHelpButton = null;
        premiumOverlay = null;
        glSurfaceContainer = null;
        glSurfaceView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept separately from getContext so the field stays usable until onDetach nulls it.
        this.context = context;
        // The host activity must implement EditorHost, or this cast throws ClassCastException at
        // attach time.
        this.editorHost = (EditorHost) getActivity();
    }

    /**
     * Shuts down the shared FilterEngine: it stops its analyzer, recycles its result bitmap, drops
     * the callback and segmentations, then nulls the static instance. The fragment's own context
     * and host references are cleared last.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FilterEngine.getInstance();
        // The outer try catches the requireNonNull failure and any error in the bitmap or
        // segmentation cleanup and logs it. Either way, the context and host are still cleared
        // after it.
        try {
            FilterEngine engine = FilterEngine.instance;
            Objects.requireNonNull(engine);
            // The analyzer has its own try, so a failure to stop it is logged and the bitmap and
            // callback cleanup still runs.
            try {
                engine.analyzer.stop();
            } catch (Exception e) {
                AppLogger.INSTANCE.logError(e);
            }
            Bitmap resultBitmap = FilterEngine.instance.resultBitmap;
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                FilterEngine.instance.resultBitmap.recycle();
            }
            FilterEngine current = FilterEngine.instance;
            current.callback = null;
            SparseArray<MLImageSegmentation> segmentations = current.segmentations;
            if (segmentations != null) {
                segmentations.clear();
            }
            // Clearing the static reference means the next BlurDetectionThread takes its
            // FilterEngine from getInstance again, not from this torn-down object.
            FilterEngine.instance = null;
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
        }
        context = null;
        editorHost = null;
    }

    /**
     * Dispatches on the clicked view's id. Each branch first logs an analytics event whose value
     * is the event name with "_val" appended, then performs the action. Ids not listed here fall
     * through to default and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonApplyAll: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventName = "blur_frg_apply_all" + "_val";
                AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_apply_all", eventName, analytics, "blur_frg_apply_all");
                // Only sets the canvas's apply-all flag; the canvas decides what that means for
                // later drawing.
                canvasBlur.setApplyAll(true);
                break;
            }
            case R.id.buttonBackgroundDetector: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventValue = "blur_frg_background_detector" + "_val";
                Bundle bundle = new Bundle();
                bundle.putString("blur_frg_background_detector", eventValue);
                analytics.logEvent("blur_frg_background_detector", bundle);
                // Detection type 3 is used for the background and 0 for the person.
                // BlurDetectionThread shows its not-found message from that same value, 0 for
                // person and anything else for background.
                new BlurDetectionThread(sourceBitmap, (PhotoEditActivity) getActivity(), this, 3).start();
                break;
            }
            case R.id.buttonCancel: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventName = "blur_frg_cancel_changes" + "_val";
                AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_cancel_changes", eventName, analytics, "blur_frg_cancel_changes");
                Tooltip tooltip = this.helpTooltip;
                if (tooltip != null) {
                    tooltip.dismiss();
                }
                // Passes whether the container has undoable edits, so the host can tell an
                // untouched tool from one with changes.
                editorHost.closeFragment("SubPhotoEditBlur", blurImageContainer.canUndo());
                break;
            }
            case R.id.buttonConfirm: {
                // Confirming is allowed when the user is premium or when the canvas has not used a
                // premium effect. A non-premium user with usesPremiumEffect true falls through to
                // the purchase screen below.
                if (BillingManager.INSTANCE.isPremium() || !canvasBlur.usesPremiumEffect) {
                    AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                    String eventName = "blur_frg_confirm_changes" + "_val";
                    AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_confirm_changes", eventName, analytics, "blur_frg_confirm_changes");
                    Tooltip tooltip = this.helpTooltip;
                    if (tooltip != null) {
                        tooltip.dismiss();
                    }
                    ((PhotoEditActivity) getActivity()).showLoading();
                    // The container merges its layers into one bitmap here, and the host receives
                    // it together with the undo state.
                    editorHost.applyEffect(blurImageContainer.getCombinedBitmap(), "SubPhotoEditBlur", blurImageContainer.canUndo());
                    break;
                }
                // A premium effect is in use without premium: offer the purchase screen instead
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventValue = "blur_frg_confirm_premium_reject" + "_val";
                Bundle bundle = new Bundle();
                bundle.putString("blur_frg_confirm_premium_reject", eventValue);
                analytics.logEvent("blur_frg_confirm_premium_reject", bundle);
                // Request code 131 is matched in onActivityResult, which refreshes the premium
                // banner when the purchase screen returns RESULT_OK.
                startActivityForResult(new Intent(requireContext(), BuyPremiumActivity.class), 131);
                break;
            }
            case R.id.buttonHelp: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventValue = "blur_frg_show_help_menu" + "_val";
                Bundle bundle = new Bundle();
                bundle.putString("blur_frg_show_help_menu", eventValue);
                analytics.logEvent("blur_frg_show_help_menu", bundle);
                FragmentActivity activity = getActivity();
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(R.menu.popup_subfragment_help_menu, popupMenu.getMenu());
                // The help popup's item choices go to HelpMenuItemClickListener, which receives
                // this fragment.
                popupMenu.setOnMenuItemClickListener(new HelpMenuItemClickListener(this));
                popupMenu.show();
                break;
            }
            case R.id.buttonInvert: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventName = "blur_frg_invert" + "_val";
                AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_invert", eventName, analytics, "blur_frg_invert");
                canvasBlur.invert();
                break;
            }
            case R.id.buttonPaintSelection: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventName = "blur_frg_paint_selection" + "_val";
                AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_paint_selection", eventName, analytics, "blur_frg_paint_selection");
                // Paint the whole selection with a hard, opaque brush, then restore the brush settings
                CanvasBlur layerCanvas = blurImageContainer.canvasBlur;
                // Mode, alpha and blur radius are saved first, because the fill below needs
                // selection mode, full opacity and no blur. They are put back once the path is
                // drawn.
                PaintBrush brush = layerCanvas.brushPaint;
                PorterDuff.Mode previousMode = brush.props.mode;
                int previousAlpha = brush.getAlpha();
                PaintBrush currentBrush = layerCanvas.brushPaint;
                float previousBlur = currentBrush.props.blurRadius;
                currentBrush.setMode(PaintBrush.PaintMode.SELECTION);
                layerCanvas.brushPaint.setAlpha(255);
                layerCanvas.brushPaint.setBlur(0.0F, BlurMaskFilter.Blur.NORMAL);
                // When the brush paints through a shader, its local matrix is switched to
                // bitmapMatrix for the fill and set back to shaderMatrix afterwards. Without a
                // shader the fill runs directly.
                if (layerCanvas.brushPaint.paint.getShader() != null) {
                    layerCanvas.brushPaint.paint.getShader().setLocalMatrix(layerCanvas.bitmapMatrix);
                    layerCanvas.brushPaint.fill(layerCanvas.selectionPath);
                    layerCanvas.brushPaint.paint.getShader().setLocalMatrix(layerCanvas.shaderMatrix);
                } else {
                    layerCanvas.brushPaint.fill(layerCanvas.selectionPath);
                }
                layerCanvas.drawPath(layerCanvas.brushPaint, null, false, -1);
                // The restore happens after drawPath; doing it earlier would paint the
                // selection with the user's soft or translucent settings.
                layerCanvas.brushPaint.setMode(previousMode);
                layerCanvas.brushPaint.setAlpha(previousAlpha);
                layerCanvas.brushPaint.setBlur(previousBlur, BlurMaskFilter.Blur.NORMAL);
                // Redraws the canvas after the selection fill has been drawn and the brush
                // restored.
                layerCanvas.refresh();
                break;
            }
            case R.id.buttonPersonDetector: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventValue = "blur_frg_person_detector" + "_val";
                Bundle bundle = new Bundle();
                bundle.putString("blur_frg_person_detector", eventValue);
                analytics.logEvent("blur_frg_person_detector", bundle);
                new BlurDetectionThread(sourceBitmap, (PhotoEditActivity) getActivity(), this, 0).start();
                break;
            }
            case R.id.buttonRedo: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventName = "blur_frg_redo" + "_val";
                AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_redo", eventName, analytics, "blur_frg_redo");
                blurImageContainer.redo();
                // Redo can bring back strokes that used a premium effect, so the banner is checked
                // again after every step.
                updatePremiumBanner();
                break;
            }
            case R.id.buttonShowPaths: {
                blurImageContainer.toggleAlpha();
                // toggleAlpha has already flipped the state, so alphaToggled holds the new value.
                if (blurImageContainer.canvasBlur.alphaToggled) {
                    AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                    String eventName = "blur_frg_show_paths" + "_val";
                    AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_show_paths", eventName, analytics, "blur_frg_show_paths");
                    Activity activity = getActivity();
                    TypedValue value = new TypedValue();
                    // Paths shown: the button is tinted with the theme's colorAccent, resolved
                    // through the attribute's resource id.
                    activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true);
                    int accentColor = ContextCompat.getColor(activity, value.resourceId);
                    showPathsButton.setImageTintList(ColorStateList.valueOf(accentColor));
                    break;
                }
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventName = "blur_frg_hide_paths" + "_val";
                AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_hide_paths", eventName, analytics, "blur_frg_hide_paths");
                Activity activity = getActivity();
                // Paths hidden: the tint comes from the app theme's themeIconTint attribute, with
                // colorPrimary as the fallback when the attribute is not set.
                TypedArray array = activity.obtainStyledAttributes(R.styleable.AppThemeAttrs);
                int color = array.getColor(R.styleable.AppThemeAttrs_themeIconTint, ContextCompat.getColor(activity, R.color.colorPrimary));
                // A TypedArray must be recycled after use; the color has already been read into a
                // local.
                array.recycle();
                showPathsButton.setImageTintList(ColorStateList.valueOf(color));
                break;
            }
            case R.id.buttonUndo: {
                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                String eventName = "blur_frg_undo" + "_val";
                AnalyticsLogger.logEvent(eventName, "eventValue", "blur_frg_undo", eventName, analytics, "blur_frg_undo");
                blurImageContainer.undo();
                // Undo can remove the last premium-effect stroke, so the banner may disappear
                // here.
                updatePremiumBanner();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the effect list, the animations, the view bindings, the renderers, the seekbars and
     * all listeners, in that order. Renderers and converters must exist before any image callback
     * arrives, because onImageLoaded and the listeners use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        childFragmentManager = getChildFragmentManager();
        context = getContext();
        effectItems = new ArrayList<>();
        effectItems.add(new EffectItem(
                getString(R.string.gallery),
                3,
                0,
                null,
                "gallery",
                R.drawable.ic_effect_item_gallery,
                null,
                null,
                true));
        effectItems.add(new EffectItem(
                getString(R.string.web),
                4,
                0,
                null,
                "unsplash",
                R.drawable.ic_effect_item_websearch,
                null,
                null,
                false));
        effectItems.add(new EffectItem("__seperator__", 1, 0, null, null, null, null, null, true));
        effectItems.add(new EffectItem("Classic", 1, 20, null, "classic", null, null, null, true));
        effectItems.add(new EffectItem("Box", 1, 14, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Gauss", 1, 19, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Zoom", 1, 18, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Pixel", 1, 16, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Emboss", 1, 17, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("ThresholdEdge", 1, 15, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Sobel1", 1, 27, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Sobel2", 1, 25, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Sobel3", 1, 24, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Laplacia", 1, 26, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Solarize", 1, 22, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Sketch", 1, 31, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Smooth", 1, 32, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Maxi", 1, 33, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Luminance", 1, 28, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Luminance2", 1, 29, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Half Tone", 1, 34, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Crosshatch", 1, 35, null, "classic", null, null, null, false));
        effectItems.add(new EffectItem("Color Invert", 1, 37, null, "classic", null, null, null, false));
        effectsLayoutManager = new LinearLayoutManager(context);
        effectsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        effectsLayoutManager.scrollToPosition(0);

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);

        // Only the slide-out animation carries a listener; showOptionsPanel starts it when closing
        // the panel.
        slideOutAnimation.setAnimationListener(new SlideOutAnimationListener(this));

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        // Regular fades last 300 ms. The third animation passed to FadeAnimator is a separate,
        // shorter 200 ms fade-in.
        fadeInAnimation.setDuration(300);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOutAnimation.setDuration(300);

        Animation customFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        customFadeIn.setDuration(200);

        fadeAnimator = new FadeAnimator(
                fadeInAnimation,
                fadeOutAnimation,
                customFadeIn);
        fadeAnimator.listener = new FadeAnimationListener(this);

        glSurfaceContainer = (FrameLayout) view.findViewById(R.id.glSurfaceViewContainer);
        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.glSurfaceImageForPreviewInBlur);
        personDetectorButton = (AppCompatImageView) view.findViewById(R.id.buttonPersonDetector);
        backgroundDetectorButton = (AppCompatImageView) view.findViewById(R.id.buttonBackgroundDetector);
        disableEffectButton = (AppCompatImageView) view.findViewById(R.id.buttonDisableEffect);
        showPathsButton = (AppCompatImageView) view.findViewById(R.id.buttonShowPaths);
        currentEffectText = (TextView) view.findViewById(R.id.textViewToolTitle);
        effectsRecyclerView = (RecyclerView) view.findViewById(R.id.blurEffectsRecyclerView);
        blurImageContainer = (BlurFrameLayout) view.findViewById(R.id.partImageContainer);
        brushSizeSeekBar = (BubbleSeekBar) view.findViewById(R.id.brushSizeSeekbar);
        opacitySeekBar = (BubbleSeekBar) view.findViewById(R.id.opacitySeekbar);
        invertButton = (AppCompatImageView) view.findViewById(R.id.buttonInvert);
        undoButton = (AppCompatImageView) view.findViewById(R.id.buttonUndo);
        redoButton = (AppCompatImageView) view.findViewById(R.id.buttonRedo);
        cancelButton = (AppCompatImageView) view.findViewById(R.id.buttonCancel);
        confirmButton = (AppCompatImageView) view.findViewById(R.id.buttonConfirm);
        applyAllButton = (AppCompatImageView) view.findViewById(R.id.buttonApplyAll);
        canvasBlur = (CanvasBlur) view.findViewById(R.id.canvasBlur);
        subOverlayOptions = view.findViewById(R.id.subOverlayOptionsContainer);
        brushOptionsGroup = (Group) view.findViewById(R.id.groupBrushOptions);
        Group eraserOptionsLayout = (Group) view.findViewById(R.id.groupEraserOptions);
        overlayFragmentContainer = (FrameLayout) view.findViewById(R.id.overlayFragmentContainer);
        distanceSeekBar = (BubbleSeekBar) view.findViewById(R.id.distanceSeekbar);
        smoothnessSeekBar = (BubbleSeekBar) view.findViewById(R.id.smoothnessSeekbar);
        brushToggleButton = (ThemedButton) view.findViewById(R.id.toggleButtonBrush);
        eraseToggleButton = (ThemedButton) view.findViewById(R.id.toggleButtonErase);
        toggleButtonGroup = (ThemedToggleButtonGroup) view.findViewById(R.id.toggleGroup);
        helpButton = (AppCompatImageView) view.findViewById(R.id.buttonHelp);
        filterTabLayout = (TabLayout) view.findViewById(R.id.tabLayoutFilterGroups);
        premiumOverlay = (RelativeLayout) view.findViewById(R.id.textViewPreventPremiumSS);
        paintSelectionButton = (AppCompatImageView) view.findViewById(R.id.buttonPaintSelection);

        // The GL preview starts hidden. onPreviewStart shows it for GPU filters and onCommit hides
        // it again once the full render is queued.
        glSurfaceContainer.setVisibility(View.INVISIBLE);
        currentEffectText.setText(getString(R.string.tool_blur));
        helpFooter = view.findViewById(R.id.footerHelpShortTour);
        closeHelpButton = (AppCompatButton) view.findViewById(R.id.buttonCloseHelpShortTour);
        nextHelpButton = (AppCompatButton) view.findViewById(R.id.buttonNextHelpShortTour);
        // Brush is preselected in the toggle group. Brush and erase taps go to their own
        // listeners, not to onClick.
        toggleButtonGroup.selectButton(R.id.toggleButtonBrush);

        brushToggleButton.setOnClickListener(new BrushToggleClickListener(this));
        eraseToggleButton.setOnClickListener(new EraseToggleClickListener(this));
        // Gives the container the options panel and the overlay fragment container as its top
        // views.
        blurImageContainer.topView = subOverlayOptions;
        blurImageContainer.topLayout = overlayFragmentContainer;

        // effectRenderer has to exist before the two stacks that wrap it. glRenderer is bound to
        // the on-screen GLSurfaceView for live previews.
        effectRenderer = new GpuImage(requireContext());
        classicRenderer = new BitmapEffectStack(requireContext(), effectRenderer);
        previewEffectStack = new BitmapEffectStack(requireContext(), effectRenderer);
        glRenderer = new GpuImage(requireContext());
        glRenderer.setGLSurfaceView(glSurfaceView);

        effectsRecyclerView.setLayoutManager(effectsLayoutManager);
        effectsRecyclerView.setHasFixedSize(true);
        effectsAdapter = new EffectsAdapter(effectItems, context, new EffectItemClickListener(this));
        // Highlights index 3, Classic, which is also the item onImageLoaded loads first.
        effectsAdapter.selectedPosition = 3;
        effectsRecyclerView.setAdapter(effectsAdapter);
        filterTabLayout.addTab(filterTabLayout.newTab().setText(getString(R.string.effects)));
        (new TabRecyclerMediator(filterTabLayout, effectsRecyclerView, new ArrayList<>(0), EffectTabConfigurator.INSTANCE)).attach();
        // Nothing can be undone yet, so both buttons start disabled, and updateUndoRedoAlpha dims
        // them to half alpha.
        redoButton.setEnabled(false);
        undoButton.setEnabled(false);
        updateUndoRedoAlpha();
        brushSizeRange = new SeekBarValueConverter(1, 100, 32, 255);
        brushOpacityRange = new SeekBarValueConverter(1, 100, 32, 255);
        brushSmoothnessRange = new SeekBarValueConverter(0, 100, 0, 64);
        brushDistanceRange = new SeekBarValueConverter(-50, 50, -256, 256);
        // With remember_brush on, the saved size, opacity, smoothness and cursor distance are
        // applied to all layers. Each falls back to the canvas's current value, so a missing key
        // leaves that setting as it is. The seekbars below read canvasBlur afterwards.
        if (PrefsHolder.prefs.getBoolean("remember_brush", false)) {
            blurImageContainer.setLayersStrokeWidth(
                    PrefsHolder.prefs.getInt("brush_size", canvasBlur.getBrushSize()));
            blurImageContainer.setLayersAlpha(
                    PrefsHolder.prefs.getInt("brush_opacity", canvasBlur.getBrushIntensity()));
            blurImageContainer.setLayersBlur(
                    PrefsHolder.prefs.getFloat("brush_smoothness", canvasBlur.getBrushSmoothness()),
                    BlurMaskFilter.Blur.NORMAL);
            blurImageContainer.setCursorRadius(PrefsHolder.prefs.getFloat("brush_cursor",
                    canvasBlur.getBrushDistance()));
        }
        // Each seekbar takes its bounds from its converter and its starting position from the
        // converter's toProgress of the canvas's current brush value.
        brushSizeSeekBar.getConfigBuilder()
                .min(brushSizeRange.min)
                .max(brushSizeRange.max)
                .progress(brushSizeRange.toProgress(canvasBlur.getBrushSize()))
                .showThumbText()
                .build();
        opacitySeekBar.getConfigBuilder()
                .min(brushOpacityRange.min)
                .max(brushOpacityRange.max)
                .progress(brushOpacityRange.toProgress(canvasBlur.getBrushIntensity()))
                .showThumbText()
                .build();
        smoothnessSeekBar.getConfigBuilder()
                .min(brushSmoothnessRange.min)
                .max(brushSmoothnessRange.max)
                .progress(brushSmoothnessRange.toProgress(canvasBlur.getBrushSmoothness()))
                .showThumbText()
                .build();
        distanceSeekBar.getConfigBuilder()
                .min(brushDistanceRange.min)
                .max(brushDistanceRange.max)
                .progress(brushDistanceRange.toProgress(canvasBlur.getBrushDistance()))
                .showThumbText()
                .build();

        // The container's global-layout callback goes to ContainerLayoutListener.
        blurImageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ContainerLayoutListener(this));
        brushSizeSeekBar.setOnProgressChangedListener(new BrushSizeProgressListener(this));
        opacitySeekBar.setOnProgressChangedListener(new OpacityProgressListener(this));
        distanceSeekBar.setOnProgressChangedListener(new DistanceProgressListener(this));
        smoothnessSeekBar.setOnProgressChangedListener(new SmoothnessProgressListener(this));

        invertButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Long-press on undo and redo triggers export and save; see onLongClick.
        undoButton.setOnLongClickListener(this);
        redoButton.setOnLongClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        applyAllButton.setOnClickListener(this);
        showPathsButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        personDetectorButton.setOnClickListener(this);
        backgroundDetectorButton.setOnClickListener(this);
        paintSelectionButton.setOnClickListener(this);

        // The disable button uses a touch listener, so it reacts to the raw touch events rather
        // than a click.
        disableEffectButton.setOnTouchListener(new DisableEffectTouchListener(this));
        canvasBlur.setCanvasBlurListener(new CanvasBlurEventListener(this));
        // The same fragment is passed twice, presumably once as the owner and once as the callback
        // the handler reports to.
        blurImageContainer.setOnRedoUndoClickListener(new RedoUndoClickHandler(this, this));
    }

    /**
     * Rounds both sides up, then halves them for the preview layout. For example, 1080.2 by 720
     * becomes 1081 by 720, and the params become 540 by 360 because of integer division. The
     * container gets the unrounded size.
     */
    @Override
    public void onImageSizeChanged(float width, float height) {
        int widthPx = (int) Math.ceil(width);
        int heightPx = (int) Math.ceil(height);
        this.imageLayoutParams =
                new FrameLayout.LayoutParams(widthPx / 2, heightPx / 2, Gravity.CENTER);
        blurImageContainer.setImageSize(width, height);
    }

    /**
     * An enabled button is drawn at full alpha and a disabled one at half, so this must be called
     * after every setEnabled change to the undo and redo buttons.
     */
    public final void updateUndoRedoAlpha() {
        undoButton.setAlpha(undoButton.isEnabled() ? 1.0F : 0.5F);
        redoButton.setAlpha(redoButton.isEnabled() ? 1.0F : 0.5F);
    }

    /**
     * Wires the child EffectListFragment's parameter events to currentEffect. Start and update
     * drive the GPU live preview; commit triggers a full re-render through startEffectThread; a
     * plain value set changes the effect without rendering.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof EffectListFragment) {
            EffectListFragment effectListFragment = (EffectListFragment) fragment;
            EffectChangeListener listener = new EffectChangeListener() {
                @Override
                public void onCommit(Object object, EffectParameterChange effectConfig, boolean triggersRandomize) {
                    currentEffect
                            .findProperty(effectConfig.key)
                            .setValue(effectConfig.value);
                    glSurfaceContainer.setVisibility(View.GONE);
                    glRenderer.clear();
                    startEffectThread(currentEffect, currentEffectItem, null);
                }

                @Override
                public void onPreviewUpdate(Object object, EffectParameterChange effectConfig, boolean triggersRandomize) {
                    BlurEffect effect = currentEffect;
                    if (effect instanceof BaseGpuFilter) {
                        effect
                                .findProperty(effectConfig.key)
                                .setValue(effectConfig.value);
                        classicRenderer.filters.clear();
                        classicRenderer.addFilter((BaseGpuFilter) currentEffect);
                        classicRenderer.updateMergedFilters();
                        glRenderer.setFilter(classicRenderer.buildFilter(true));
                    }
                }

                @Override
                public void onValueSet(Object object, EffectParameterChange effectConfig, boolean triggersRandomize) {
                    currentEffect
                            .findProperty(effectConfig.key)
                            .setValue(effectConfig.value);
                }

                @Override
                public void onPreviewStart(Object object, EffectParameterChange effectConfig, boolean triggersRandomize) {
                    if (currentEffect instanceof BaseGpuFilter) {
                        glSurfaceContainer.setVisibility(View.VISIBLE);
                        glRenderer.clear();
                        glRenderer.setImage(sourceBitmap);
                    }
                }

                @Override
                public void onParameterSelected(EffectParameterChange effectConfig) {}
            };
            effectListFragment.listener = listener;
        }
    }

    /**
     * Mode 3 hides the panel and brush options at once, with no animation. If the panel is up and
     * no overlay fragment is showing, it slides out. Otherwise the overlay is hidden and the panel
     * slides in; modes 1 and 2 both show the brush group, and other modes leave it as it was.
     */
    public final void showOptionsPanel(int mode) {
        if (mode == 3) {
            subOverlayOptions.setAnimation(null);
            subOverlayOptions.setVisibility(View.GONE);
            brushOptionsGroup.setVisibility(View.GONE);
            return;
        }
        if ((subOverlayOptions.getVisibility() == View.VISIBLE)
                && overlayFragmentContainer.getVisibility() == View.GONE) {
            subOverlayOptions.startAnimation(slideOutAnimation);
            return;
        }
        overlayFragmentContainer.setVisibility(View.GONE);
        subOverlayOptions.startAnimation(slideInAnimation);
        subOverlayOptions.setVisibility(View.VISIBLE);
        if (mode == 1) {
            brushOptionsGroup.setVisibility(View.VISIBLE);
        } else {
            if (mode == 2) {
                brushOptionsGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The back button reports canvasBlur's undo state, while the cancel button reports
     * blurImageContainer's.
     */
    @Override
    public void handleBackPressed() {
        editorHost.closeFragment(
                "SubPhotoEditBlur",
                canvasBlur.canUndo());
    }

    // Unsplash результат
    public ActivityResultLauncher<Intent> unsplashLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        String imageUrl;
                        Intent data = result.getData();
                        // Moves the adapter selection to -1, a position no list item has, because
                        // the picked image is not one of the fixed entries.
                        effectsAdapter.selectItem(-1, false);
                        // The effect counts as unlocked if the result says a rewarded view was
                        // completed, or if the user is premium.
                        boolean unlocked = data.getBooleanExtra("watched_rewarded", false)
                                || BillingManager.INSTANCE.isPremium();
                        imageUrl = data.getStringExtra("imageUrl");
                        // Appending the current time in milliseconds gives each pick its own id,
                        // for example "unsplash_custom_" followed by the epoch millis.
                        String config = new StringBuilder("unsplash_custom_").append((new Date()).getTime()).toString();
                        currentEffect = new UnsplashBlurEffect(context, sourceBitmap);
                        ((UnsplashBlurEffect) currentEffect).effectId = config;
                        // currentEffectItem is changed in place rather than replaced. After
                        // onImageLoaded it is the Classic element of effectItems, so this changes
                        // that list entry too.
                        currentEffectItem.imageUrl = imageUrl;
                        currentEffectItem.unlocked = unlocked;
                        startEffectThread(currentEffect, currentEffectItem, null);
                        AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                        String eventName = "blur_select_effect_from_unsplash" + "_val";
                        AnalyticsLogger.logEvent(eventName, "eventValue", "blur_select_effect_from_unsplash", eventName, analytics, "blur_select_effect_from_unsplash");
                    }
                }
            }
    );
    public ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Clears the list selection before the picked image becomes the current
                        // effect.
                        effectsAdapter.selectItem(-1, false);
                        Intent data = result.getData();
                        Uri galleryImage = data.getData();
                        // The time-stamped id is set as both the effect's id and the item's name,
                        // so the two share one value such as "gallery_image_" followed by the
                        // epoch millis.
                        String exportId = new StringBuilder("gallery_image_").append((new Date()).getTime()).toString();
                        currentEffect = new GalleryBlurEffect(context, sourceBitmap);
                        ((GalleryBlurEffect) currentEffect).effectId = exportId;
                        currentEffectItem.imageUri = galleryImage;
                        currentEffectItem.name = exportId;
                        // EffectLoadThread sees a GalleryBlurEffect and decodes the stored uri
                        // through loadGalleryBitmap.
                        startEffectThread(currentEffect, currentEffectItem, null);

                        AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                        String eventName = "blur_select_effect_from_gallery" + "_val";
                        AnalyticsLogger.logEvent(eventName, "eventValue", "blur_select_effect_from_gallery", eventName, analytics, "blur_select_effect_from_gallery");
                        String galleryEventName = "blur_slct_eff_gallery_image" + "_val";
                        AnalyticsLogger.logEvent(galleryEventName, "eventValue", "blur_slct_eff_gallery_image", galleryEventName, analytics, "blur_slct_eff_gallery_image");
                    }
                }
            }
    );

    /**
     * Handles the purchase screen started with request code 131. For every result, with any code,
     * it also sets the app-open ad controller's skipNextAd flag; failures in either step are only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 131) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    updatePremiumBanner();
                } catch (Exception e) {
                    AppLogger.INSTANCE.logError(e);
                }
            }
        }
        try {
            AdController.appOpenAdManager.skipNextAd = true;
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Prepares the item's file through BlurFileHelper if it is not yet available, then loads it at
     * the size of loadedImage. Any failure is logged and null is returned, and EffectLoadThread
     * then passes that null on as the result bitmap.
     */
    public static Bitmap renderEffectBitmap(BlurSubFragment owner, Activity activity, EffectItem item, Bitmap input) {
        try {
            if (!BlurFileHelper.isAvailable(activity, item)) {
                try {
                    // A failed prepare is logged here, and the load below is still attempted.
                    if (!BlurFileHelper.isAvailable(activity, item)) {
                        BlurFileHelper.prepare(activity, item);
                    }
                } catch (Exception e) {
                    AppLogger.INSTANCE.logError(e);
                }
            }
            BitmapDecoder.DecodedBitmapWithSizes image = owner.loadedImage;
            // loadedImage must already be set by onImageLoaded; if it is null, the outer catch
            // returns null.
            return BlurFileHelper.loadBitmap(activity, item, image.width, image.height, input);
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Runs person or background segmentation off the UI thread and replays the resulting mask into
     * the container. It is an inner class, so besides owner it reads the outer fragment's fields
     * and string resources directly.
     */
    public class BlurDetectionThread extends Thread {
        public int detectionType;
        public final Bitmap inputBitmap;
        public final PhotoEditActivity editorActivity;
        public final BlurSubFragment owner;
        public Bitmap resultBitmap;
        public final AtomicBoolean isRunning = new AtomicBoolean(false);
        public boolean isSuccess = false;
        /**
         * Taken from FilterEngine.getInstance when the thread object is built, which happens on
         * the UI thread inside onClick.
         */
        public final FilterEngine segmenter = FilterEngine.getInstance();

        public BlurDetectionThread(Bitmap inputBitmap, PhotoEditActivity editorActivity, BlurSubFragment owner, int detectionType) {
            this.detectionType = detectionType;
            this.inputBitmap = inputBitmap;
            this.editorActivity = editorActivity;
            this.owner = owner;
        }

        @Override
        public void run() {
            isRunning.set(true);
            editorActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.INSTANCE.log("Show loading called");
                            editorActivity.showLoading();
                        }
                    }
            );

            try {
                // Any exception leaves isSuccess false, and the UI step below turns that into the
                // not-found toast.
                resultBitmap = segmenter.detect(detectionType, inputBitmap);
                isSuccess = true;
            } catch (Exception e) {}

            // Nothing in this class clears isRunning, so this return happens only if another
            // caller sets it false.
            if (!isRunning.get()) {
                return;
            }
            editorActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The views are gone once the user has left the tool.
                            if (!owner.isVisible())
                                return;
                            if (isSuccess) {
                                // If the user was erasing, the brush toggle is tapped in code and
                                // selected in the group before the mask is replayed.
                                if (owner.blurImageContainer.canvasBlur.eraseMode) {
                                    owner.brushToggleButton.callOnClick();
                                    toggleButtonGroup.selectButton(R.id.toggleButtonBrush);
                                }
                                owner.blurImageContainer.replayBitmap(resultBitmap, detectionType);
                                editorActivity.hideLoading();
                                // The canvas fades in to reveal the new mask only when the paths
                                // view is off.
                                if (!owner.blurImageContainer.canvasBlur.alphaToggled) {
                                    fadeAnimator.target = canvasBlur;
                                    canvasBlur.startAnimation(fadeAnimator.showAnimation);
                                }
                            } else {
                                editorActivity.hideLoading();
                                String notFound =
                                        (detectionType == 0 ? getString(R.string.no_found_person_detection) : getString(R.string.no_found_background_detection));
                                Toast.makeText(context, notFound, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );

        }
    }

    /**
     * Renders the current effect at full size off the UI thread, then installs it as the
     * container's shader image. startEffectThread owns the single live instance, and a replaced
     * loader posts only hideLoading.
     */
    public class EffectLoadThread extends Thread {
        public final AtomicBoolean isRunning = new AtomicBoolean(false);
        public final BlurEffect effect;
        public Bitmap resultBitmap;
        public final PhotoEditActivity editorActivity;
        public final BlurSubFragment owner;
        public final EffectItem effectItem;
        /**
         * Every shown caller passes null here. It is read only by the UnsplashBlurEffect and
         * GalleryBlurEffect branches and shadows the fragment's own sourceBitmap.
         */
        public Bitmap sourceBitmap;

        public EffectLoadThread(PhotoEditActivity editorActivity, BlurSubFragment owner, BlurEffect effect, EffectItem effectItem, Bitmap sourceBitmap) {
            this.effect = effect;
            this.editorActivity = editorActivity;
            this.owner = owner;
            this.effectItem = effectItem;
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        public void run() {
            isRunning.set(true);
            editorActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.INSTANCE.log("Show loading called");
                            editorActivity.showLoading();
                        }
                    }
            );

            try {
                CanvasBlur canvasBlur = owner.blurImageContainer.canvasBlur;

                // The previous effect bitmap is recycled and dropped before rendering the next
                // one, so two full-size effect bitmaps are not held at the same time.
                if (canvasBlur != null) {
                    Bitmap effectBitmap = canvasBlur.effectBitmap;
                    if (effectBitmap != null) {
                        effectBitmap.recycle();
                        owner.blurImageContainer.canvasBlur.effectBitmap = null;
                    }
                }
                // The branch is chosen by the type of owner.currentEffect, but the field effect is
                // what gets rendered. Every shown caller passes currentEffect, so the two match.
                if (owner.currentEffect instanceof BaseGpuFilter) {
                    owner.classicRenderer.filters.clear();
                    owner.classicRenderer.addFilter((BaseGpuFilter) effect);
                    owner.classicRenderer.updateMergedFilters();
                    // effectRenderer holds sourceBitmap, which onImageLoaded set, so this renders
                    // the filtered photo at full size.
                    resultBitmap = owner.effectRenderer.renderBitmap();
                } else if (owner.currentEffect instanceof UnsplashBlurEffect) {
                    resultBitmap = BlurSubFragment.renderEffectBitmap(BlurSubFragment.this, editorActivity, effectItem, sourceBitmap);
                    // The downloaded file's location and the item's url are recorded on the effect
                    // after loading.
                    File file = new File(
                            BlurFileHelper.getDirectory(
                                    editorActivity,
                                    effectItem),
                            BlurFileHelper.getFileName(effectItem));
                    UnsplashBlurEffect unsplashEffect = (UnsplashBlurEffect) BlurSubFragment.this.currentEffect;
                    unsplashEffect.imageUrl = effectItem.imageUrl;
                    unsplashEffect.filePath = file.getAbsolutePath();
                } else if (owner.currentEffect instanceof GalleryBlurEffect) {
                    resultBitmap = BlurSubFragment.loadGalleryBitmap(BlurSubFragment.this, editorActivity, effectItem, effectItem.imageUri, sourceBitmap);
                } else {
                    // Non-GPU effects render themselves; the result of apply is cast to Bitmap.
                    resultBitmap = (Bitmap) effect.apply();
                }
            } catch (NullPointerException e) {
                AppLogger.INSTANCE.logError(e);
                editorActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                editorActivity.hideLoading();
                                String message = editorActivity.getString(R.string.network_load_error_message);
                                Toast.makeText(
                                        editorActivity,
                                        message,
                                        Toast.LENGTH_LONG)
                                        .show();
                                // For an effect whose getName returns X, the event is
                                // "update_filter_error__X" and its value
                                // "update_filter_error__X_val".
                                String eventName = "update_filter_error__" + String.valueOf(effect.getName());
                                AnalyticsEvent analytics = AnalyticsHolder.firebaseAnalyticWrapper;
                                String eventValue = eventName + "_val";
                                AnalyticsLogger.logEvent(eventValue, "eventValue", eventName, eventValue, analytics, eventName);
                            }
                        }
                );
            }
            // A cancelled loader still posts hideLoading to undo its own showLoading, and it
            // discards the bitmap.
            if (!isRunning.get()) {
                editorActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editorActivity.hideLoading();
                    }
                });
            } else {
                editorActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This return comes before the try, so the finally's hideLoading does not
                        // run when the fragment is no longer visible.
                        if (!owner.isVisible())
                            return;
                        try {
                            owner.blurImageContainer.setImageBitmapWithShader(
                                    resultBitmap,
                                    effect,
                                    effectItem,
                                    Shader.TileMode.CLAMP);
                            // The GL preview is resized to imageLayoutParams after each successful
                            // load.
                            owner.glSurfaceView.setLayoutParams(owner.imageLayoutParams);
                        } catch (Exception e) {
                            AppLogger.INSTANCE.logError(e);
                        } finally {
                            editorActivity.hideLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Renders one list thumbnail from thumbnailBitmap with its own GpuImage and stack, so it never
     * touches effectRenderer. It writes the bitmap into effectItems at its position.
     */
    public class EffectPreviewThread extends Thread {
        public final AtomicBoolean isRunning = new AtomicBoolean(false);
        public BitmapEffectStack effectStack;
        public GpuImage renderer;
        public Bitmap resultBitmap;
        public final BlurSubFragment owner;
        public final int position;
        public final EffectItem effectItem;

        /**
         * Overridden only to clear the flag. The thread is not woken; run checks the flag once
         * rendering is done.
         */
        @Override
        public void interrupt() {
            isRunning.set(false);
        }

        public EffectPreviewThread(
                EffectItem effectItem,
                int position,
                BlurSubFragment owner
                ) {
            this.owner = owner;
            this.position = position;
            this.effectItem = effectItem;
            // The renderer is created and given thumbnailBitmap on the thread that builds this
            // object, before run starts.
            this.renderer = new GpuImage(owner.context);
            this.renderer.setImage(thumbnailBitmap);
            this.effectStack = new BitmapEffectStack(owner.context, renderer);
        }

        @Override
        public void run() {
            try {
                isRunning.set(true);
                effectStack.filters.clear();
                // A fresh effect instance is built for the item's filter type against the
                // thumbnail, not the full image.
                BlurEffect effect = EffectFactory.create(
                        effectItem.filterType,
                        owner.context,
                        thumbnailBitmap,
                        renderer);
                if (effect instanceof BaseGpuFilter) {
                    effectStack.addFilter((BaseGpuFilter) effect);
                    effectStack.updateMergedFilters();
                    resultBitmap = renderer.renderBitmap();
                } else {
                    resultBitmap = (Bitmap) effect.apply();
                }
                // A cancelled preview drops its bitmap and posts nothing.
                if (!isRunning.get()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The renderer is released on the UI thread before the visibility check,
                        // so it is cleared even when the result is discarded.
                        renderer.clear();
                        renderer = null;
                        effectStack = null;
                        // The list is gone once the user has left the tool.
                        if (!owner.isVisible())
                            return;
                        // Only the changed row is rebound. onDestroyView later recycles these
                        // thumbnails.
                        effectItems.get(position).thumbnail = resultBitmap;
                        effectsAdapter.notifyItemRangeChanged(position, 1, null);
                    }
                });
            } catch (Exception e) {
                AppLogger.INSTANCE.logError(e);
            }
        }
    }

    /**
     * Entry point after decoding. It stores the image, loads sourceBitmap into effectRenderer,
     * sizes the preview, fills the container, then starts the Classic effect load and a
     * PostLoadTask on a plain thread.
     */
    @Override
    public void onImageLoaded(BitmapDecoder.DecodedBitmapWithSizes image, final float width, float height) {
        loadedImage = image;
        sourceBitmap = image.bitmap;
        effectRenderer.setImage(sourceBitmap);
        int desiredWidth = (int) Math.ceil(width);
        int desiredHeight = (int) Math.ceil(height);
        // For example, a width of 1080.4 rounds up to 1081, and 1081 / 1.5 is 720.67, truncated to
        // 720; a height of 720 gives 480. This overrides the half size from onImageSizeChanged.
        imageLayoutParams =
                new FrameLayout.LayoutParams(
                        (int) (desiredWidth / 1.5f), (int) (desiredHeight / 1.5f), Gravity.CENTER);
        blurImageContainer.setImageHolderBitmap(loadedImage.bitmap);
        blurImageContainer.setImageSize(width, height);
        // Index 3 is Classic; see the list built in onViewCreated.
        currentEffectItem = effectItems.get(3);
        currentEffect = EffectFactory.create(
                currentEffectItem.filterType,
                context,
                sourceBitmap,
                effectRenderer);
        startEffectThread(currentEffect, currentEffectItem, null);
        (new Thread(new PostLoadTask(this, 0))).start();
    }

    /**
     * Decodes the picked uri scaled against the display metrics, passing heightPixels first and
     * widthPixels second. Any failure is logged and null is returned.
     */
    public static Bitmap loadGalleryBitmap(BlurSubFragment owner, Activity activity, EffectItem item, Uri uri, Bitmap inputBitmap) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return BitmapDecoder
                    .decodeScaled(
                            uri,
                            activity,
                            metrics.heightPixels,
                            metrics.widthPixels).bitmap;
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Redo long-press saves the image to the gallery and undo long-press exports it. Returning
     * true marks the long press as consumed, so the matching onClick undo or redo does not also
     * fire.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.buttonRedo:
                blurImageContainer.saveImageToGallery(getActivity());
                break;
            case R.id.buttonUndo:
                blurImageContainer.exportImage(getActivity());
                break;
        }
        return true;
    }

    /**
     * Static, taking the fragment as a parameter. It does nothing while a tooltip is already
     * shown. Otherwise it builds the tooltip over the image container, fades the help footer in
     * over 300 ms from alpha 0, and wires close, next and hidden callbacks.
     */
    public static void showShortTour(BlurSubFragment whichFragment) {
        if (!whichFragment.tooltipShown) {
            whichFragment.helpActive = false;
            whichFragment.tooltipShown = true;
            whichFragment.helpTooltip =
                    TooltipFactory.INSTANCE.createTooltip(
                            whichFragment.getActivity().getApplicationContext(),
                            whichFragment.blurImageContainer,
                            whichFragment.getString(R.string.blur_screen_image_tooltip_text),
                            Tooltip.Gravity.CENTER);
            whichFragment.helpFooter.setAlpha(0);
            whichFragment.helpFooter.setVisibility(View.VISIBLE);
            whichFragment.helpFooter.animate().alpha(1).setDuration(300).start();
            whichFragment.closeHelpButton.setOnClickListener(new CloseTourClickListener(whichFragment));
            whichFragment.nextHelpButton.setOnClickListener(new NextTourClickListener(whichFragment));
            whichFragment.helpTooltip.doOnHidden(new TourHiddenCallback(whichFragment, 0));
        }
    }

    /**
     * Changes state only when helpActive is true, which showShortTour never sets. The returned
     * flag tells the caller whether the tour was dismissed.
     */
    public final boolean dismissShortTour() {
        if (helpActive) {
            helpFooter.setVisibility(View.GONE);
            tooltipShown = false;
        }
        return helpActive;
    }

    /**
     * The banner is hidden first, then shown again only for a non-premium user whose canvas has
     * used a premium effect.
     */
    public final void updatePremiumBanner() {
        premiumOverlay.setVisibility(View.GONE);
        if (!BillingManager.INSTANCE.isPremium()) {
            if (canvasBlur.usesPremiumEffect) {
                premiumOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Flags and interrupts the previous loader, so its result is discarded. The new one captures
     * the activity cast to PhotoEditActivity, so the host must be that class or the cast throws.
     */
    public final void startEffectThread(BlurEffect effect, EffectItem effectItemModel, Bitmap sourceBitmap) {
        if (effectLoadThread != null) {
            effectLoadThread.isRunning.set(false);
            effectLoadThread.interrupt();
        }
        effectLoadThread = new EffectLoadThread(
                (PhotoEditActivity) getActivity(),
                this,
                effect,
                effectItemModel,
                sourceBitmap);
        effectLoadThread.start();
    }
}
