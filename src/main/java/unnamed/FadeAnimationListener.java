package unnamed;

/** While the layer flashes after a detection, the painted area is shown, then hidden again. */
public class FadeAnimationListener implements FadeAnimator.FadeTransitionListener {
    private final BlurSubFragment fragment;

    public FadeAnimationListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.blurImageContainer.toggleAlpha();
        fragment.blurImageContainer.setDrawLastPath(true);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onCancel() {
        fragment.blurImageContainer.toggleAlpha();
        fragment.blurImageContainer.setDrawLastPath(false);
    }
}
