/*
 * Looks up the views of the adjust screen under a given root once and keeps them in public final
 * fields, so the slider and tour code reach them without searching again. bind is the only way in.
 * Its constructor searches the root, and for each of the three included layouts it finds the
 * include's root and hands it to a nested holder that searches only inside that subtree. Every
 * bind searches again and returns a new holder.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.xw.repo.BubbleSeekBar;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.customviews.BlurFrameLayout;
import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

/** The views of fragment_sub_photo_edit_adjust the adjust tool uses, looked up once. */
public class SubPhotoEditAdjustBinding {
    /**
     * The view given to bind; every lookup below starts from it.
     */
    public final View root;
    /**
     * The frame whose setLayersBlur the smoothness change listener calls with the converted slider
     * value.
     */
    public final BlurFrameLayout partImageContainerAdjust;
    public final FrameLayout partImageLayoutContainer;
    public final GLSurfaceView glSurfaceImage;
    public final FrameLayout glSurfaceViewContainer;
    public final RecyclerView navRecyclerView;
    public final RelativeLayout textViewPreventPremiumSS;
    public final FrameLayout overlayFragmentContainer;
    public final LinearLayout overlayBrushViewsContainer;
    public final TextView buttonEraserToggleBrushViewsContainer;
    public final AppCompatImageView buttonUndo;
    public final AppCompatImageView buttonRedo;
    public final AppCompatImageView buttonShowPaths;
    public final AppCompatImageView buttonInvert;
    public final AppCompatImageView buttonApplyAll;
    public final AppCompatImageView buttonBackgroundDetector;
    public final AppCompatImageView buttonPersonDetector;
    /**
     * Anchor of the last tooltip of the short tour, which the tooltip hidden listener shows to its
     * left.
     */
    public final AppCompatImageView buttonDisableEffect;
    public final ThemedToggleButtonGroup toggleGroup;
    public final ThemedButton toggleButtonBrush;
    public final ThemedButton toggleButtonErase;
    public final SubFooter subFooter;
    public final OptionsPanel subOverlayOptionsContainer;
    /**
     * Its root is set to GONE when the short tour ends.
     */
    public final ShortTour footerHelpShortTour;

    /**
     * findViewById returns null for an id that is not under root, so a field can be null if the
     * layout lacks that view. The generic result is cast to the field's type, so a view of another
     * class throws ClassCastException here rather than later at use.
     */
    private SubPhotoEditAdjustBinding(View root) {
        this.root = root;
        partImageContainerAdjust = root.findViewById(R.id.partImageContainerAdjust);
        partImageLayoutContainer = root.findViewById(R.id.partImageLayoutContainer);
        glSurfaceImage = root.findViewById(R.id.glSurfaceImage);
        glSurfaceViewContainer = root.findViewById(R.id.glSurfaceViewContainer);
        navRecyclerView = root.findViewById(R.id.navRecyclerView);
        textViewPreventPremiumSS = root.findViewById(R.id.textViewPreventPremiumSS);
        overlayFragmentContainer = root.findViewById(R.id.overlayFragmentContainer);
        overlayBrushViewsContainer = root.findViewById(R.id.overlayBrushViewsContainer);
        buttonEraserToggleBrushViewsContainer = root.findViewById(R.id.buttonEraserToggleBrushViewsContainer);
        buttonUndo = root.findViewById(R.id.buttonUndo);
        buttonRedo = root.findViewById(R.id.buttonRedo);
        buttonShowPaths = root.findViewById(R.id.buttonShowPaths);
        buttonInvert = root.findViewById(R.id.buttonInvert);
        buttonApplyAll = root.findViewById(R.id.buttonApplyAll);
        buttonBackgroundDetector = root.findViewById(R.id.buttonBackgroundDetector);
        buttonPersonDetector = root.findViewById(R.id.buttonPersonDetector);
        buttonDisableEffect = root.findViewById(R.id.buttonDisableEffect);
        toggleGroup = root.findViewById(R.id.toggleGroup);
        toggleButtonBrush = root.findViewById(R.id.toggleButtonBrush);
        toggleButtonErase = root.findViewById(R.id.toggleButtonErase);
        // If an include's id is missing, the nested holder receives null and its first
        // findViewById throws NullPointerException, so the whole bind fails.
        subFooter = new SubFooter(root.findViewById(R.id.subFooter));
        subOverlayOptionsContainer = new OptionsPanel(root.findViewById(R.id.subOverlayOptionsContainer));
        footerHelpShortTour = new ShortTour(root.findViewById(R.id.footerHelpShortTour));
    }

    /**
     * The constructor is private, so this static factory is the only way to build the holder.
     */
    public static SubPhotoEditAdjustBinding bind(View view) {
        return new SubPhotoEditAdjustBinding(view);
    }

    /** The included layout_sub_footer. */
    public static class SubFooter {
        public final View root;
        public final TextView textViewToolTitle;
        public final AppCompatImageView buttonCancel;
        public final AppCompatImageView buttonConfirm;
        public final AppCompatImageView buttonHelp;

        /**
         * Package-private, so only the outer constructor builds it from the include's root.
         * Because the search starts there, ids such as buttonCancel resolve to the view inside
         * this footer even if the same id appears elsewhere on the screen.
         */
        SubFooter(View root) {
            this.root = root;
            textViewToolTitle = root.findViewById(R.id.textViewToolTitle);
            buttonCancel = root.findViewById(R.id.buttonCancel);
            buttonConfirm = root.findViewById(R.id.buttonConfirm);
            buttonHelp = root.findViewById(R.id.buttonHelp);
        }
    }

    /** The included layout_sub_overlay_options. */
    public static class OptionsPanel {
        public final View root;
        public final BubbleSeekBar brushSizeSeekbar;
        public final BubbleSeekBar opacitySeekbar;
        /**
         * The brush smoothness slider; the smoothness change listener converts its progress
         * through smoothnessSeekbarConvert.
         */
        public final BubbleSeekBar smoothnessSeekbar;
        public final BubbleSeekBar distanceSeekbar;

        OptionsPanel(View root) {
            this.root = root;
            brushSizeSeekbar = root.findViewById(R.id.brushSizeSeekbar);
            opacitySeekbar = root.findViewById(R.id.opacitySeekbar);
            smoothnessSeekbar = root.findViewById(R.id.smoothnessSeekbar);
            distanceSeekbar = root.findViewById(R.id.distanceSeekbar);
        }
    }

    /** The included layout_footer_help_short_tour. */
    public static class ShortTour {
        public final View root;
        public final AppCompatButton buttonCloseHelpShortTour;
        public final AppCompatButton buttonNextHelpShortTour;

        ShortTour(View root) {
            this.root = root;
            buttonCloseHelpShortTour = root.findViewById(R.id.buttonCloseHelpShortTour);
            buttonNextHelpShortTour = root.findViewById(R.id.buttonNextHelpShortTour);
        }
    }
}
