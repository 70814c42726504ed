package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;

/** Scale of a view matrix, and its animation towards a corrected zoom and pan. */
public final class MatrixUtils {
    private MatrixUtils() {
    }

    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Animates matrix (translation startX, startY and scale startScale, no rotation) to itself
     * followed by delta (a scale about the origin, then a translation). onStart runs first,
     * onUpdate after each step, onEnd at the end.
     */
    public static void animateTo(float startX, float startY, float startScale, Matrix matrix, Matrix delta,
                                 Runnable onUpdate, Runnable onStart, Runnable onEnd) {
        float[] values = new float[9];
        delta.getValues(values);
        float deltaScale = getScale(delta);
        float endScale = startScale * deltaScale;
        float endX = startX * deltaScale + values[Matrix.MTRANS_X];
        float endY = startY * deltaScale + values[Matrix.MTRANS_Y];
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            float scale = startScale + (endScale - startScale) * f;
            matrix.setScale(scale, scale);
            matrix.postTranslate(startX + (endX - startX) * f, startY + (endY - startY) * f);
            onUpdate.run();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        });
        onStart.run();
        animator.start();
    }
}
