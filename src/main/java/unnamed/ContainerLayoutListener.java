package unnamed;

import android.view.ViewTreeObserver;

/** Once the image container is laid out, its size goes to the editor, which then sends the image. */
public class ContainerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final BlurSubFragment fragment;

    public ContainerLayoutListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.blurImageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.editorHost.updatePreviewSize(fragment.blurImageContainer.getWidth(), fragment.blurImageContainer.getHeight());
    }
}
