/*
 * Builds a thumbnail-sized copy of the photo, then renders the effect previews one at a time by
 * starting a thread per effect and joining it before the next. Only the final scroll of the list
 * is posted to the UI thread.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * After the photo has arrived: renders the list thumbnails of the effects one after another on a
 * small copy of the photo, then scrolls the list to position.
 */
public class PostLoadTask implements Runnable {
    private static final int THUMBNAIL_SIZE = 160;
    private final BlurSubFragment fragment;
    private final int position;

    public PostLoadTask(BlurSubFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        Bitmap source = fragment.sourceBitmap;
        // Scales the longer side to 160. For example, a 4000x3000 photo gives 0.04, so the copy is
        // 160x120; Math.max(1, ...) keeps a very thin side from rounding to 0.
        float scale = (float) THUMBNAIL_SIZE / Math.max(source.getWidth(), source.getHeight());
        fragment.thumbnailBitmap = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // The loop stops as soon as the fragment is no longer added.
        for (int i = 0; i < fragment.effectItems.size() && fragment.isAdded(); i++) {
            EffectItem item = fragment.effectItems.get(i);
            // Only kind 1 items that have a group get a rendered preview.
            if (item.kind != 1 || item.group == null) {
                continue;
            }
            BlurSubFragment.EffectPreviewThread preview = fragment.new EffectPreviewThread(item, i, fragment);
            preview.start();
            try {
                preview.join();
            } catch (InterruptedException e) {
                // An interrupt ends the whole task, and the scroll is skipped.
                return;
            }
        }
        if (fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(() -> fragment.effectsLayoutManager.scrollToPosition(position));
        }
    }
}
