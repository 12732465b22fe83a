/*
 * Robolectric tests of the edit flow. EditActivity shows the photo through ImageLoader, starts
 * EditHairActivity or EditEyeActivity for a result and shows the returned picture, and its done
 * and home dialogs save into FaceMakeup/MyCreations on external storage and open FinalActivity.
 * Each test opens the editor on a small grey JPEG, waits for ImageLoader to finish drawing, then
 * drives buttons and touches. ImageLoader is a shared singleton and the mode flags are static, so
 * tearDown destroys the loader and the pimple test sets every flag itself.
 */
package com.jalmevan.face.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    File photo;

    @Before
    public void setUp() throws Exception {
        // Saving needs mounted external storage and both storage permissions. One test later
        // withdraws write to check the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An 80x60 mid-grey photo gives the colour checks a neutral base, where any tint shows up
        // as a gap between red and blue.
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap grey = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        grey.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // Destroying the loader leaves it uninitialised, so the next test's EditActivity can set
        // it up again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    @Test
    public void hairEditorChangesThePixelsUnderTheStrokeOnly() throws Exception {
        EditActivity edit = openEditor();
        Bitmap after = roundTrip(edit, R.id.buttonHairChanger);
        assertTrue(EditActivity.IsHair);
        int centre = after.getPixel(after.getWidth() / 2, after.getHeight() / 2);
        // The hair tint must make the middle red-leaning by more than 30 levels, while the corner,
        // far from the short stroke, stays grey.
        assertTrue(Color.red(centre) - Color.blue(centre) > 30);
        assertGrey(after.getPixel(2, 2));
    }

    @Test
    public void eyeEditorTintsTheEyeAndBackReturnsNothing() throws Exception {
        EditActivity edit = openEditor();
        Bitmap after = roundTrip(edit, R.id.buttonEyeChanger);
        int centre = after.getPixel(after.getWidth() / 2, after.getHeight() / 2);
        assertTrue(Color.blue(centre) - Color.red(centre) > 30);
        assertGrey(after.getPixel(2, 2));

        // The eye editor is opened a second time, stroked, then left with back. It must report
        // RESULT_CANCELED.
        edit.findViewById(R.id.buttonEyeChanger).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditEyeActivity eye = Robolectric.buildActivity(EditEyeActivity.class, intent).setup().get();
        stroke(eye.paintImage);
        eye.onBackPressed();
        assertTrue(eye.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eye).getResultCode());
    }

    @Test
    public void pimpleTakesTheSkinColourBesideTheSpot() throws Exception {
        Bitmap skin = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        skin.eraseColor(0xFFE0B090);
        skin.setPixel(50, 50, 0xFF402020);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG keeps the single dark pixel exact, whereas a JPEG source would smear it into its
            // neighbours.
            skin.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // brushColor reads these statics and checks IsPimple before the others, so every flag is
        // set here.
        EditActivity.IsHair = false;
        EditActivity.IsLip = false;
        EditActivity.IsEyeBrow = false;
        EditActivity.IsPimple = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditHairActivity.class)
                .putExtra("imagePath", photo.getAbsolutePath());
        // With a 100-pixel picture, brushRadius is max(3, 100 / 25) = 4. brushColor therefore
        // samples skin 8 pixels beside the touch and paints that colour over the dark spot.
        EditHairActivity pimple = Robolectric.buildActivity(EditHairActivity.class, intent).setup().get();
        stroke(pimple.paintImage);
        pimple.findViewById(R.id.btpaintdone).performClick();
        String edited = shadowOf(pimple).getResultIntent().getStringExtra("imagePath");
        // The editor must return a new file rather than the source path.
        assertTrue(!edited.equals(photo.getAbsolutePath()));
        int spot = BitmapFactory.decodeFile(edited).getPixel(50, 50);
        // The result is saved as JPEG, so the check accepts a range near the skin fill rather than
        // one exact colour.
        assertTrue(Color.red(spot) > 0xD0 && Color.green(spot) > 0xA0);
    }

    @Test
    public void doneThenYesSavesAJpegAndOpensTheFinalScreen() throws Exception {
        EditActivity edit = openEditor();
        // Done then yes must write exactly one file named with digits and .jpg, open FinalActivity
        // and finish the editor.
        edit.findViewById(R.id.btdone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btyes).performClick();
        File[] saved = savedFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        // The saved picture is 320 pixels wide although the source is 80, so the saved file is not
        // the source copied as is.
        assertEquals(320, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals(FinalActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void doneWithoutStoragePermissionSavesNothing() throws Exception {
        EditActivity edit = openEditor();
        // Write permission is withdrawn after opening, so the refusal has to come from the done
        // tap itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.btdone).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, savedFolder().listFiles().length);
        assertFalse(edit.isFinishing());
    }

    @Test
    public void homeDialogSavesTheEditedPictureOrGoesBackOrStays() throws Exception {
        EditActivity edit = openEditor();
        roundTrip(edit, R.id.buttonHairChanger);
        edit.findViewById(R.id.bthome).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btyes).performClick();
        // The file saved from the home dialog carries the hair tint, so home saves the edited
        // picture rather than the original.
        Bitmap saved = BitmapFactory.decodeFile(savedFolder().listFiles()[0].getPath());
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(centre) - Color.blue(centre) > 30);
        assertEquals(FinalActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // Clearing the recorded starts keeps the later check, which expects none, from seeing this
        // FinalActivity start.
        shadowOf(edit).clearNextStartedActivities();

        edit = openEditor();
        edit.findViewById(R.id.bthome).performClick();
        // Cancel closes the dialog and leaves the editor open. No finishes it without saving or
        // starting anything, so the folder still holds only the first file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.bthome).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btno).performClick();
        assertTrue(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(1, savedFolder().listFiles().length);
    }

    /** Opens the editor from one of EditActivity's buttons, strokes the middle and taps done. */
    Bitmap roundTrip(EditActivity edit, int buttonId) throws Exception {
        edit.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        // EditActivity must start each editor with request code 100.
        assertEquals(100, started.requestCode);
        // The editor class is read from the started intent, so this one helper serves both the
        // hair button and the eye button.
        Activity editor = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()),
                started.intent).setup().get();
        stroke(((PaintActivity) editor).paintImage);
        editor.findViewById(R.id.btpaintdone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is delivered to EditActivity by hand, and EditActivity is then
        // expected to show the returned picture.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        return waitForPicture(edit);
    }

    static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "FaceMakeup/MyCreations");
    }

    static void assertGrey(int pixel) {
        // Red and blue within 12 levels of each other count as grey, which leaves room for JPEG
        // drift.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 12);
    }

    EditActivity openEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("imagePath", photo.getAbsolutePath());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        waitForPicture(edit);
        return edit;
    }

    Bitmap waitForPicture(EditActivity edit) throws Exception {
        // ImageLoader decodes off the main thread. This loop polls for up to 10 seconds, sleeping
        // 20 ms and running the main looper so the display step can happen, until no load is
        // pending for editPhoto.
        long deadline = System.currentTimeMillis() + 10_000;
        while (ImageLoader.getInstance().getLoadingUriForView(edit.editPhoto) != null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 100 ms of looper time lets display work posted with a delay finish before the
        // bitmap is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shown(edit);
    }

    static Bitmap shown(EditActivity edit) {
        // The cast assumes the loader put a BitmapDrawable into editPhoto.
        return ((BitmapDrawable) edit.editPhoto.getDrawable()).getBitmap();
    }

    /**
     * Down, move and up run from 5 pixels left of the centre to 5 pixels right over 40 ms. The
     * paint listener draws a circle on every event, so the middle is painted three times.
     */
    static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 5, y, 0));
    }
}
