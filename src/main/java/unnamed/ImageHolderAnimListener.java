package unnamed;

import altezo.photo.editor.photoblur.customviews.ImageHolderBlur;

/** Zoom-to-fit animation of the image holder (0 each step, 1 start, 2 end): it is drawn again. */
public class ImageHolderAnimListener implements Runnable {
    private final ImageHolderBlur holder;

    public ImageHolderAnimListener(ImageHolderBlur holder, int which) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.invalidate();
    }
}
