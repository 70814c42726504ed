package unnamed;

import altezo.photo.editor.photoblur.R;

/** Styleables read by the custom views. */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    // Index 0: layoutType.
    public static final int[] BLUR_FRAME_LAYOUT = R.styleable.BlurFrameLayout;
}
