/*
 * Hosts the photo editor. It decodes the picked image off the UI thread, keeps the working bitmap
 * and its saved history in an ImageRepository, and swaps one main EditFragment with tool
 * sub-fragments (blur, adjust, rotate/flip, save) inside a single container. Worker threads do the
 * decoding and file work. They post UI updates through runOnUiThread only while their running flag
 * is still set, and onDestroy clears those flags. The scale, reload and crop paths hand a new
 * bitmap to the EditFragment in the same order: fit rectangle, canvas bitmap, view size, then
 * undo/redo states. A loading overlay is shown when a long step starts and hidden once its result
 * is on screen.
 */
package altezo.photo.editor.photoblur.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.lyrebirdstudio.croppylib.main.CropRequest;
import com.lyrebirdstudio.croppylib.main.CroppyActivity;
import com.lyrebirdstudio.croppylib.main.CroppyTheme;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.customviews.ImageHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdController;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsHolder;
import unnamed.AnalyticsLogger;
import unnamed.AppLogger;
import unnamed.BitmapDecoder;
import unnamed.BlurEditCallback;
import unnamed.BlurSubFragment;
import unnamed.CleanupRunnable;
import unnamed.EditActionListener;
import unnamed.EditFragment;
import unnamed.EditorContent;
import unnamed.EditorHost;
import unnamed.ImageRepository;
import unnamed.ImageSaver;
import unnamed.PrefsHolder;
import unnamed.PreviewListener;
import unnamed.RotateFlipFragment;
import unnamed.SaveFragment;
import unnamed.SubPhotoEditAdjustFragment;

/**
 * Acts as the host for every editor fragment. Fragments reach it through EditActionListener,
 * EditorHost and PreviewListener, and it answers through editorContent (the main screen) or
 * subFragmentCallback (the active tool). At any time at most one of these two is set.
 */
public class PhotoEditActivity extends AppCompatActivity implements EditActionListener, EditorHost, PreviewListener {
    public LottieAnimationView loadingAnimation;
    public RelativeLayout loadingContainer;

    public FragmentManager fragmentManager;

    /**
     * Points to the tool fragment currently shown. It is set by replaceSubFragment and cleared by
     * showEditFragment, so it is null while the main screen is up.
     */
    public BlurEditCallback subFragmentCallback;
    public EditFragment editFragment;
    /**
     * Holds the same object as editFragment, seen through its interface. It is cast back to
     * EditFragment whenever its image holder or view size is needed.
     */
    public EditorContent editorContent;
    public Uri imageUri;

    /**
     * Holds the bitmap currently being edited, with its pixel size. Background threads replace it
     * and the UI thread reads it, with no lock between them.
     */
    public BitmapDecoder.DecodedBitmapWithSizes decodedBitmap;

    public ImageRepository imageRepository;
    public ImageSaver imageSaver;
    /**
     * Stores the last size reported by onViewSizeChanged. Crop results are decoded and fitted
     * against this size.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Stays false until ScaleImageThread has shown the first decoded image. Until then, every
     * onViewSizeChanged call starts a new initial decode.
     */
    public boolean imageLoaded = false;

    /**
     * These thread references are kept so that onDestroy can stop their UI callbacks and avoid
     * recycling a bitmap that a save is still writing.
     */
    public SaveImageThread saveImageThread = null;
    public ScaleImageThread scaleImageThread = null;

    /**
     * Maps a tool tag such as "SubPhotoEditBlur" to the fragment instance shown under that tag.
     * The same tag is later used to remove that instance.
     */
    public final HashMap<String, Fragment> fragments = new HashMap<>();
    /**
     * Holds the fragment tag shown in the container. onBackPressed compares it with
     * "PhotoEditFragment" to decide between the discard prompt and the tool's own back handling.
     */
    public String currentFragmentTag;

    @Override
    public void updatePreviewSize(int width, int height) {
        // Fits the decoded bitmap into the preview box passed in. The active tool gets the bitmap
        // together with the fitted size, truncated to whole pixels. subFragmentCallback must be
        // set, so this is only valid while a tool fragment is shown.
        RectF computeFitRect = BitmapDecoder.computeFitRect(width, height, this.decodedBitmap.width, this.decodedBitmap.height);
        this.subFragmentCallback.onImageLoaded(this.decodedBitmap, (int) computeFitRect.width(), (int) computeFitRect.height());
    }


    @Override
    public void updateCropSize(int width, int height) {
        // Works like updatePreviewSize, but only the new float size is passed to the tool. The
        // bitmap is not sent again.
        RectF computeFitRect = BitmapDecoder.computeFitRect(width, height, this.decodedBitmap.width, this.decodedBitmap.height);
        this.subFragmentCallback.onImageSizeChanged(computeFitRect.width(), computeFitRect.height());
    }


    @Override
    public void onViewSizeChanged(int width, int height) {
        this.viewHeight = height;
        this.viewWidth = width;
        // Before the first image is loaded, the display size, not the view size, bounds the
        // decode. The constructor takes height before width, so heightPixels goes first. The
        // method returns at this point, and ScaleImageThread later fits the result into
        // viewWidth/viewHeight.
        if (!this.imageLoaded) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.scaleImageThread = new ScaleImageThread(this, displayMetrics.heightPixels, displayMetrics.widthPixels);
            this.scaleImageThread.start();
            return;
        }
        // Once an image is loaded, a resize only re-fits the existing bitmap. Nothing is decoded
        // again.
        RectF computeFitRect = BitmapDecoder.computeFitRect(width, height, this.decodedBitmap.width, this.decodedBitmap.height);
        ((EditFragment) this.editorContent).imageHolder.setCanvasDecodedBitmapWithSizes(this.decodedBitmap);
        int fitWidth = (int) computeFitRect.width();
        int fitHeight = (int) computeFitRect.height();
        ((EditFragment) this.editorContent).setViewSize(fitWidth, fitHeight);
        ArrayList editStates = getEditStates();
        ((EditFragment) this.editorContent).setEditStates(editStates);
    }

    /**
     * Builds a two-element list, [canUndo, canRedo], that EditFragment uses to enable its buttons.
     * For example, a history with an undoable step and nothing undone gives [true, false].
     */
    public ArrayList getEditStates() {
        ArrayList arrayList = new ArrayList();
        if (this.imageRepository.canUndo()) {
            arrayList.add(true);
        } else {
            arrayList.add(false);
        }
        if (this.imageRepository.canRedo()) {
            arrayList.add(true);
        } else {
            arrayList.add(false);
        }
        return arrayList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The value 141 is the request code that startCrop passes to CropRequest, so only the crop
        // activity's results are handled here.
        if (requestCode == 141) {
            // RESULT_CANCELED keeps the repository's current image. On RESULT_OK the cropped
            // result is decoded at the current view size. Loading is hidden only on the RESULT_OK
            // path.
            if (resultCode == RESULT_CANCELED) {
                this.imageUri = this.imageRepository.getCurrentUri();
            } else if (resultCode == RESULT_OK) {
                this.decodedBitmap = this.imageRepository.decodeEditBitmap(this, this.viewWidth, this.viewHeight);
                this.imageUri = this.imageRepository.getCurrentUri();
                RectF computeFitRect = BitmapDecoder.computeFitRect(this.viewWidth, this.viewHeight, this.decodedBitmap.width, this.decodedBitmap.height);
                ((EditFragment) this.editorContent).imageHolder.setCanvasDecodedBitmapWithSizes(this.decodedBitmap);
                int fitWidth = (int) computeFitRect.width();
                int fitHeight = (int) computeFitRect.height();
                ((EditFragment) this.editorContent).setViewSize(fitWidth, fitHeight);
                ArrayList editStates = getEditStates();
                ((EditFragment) this.editorContent).setEditStates(editStates);
                hideLoading();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.currentFragmentTag.equals("PhotoEditFragment")) {
            confirmDiscard();
        } else {
            this.subFragmentCallback.handleBackPressed();
        }
    }

    @Override
    public void shareImage() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Writes to one fixed cache file name, so each share overwrites the previous export.
        File file = new File(getExternalCacheDir() + "/" + getResources().getString(R.string.app_name_save_prefix) + ".jpg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Encodes the current bitmap as JPEG at full quality. Any failure while writing or
            // starting the chooser is printed and the share is dropped without telling the user.
            this.decodedBitmap.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_intent_title)));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Applies the language saved in preferences before the activity's resources are created.
        // When no language is saved, the system locale is left untouched.
        String language = PrefsHolder.prefs.getString("language", null);
        if (language != null) {
            Locale locale = new Locale(language);
            Configuration configuration = context.getResources().getConfiguration();
            // Below API 24, the existing resources are updated in place. From API 24 onward, a new
            // context is built with the changed configuration and attached in place of the
            // original.
            if (Build.VERSION.SDK_INT < 24) {
                Locale.setDefault(locale);
                configuration.setLocale(locale);
                context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            } else {
                Locale.setDefault(locale);
                configuration.setLocale(locale);
                context = context.createConfigurationContext(configuration);
            }
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(context);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_edit);

        try {
            // Flags the app-open ad manager to skip its next ad. Any exception here is logged so
            // that onCreate can continue.
            AdController.appOpenAdManager.skipNextAd = true;
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
        }
        AdController.INSTANCE.initAds(this);

        AnalyticsEvent analyticsLogger = AnalyticsHolder.firebaseAnalyticWrapper;
        AnalyticsLogger.logEventWithValue("open_photo_edit_screen",
                AnalyticsLogger.formatEventValue(analyticsLogger, "open_photo_edit_screen", "_val", "eventValue"), analyticsLogger,
                "open_photo_edit_screen");

        this.loadingContainer = findViewById(R.id.loadingContainer);
        this.loadingAnimation = findViewById(R.id.lottieAnimationView);
        // The overlay stays visible until ScaleImageThread finishes the first decode and hides it.
        showLoading();
        this.imageRepository = new ImageRepository(getApplicationContext(), "imagesPicsBlur");
        this.imageSaver = new ImageSaver(this);
        // The launching intent must carry extras. If it has none, requireNonNull throws and the
        // activity fails during creation.
        this.imageUri = Uri.parse(Objects.requireNonNull(getIntent().getExtras()).getString("SelectedImageUri"));
        this.fragmentManager = getSupportFragmentManager();
        // The image itself is not decoded here. The decode starts from onViewSizeChanged once
        // EditFragment reports its size.
        showEditFragment();
    }

    public void showLoading() {
        this.loadingAnimation.playAnimation();
        this.loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void confirmDiscard() {
        // A confirmation dialog appears only when the repository has an undo or redo step. With no
        // history, the editor closes immediately.
        if (this.imageRepository.canRedo() || this.imageRepository.canUndo()) {
            final View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_alert_cancel, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setView(inflate);
            inflate.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            inflate.findViewById(R.id.button_discard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    PhotoEditActivity.this.finishEditor();
                }
            });
            dialog.show();
            // The native ad is placed inside the dialog's own layout, so the dialog must be shown
            // before its container is filled.
            AdController.adSettings.showDialogNativeAd(this, inflate.findViewById(R.id.dialogMrecContainer));
            return;
        }
        finishEditor();
    }

    public void finishEditor() {
        // When editing-screen ads are enabled, the exit ad is requested just before the activity
        // finishes.
        if (AdController.showAdsInEditingScreens) {
            AdController.adSettings.showExitAd(this);
        }

        finish();
    }

    @Override
    public void confirmExit() {
        // Saving runs on a new thread. When it succeeds, it swaps in the save screen.
        this.saveImageThread = new SaveImageThread();
        this.saveImageThread.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing running first makes each thread skip its pending UI update if it is still
        // working. interrupt only wakes blocking calls that respond to interruption.
        SaveImageThread saveImageThread = this.saveImageThread;
        if (saveImageThread != null) {
            saveImageThread.running.set(false);
            this.saveImageThread.interrupt();
        }
        ScaleImageThread scaleImageThread = this.scaleImageThread;
        if (scaleImageThread != null) {
            scaleImageThread.running.set(false);
            this.scaleImageThread.interrupt();
        }
        BitmapDecoder.DecodedBitmapWithSizes decodedBitmapWithSizes = this.decodedBitmap;
        // The bitmap is recycled and the reference cleared, so any later use of
        // decodedBitmap.bitmap sees null. While a save is still writing it, it is left to the
        // garbage collector instead.
        if (decodedBitmapWithSizes != null && decodedBitmapWithSizes.bitmap != null
                && (saveImageThread == null || !saveImageThread.isAlive())) {
            decodedBitmapWithSizes.bitmap.recycle();
            decodedBitmapWithSizes.bitmap = null;
        }
        EditorContent editorContent = this.editorContent;
        if (editorContent != null) {
            // Detaches the holder's canvas from its bitmap so the canvas no longer references
            // pixels that may just have been recycled.
            ImageHolder imageHolder = ((EditFragment) editorContent).imageHolder;
            if (imageHolder != null) {
                Canvas canvas = imageHolder.canvas;
                if (canvas != null) {
                    canvas.setBitmap(null);
                    imageHolder.canvas = null;
                }
            }
        }
        // Any remaining cleanup runs on its own thread after the activity has been torn down.
        new Thread(new CleanupRunnable(this)).start();
    }

    @Override
    public void loadScaledImage(int width, int height) {
        // Mode 1 reloads the initial image at the given size.
        ReloadImageThread reloadImageThread = new ReloadImageThread(1, width, height);
        reloadImageThread.start();
    }

    @Override
    public void reloadImage(int width, int height) {
        // Mode -1 steps back in the saved history before decoding. See ReloadImageThread.
        ReloadImageThread reloadImageThread = new ReloadImageThread(-1, width, height);
        reloadImageThread.start();
    }

    /**
     * Turns a tool's result bitmap into the new current image. The bitmap is saved as a temp file,
     * then decoded back at view size, and the tool fragment is replaced with a fresh main screen.
     */
    public class ApplyBlurThread extends Thread {
        public final AtomicBoolean running = new AtomicBoolean(false);
        public final Bitmap bitmap;

        public final String tag;


        public ApplyBlurThread(Bitmap bitmap, String tag) {
            this.bitmap = bitmap;

            this.tag = tag;
        }

        @Override
        public void run() {
            this.running.set(true);
            PhotoEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PhotoEditActivity.this.showLoading();
                }
            });
            // Saving the result makes it the repository's current entry. The decode below reads
            // that entry back.
            PhotoEditActivity.this.imageUri = PhotoEditActivity.this.imageRepository.saveTempBitmap(this.bitmap, "blur", false);
            BitmapDecoder.DecodedBitmapWithSizes previous = PhotoEditActivity.this.decodedBitmap;
            Bitmap previousBitmap = previous.bitmap;
            // The old bitmap is recycled before the new decode so that two full images are not
            // held at once. Between these steps, decodedBitmap holds a recycled entry with a null
            // bitmap.
            if (previousBitmap != null) {
                previousBitmap.recycle();
                previous.bitmap = null;
            }
            PhotoEditActivity.this.decodedBitmap = PhotoEditActivity.this.imageRepository.decodeEditBitmap(PhotoEditActivity.this, PhotoEditActivity.this.viewWidth, PhotoEditActivity.this.viewHeight);
            // If onDestroy has cleared the flag, the new bitmap is kept but no fragment change is
            // made.
            if (this.running.get()) {
                PhotoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentTransaction transaction = PhotoEditActivity.this.fragmentManager.beginTransaction();
                            // Removes the tool fragment registered under this tag. After that, the
                            // tag is dropped from the map and showEditFragment creates a new main
                            // screen, which picks up the new bitmap when it reports its size.
                            transaction.remove(PhotoEditActivity.this.fragments.get(ApplyBlurThread.this.tag));
                            transaction.commit();
                            PhotoEditActivity.this.fragments.put(ApplyBlurThread.this.tag, null);
                            PhotoEditActivity.this.fragments.remove(ApplyBlurThread.this.tag);
                            PhotoEditActivity.this.currentFragmentTag = null;
                            PhotoEditActivity.this.hideLoading();
                            PhotoEditActivity.this.showEditFragment();
                        } catch (Exception e) {
                            AppLogger.INSTANCE.logError(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes the current bitmap to the gallery off the UI thread, then shows SaveFragment. If
     * saving throws, the error is logged and no screen change follows.
     */
    public class SaveImageThread extends Thread {
        public final AtomicBoolean running = new AtomicBoolean(false);

        @Override
        public void run() {
            this.running.set(true);
            try {
                PhotoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoEditActivity.this.showLoading();
                    }
                });
                // This reads decodedBitmap.bitmap from the worker thread, which is why onDestroy
                // leaves the bitmap alone while this thread is alive.
                PhotoEditActivity.this.imageSaver.saveToGallery(PhotoEditActivity.this.decodedBitmap.bitmap);
                if (this.running.get()) {
                    PhotoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PhotoEditActivity.this.fragments.put("SubPhotoSave", new SaveFragment());
                            PhotoEditActivity.this.replaceSubFragment(PhotoEditActivity.this.fragments.get("SubPhotoSave"), "SubPhotoSave");
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.INSTANCE.logError(e);
            }
        }
    }

    /**
     * Re-decodes the working image at a given size and shows it on the main screen. The mode
     * selects which image: 1 loads the initial one, and any other value first steps back in
     * history.
     */
    public class ReloadImageThread extends Thread {
        public final AtomicBoolean running = new AtomicBoolean(false);
        public final int width;
        public final int height;
        /**
         * The callers in this class pass only 1 or -1.
         */
        public final int mode;

        public ReloadImageThread(int mode, int width, int height) {
            this.width = width;
            this.height = height;
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                this.running.set(true);
                PhotoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoEditActivity.this.showLoading();
                    }
                });
                if (this.mode == 1) {
                    // Loads the repository's initial bitmap at this size, and the URI is re-read
                    // so it matches.
                    PhotoEditActivity.this.decodedBitmap = PhotoEditActivity.this.imageRepository.loadInitialBitmap(PhotoEditActivity.this, this.width, this.height);
                    PhotoEditActivity.this.imageUri = PhotoEditActivity.this.imageRepository.getCurrentUri();
                } else {
                    ImageRepository repository = PhotoEditActivity.this.imageRepository;
                    // Trim the saved history and move its latest entry onto the undone list
                    ArrayList<Uri> undone = repository.getUndoneUris();
                    // Drops from savedUris every URI the repository reports as undone. Then, when
                    // canUndo holds, the newest saved URI moves to undoneUris. For example, if
                    // savedUris is [a, b, c] after the removal, c moves over, savedUris becomes
                    // [a, b], and the decode below reads the entry that is now current.
                    repository.savedUris.removeAll(undone);
                    if (repository.canUndo()) {
                        ArrayList<Uri> undoneUris = repository.undoneUris;
                        ArrayList<Uri> savedUris = repository.savedUris;
                        undoneUris.add(savedUris.remove(savedUris.size() - 1));
                    }
                    PhotoEditActivity.this.decodedBitmap = repository.decodeEditBitmap(PhotoEditActivity.this, this.width, this.height);
                    PhotoEditActivity.this.imageUri = PhotoEditActivity.this.imageRepository.getCurrentUri();
                }
                if (this.running.get()) {
                    PhotoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDecoder.DecodedBitmapWithSizes decoded = PhotoEditActivity.this.decodedBitmap;
                            // Fits against the size this thread was started with, not
                            // viewWidth/viewHeight. editorContent must still be the main screen
                            // when this runs.
                            RectF computeFitRect = BitmapDecoder.computeFitRect(ReloadImageThread.this.width, ReloadImageThread.this.height, decoded.width, decoded.height);
                            EditFragment editFragment = (EditFragment) PhotoEditActivity.this.editorContent;
                            editFragment.imageHolder.setCanvasDecodedBitmapWithSizes(decoded);
                            int fitWidth = (int) computeFitRect.width();
                            int fitHeight = (int) computeFitRect.height();
                            editFragment.setViewSize(fitWidth, fitHeight);
                            ArrayList editStates = PhotoEditActivity.this.getEditStates();
                            editFragment.setEditStates(editStates);
                            PhotoEditActivity.this.hideLoading();
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.INSTANCE.logError(e);
            }
        }
    }

    /**
     * Performs the first decode of the picked image, bounded by the display size. It stores the
     * result as the first temp version and shows it, and only then marks the image as loaded.
     */
    public class ScaleImageThread extends Thread {
        public final AtomicBoolean running = new AtomicBoolean(false);
        public final int height;
        public final int width;
        /**
         * The owner passed in is the same activity as the outer instance. It is used as the decode
         * context and to finish the load.
         */
        public final PhotoEditActivity owner;

        public ScaleImageThread(PhotoEditActivity owner, int height, int width) {
            this.height = height;
            this.width = width;
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                this.running.set(true);
                PhotoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoEditActivity.this.showLoading();
                    }
                });
                // A picked image that can't be read or decoded leaves nothing to edit: the editor
                // closes.
                try {
                    PhotoEditActivity.this.decodedBitmap = BitmapDecoder.decodeScaled(PhotoEditActivity.this.imageUri, this.owner, this.height, this.width);
                } catch (IOException e) {
                    e.printStackTrace();
                    PhotoEditActivity.this.runOnUiThread(PhotoEditActivity.this::finish);
                    return;
                }
                // Saving under "version1" gives the repository its first entry, and imageUri then
                // points at that saved copy instead of the picked source.
                PhotoEditActivity.this.imageUri = PhotoEditActivity.this.imageRepository.saveTempBitmap(PhotoEditActivity.this.decodedBitmap.bitmap, "version1", false);
                if (this.running.get()) {
                    PhotoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDecoder.DecodedBitmapWithSizes decoded = PhotoEditActivity.this.decodedBitmap;
                            // The display size only bounds the decode. The shown size is fitted to
                            // the current view size.
                            RectF computeFitRect = BitmapDecoder.computeFitRect(PhotoEditActivity.this.viewWidth, PhotoEditActivity.this.viewHeight, decoded.width, decoded.height);
                            EditFragment editFragment = (EditFragment) ScaleImageThread.this.owner.editorContent;
                            editFragment.imageHolder.setCanvasDecodedBitmapWithSizes(decoded);
                            int fitWidth = (int) computeFitRect.width();
                            int fitHeight = (int) computeFitRect.height();
                            editFragment.setViewSize(fitWidth, fitHeight);
                            ArrayList editStates = PhotoEditActivity.this.getEditStates();
                            editFragment.setEditStates(editStates);
                            // Setting this flag here, on the UI thread, means later size changes
                            // only re-fit the image. If this step never runs, the next
                            // onViewSizeChanged starts another decode.
                            ScaleImageThread.this.owner.imageLoaded = true;
                            ScaleImageThread.this.owner.hideLoading();
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.INSTANCE.logError(e);
            }
        }
    }

    @Override
    public void closeFragment(final String tag, boolean askConfirmation) {
        // With askConfirmation, nothing is removed until the user picks discard. Cancel only logs
        // the dismissal and leaves the tool open.
        if (askConfirmation) {
            final View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_alert_cancel, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setView(inflate);
            inflate.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    AnalyticsEvent analyticsLogger = AnalyticsHolder.firebaseAnalyticWrapper;
                    AnalyticsLogger.logEventWithValue("photo_edit_dismiss_cancel_changes",
                            AnalyticsLogger.formatEventValue(analyticsLogger, "photo_edit_dismiss_cancel_changes", "_val", "eventValue"), analyticsLogger,
                            "photo_edit_dismiss_cancel_changes");
                }
            });
            inflate.findViewById(R.id.button_discard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Removes the tool under this tag and shows a new main screen. A failure while
                    // removing is logged, and the main screen is still shown.
                    PhotoEditActivity.this.showLoading();
                    try {
                        FragmentTransaction transaction = PhotoEditActivity.this.fragmentManager.beginTransaction();
                        transaction.remove(PhotoEditActivity.this.fragments.get(tag));
                        transaction.commit();
                        PhotoEditActivity.this.fragments.put(tag, null);
                        PhotoEditActivity.this.fragments.remove(tag);
                    } catch (Exception e) {
                        AppLogger.INSTANCE.logError(e);
                    }
                    PhotoEditActivity.this.hideLoading();
                    PhotoEditActivity.this.showEditFragment();
                    AnalyticsEvent analyticsLogger = AnalyticsHolder.firebaseAnalyticWrapper;
                    String valueKey = "photo_edit_apply_cancel_changes" + "_val";
                    AnalyticsLogger.logEvent(valueKey, "eventValue", "photo_edit_apply_cancel_changes", valueKey, analyticsLogger, "photo_edit_apply_cancel_changes");

                    if (AdController.showAdsInEditingScreens) {
                        AdController.adSettings.showExitAd(PhotoEditActivity.this);
                    }
                }
            });
            dialog.show();
            AdController.adSettings.showDialogNativeAd(this, inflate.findViewById(R.id.dialogMrecContainer));
            return;
        }
        // Without confirmation, the tool is removed at once, as in the discard path above, but no
        // analytics event is logged and no ad is shown.
        showLoading();
        try {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.remove(this.fragments.get(tag));
            transaction.commit();
            this.fragments.put(tag, null);
            this.fragments.remove(tag);
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
        }
        showEditFragment();
        hideLoading();
    }

    public final void showEditFragment() {
        // Clearing the tool callback and setting the tag to "PhotoEditFragment" sends the back
        // button to confirmDiscard. A new EditFragment is created on every call, so any earlier
        // instance is not reused.
        this.subFragmentCallback = null;
        this.editorContent = this.editFragment = new EditFragment();
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.subFragmentContainer, this.editFragment, "PhotoEditFragment");
        this.currentFragmentTag = "PhotoEditFragment";
        transaction.commit();
    }

    @Override
    public void startCrop() {
        // Crops the repository's current entry, not the original pick, and writes the result to a
        // new "crop" temp file.
        this.imageUri = this.imageRepository.getCurrentUri();
        Uri fromFile = Uri.fromFile(this.imageRepository.createTempFile("crop"));
        // Request code 141 here must match the check in onActivityResult. The empty list and the
        // accent-color theme are passed to the crop library unchanged.
        CropRequest.Manual manual = new CropRequest.Manual(this.imageUri, fromFile, 141, new ArrayList(), new CroppyTheme(R.color.colorAccent));
        startActivityForResult(CroppyActivity.Companion.newIntent(this, manual), manual.getRequestCode());
    }

    @Override
    public void applyEffect(Bitmap bitmap, String tag, boolean apply) {
        // When apply is true, the result is committed on a background thread and an exit ad may
        // follow. When it is false, the tool is closed without a prompt and the current image is
        // kept.
        if (apply) {
            ApplyBlurThread applyBlurThread = new ApplyBlurThread(bitmap, tag);
            applyBlurThread.start();
            if (AdController.showAdsInEditingScreens) {
                AdController.adSettings.showExitAd(this);
            }
        } else {
            closeFragment(tag, false);
        }
    }

    @Override
    public void showBlur() {
        // A new fragment is created each time and stored under its tag. closeFragment and
        // ApplyBlurThread later use that tag to find and remove the instance.
        this.fragments.put("SubPhotoEditBlur", new BlurSubFragment());
        replaceSubFragment(this.fragments.get("SubPhotoEditBlur"), "SubPhotoEditBlur");
    }


    @Override
    public void showAdjust() {
        this.fragments.put("SubPhotoEditAdjust", new SubPhotoEditAdjustFragment());
        replaceSubFragment(this.fragments.get("SubPhotoEditAdjust"), "SubPhotoEditAdjust");
    }

    @Override
    public void showRotateFlip() {
        this.fragments.put("SubPhotoRotateFlip", new RotateFlipFragment());
        replaceSubFragment(this.fragments.get("SubPhotoRotateFlip"), "SubPhotoRotateFlip");
    }

    /**
     * The fragment passed in must implement BlurEditCallback, because it is cast to that type
     * below. The loading overlay is shown here and is not hidden in this method.
     */
    public void replaceSubFragment(Fragment fragment, String tag) {
        showLoading();
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // The main screen is removed in its own transaction and both of its references are
        // cleared. From then on, calls that cast editorContent are only valid after
        // showEditFragment runs again.
        transaction.remove(this.editFragment);
        this.editFragment = null;
        this.editorContent = null;
        transaction.commit();
        FragmentTransaction transaction2 = this.fragmentManager.beginTransaction();
        this.currentFragmentTag = tag;
        transaction2.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        transaction2.replace(R.id.subFragmentContainer, fragment, tag);
        this.subFragmentCallback = (BlurEditCallback) fragment;
        transaction2.commit();
    }

    /**
     * Stops the animation as well as hiding the overlay, so it does not keep running while out of
     * view.
     */
    public void hideLoading() {
        this.loadingAnimation.cancelAnimation();
        this.loadingContainer.setVisibility(View.GONE);
    }

}
