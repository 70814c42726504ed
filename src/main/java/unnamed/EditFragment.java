package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.customviews.ImageHolder;

/**
 * The editor's main screen: the photo fitted in its ImageHolder, and the buttons of the editor's
 * actions, which the activity (an EditActionListener) carries out. The activity learns the size of
 * the photo's area (PreviewListener) and sizes the photo with setViewSize.
 */
public class EditFragment extends Fragment implements EditorContent {
    public ImageHolder imageHolder;
    private View imageContainer;
    private View undoButton;
    private View redoButton;

    public EditFragment() {
        super(R.layout.fragment_edit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final EditActionListener actions = (EditActionListener) requireActivity();
        this.imageHolder = view.findViewById(R.id.imageHolder);
        this.imageContainer = view.findViewById(R.id.editImageContainer);
        this.undoButton = view.findViewById(R.id.editButtonUndo);
        this.redoButton = view.findViewById(R.id.editButtonRedo);
        view.findViewById(R.id.editButtonClose).setOnClickListener(v -> actions.confirmDiscard());
        view.findViewById(R.id.editButtonShare).setOnClickListener(v -> actions.shareImage());
        view.findViewById(R.id.editButtonSave).setOnClickListener(v -> actions.confirmExit());
        view.findViewById(R.id.editButtonBlur).setOnClickListener(v -> actions.showBlur());
        view.findViewById(R.id.editButtonAdjust).setOnClickListener(v -> actions.showAdjust());
        view.findViewById(R.id.editButtonRotate).setOnClickListener(v -> actions.showRotateFlip());
        view.findViewById(R.id.editButtonCrop).setOnClickListener(v -> actions.startCrop());
        this.undoButton.setOnClickListener(v -> actions.reloadImage(this.imageContainer.getWidth(), this.imageContainer.getHeight()));
        this.redoButton.setOnClickListener(v -> actions.loadScaledImage(this.imageContainer.getWidth(), this.imageContainer.getHeight()));
        this.imageContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                ((PreviewListener) requireActivity()).onViewSizeChanged(right - left, bottom - top);
            }
        });
    }

    /** Sizes the photo to its fitted size; it is centred in its area. */
    public void setViewSize(int width, int height) {
        this.imageHolder.getLayoutParams().width = width;
        this.imageHolder.getLayoutParams().height = height;
        this.imageHolder.requestLayout();
    }

    /** states: [canUndo, canRedo]. */
    public void setEditStates(ArrayList states) {
        this.undoButton.setEnabled((Boolean) states.get(0));
        this.redoButton.setEnabled((Boolean) states.get(1));
    }
}
