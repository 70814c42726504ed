/*
 * Checks ImageRepository's version history on real files in a temp folder: saving a bitmap adds a
 * version and clears redo, and a temp file that was created but never written is not taken as a
 * version. decodeEditBitmap reads the current version, and clear empties the folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageRepositoryTest {
    private static Bitmap solid(int width, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void newEditEndsRedoAndOnlyAWrittenTempFileBecomesAVersion() throws Exception {
        ImageRepository repository = new ImageRepository(RuntimeEnvironment.getApplication(), "imagesPicsBlur");
        repository.saveTempBitmap(solid(40, Color.RED), "version1", false);
        repository.saveTempBitmap(solid(30, Color.BLUE), "blur", false);
        // Moving the last saved URI to undoneUris does what an undo does, so canRedo turns true.
        repository.undoneUris.add(repository.savedUris.remove(1));
        // A crop that was cancelled leaves its temp file unwritten: the current version stays.
        repository.createTempFile("crop");
        // The unwritten crop file is passed over, so the decoded image is still the 40 px first
        // version.
        BitmapDecoder.DecodedBitmapWithSizes current = repository.decodeEditBitmap(RuntimeEnvironment.getApplication(), 500, 500);
        assertEquals(40, current.width);
        assertTrue(repository.canRedo());
        // A new save drops the redo entry and adds a version, giving two saved URIs.
        repository.saveTempBitmap(solid(40, Color.GREEN), "blur", false);
        assertFalse(repository.canRedo());
        assertEquals(2, repository.savedUris.size());
        File crop = repository.createTempFile("crop");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            // Writing data into the crop file makes the next decode adopt it: width 10 and a third
            // saved version.
            solid(10, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertEquals(10, repository.decodeEditBitmap(RuntimeEnvironment.getApplication(), 500, 500).width);
        assertEquals(3, repository.savedUris.size());
        repository.clear();
        assertEquals(0, repository.folder.listFiles().length);
    }
}
