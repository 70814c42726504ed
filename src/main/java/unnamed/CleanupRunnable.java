package unnamed;

import altezo.photo.editor.photoblur.ui.activities.PhotoEditActivity;

/** Run when the editor closes: deletes the edit history's temp files. */
public class CleanupRunnable implements Runnable {
    private final PhotoEditActivity activity;

    public CleanupRunnable(PhotoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.imageRepository.clear();
    }
}
