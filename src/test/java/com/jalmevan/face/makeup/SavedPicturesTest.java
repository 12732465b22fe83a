/*
 * Robolectric tests of the saved-pictures list and the screen that shows one picture, which hand a
 * picture over through static fields rather than intent extras. setUp marks shadowed external
 * storage as mounted and creates FaceMakeup/MyCreations. Tests write solid-colour PNGs there,
 * check the empty state, cell count and grid span, and tap a cell to confirm that
 * EditActivity.filePath and finalBitmap then hold that cell's picture. HomeActivity.IsFromFolder
 * decides which buttons FinalActivity shows. The tests drive share, delete, and the folder, home
 * and back paths that must finish both the screen and the editor activities held in static fields.
 */
package com.jalmevan.face.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {
    File folder;

    @Before
    public void setUp() {
        // Storage is reported as mounted before the directory is resolved, so the activities see
        // readable external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "FaceMakeup/MyCreations");
        folder.mkdirs();
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp")
    public void twoSavedPicturesGiveTwoCellsAndATapOpensTheTappedOneWithDelete() throws Exception {
        // Red and blue make the two cells differ at every pixel, which later identifies the opened
        // picture.
        save("red.png", 0xFFFF0000);
        save("blue.png", 0xFF0000FF);
        FolderActivity list = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.ll_nofav).getVisibility());
        // getChildCount counts only laid-out cells, so both pictures must fit on screen.
        assertEquals(2, list.mRecyclerView.getChildCount());
        assertEquals(2, ((GridLayoutManager) list.mRecyclerView.getLayoutManager()).getSpanCount());

        View second = list.mRecyclerView.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // getX and getY are the cell's position inside the RecyclerView, which is the frame
        // dispatchTouchEvent uses; a cell at x 500 and 500 wide is tapped at x 750.
        float x = second.getX() + second.getWidth() / 2f, y = second.getY() + second.getHeight() / 2f;
        list.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        // The shadow records the started intent instead of launching the activity.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), opened.getComponent().getClassName());
        // Each cell is expected to be a ViewGroup whose first child is an ImageView holding a
        // BitmapDrawable; any other layout fails the casts.
        Bitmap cell = ((BitmapDrawable) ((ImageView) ((ViewGroup) second).getChildAt(0)).getDrawable()).getBitmap();
        Bitmap firstCell = ((BitmapDrawable) ((ImageView) ((ViewGroup) list.mRecyclerView.getChildAt(0))
                .getChildAt(0)).getDrawable()).getBitmap();
        assertNotEquals(firstCell.getPixel(5, 5), cell.getPixel(5, 5));
        // Matching the statics against the tapped cell, rather than against blue, keeps the test
        // independent of the order in which the list sorts the files.
        assertEquals(cell.getPixel(5, 5), BitmapFactory.decodeFile(EditActivity.filePath).getPixel(5, 5));
        assertEquals(cell.getPixel(5, 5), EditActivity.finalBitmap.getPixel(5, 5));

        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class, opened).setup().get();
        // Opened from the list, the screen offers delete and hides home and folder.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btdelete).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bthome).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btfolder).getVisibility());
    }

    @Test
    public void anEmptyOrMissingFolderShowsTheEmptyState() {
        FolderActivity list = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_nofav).getVisibility());
        assertEquals(0, list.mRecyclerView.getChildCount());
        assertEquals(1, ((GridLayoutManager) list.mRecyclerView.getLayoutManager()).getSpanCount());

        // With storage reported removed, a newly built list must still fall back to the empty
        // state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        list = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void openedFromTheListSharesAndDeletesThePicture() throws Exception {
        // The file holds PNG data despite its .jpg name; BitmapFactory decodes by content.
        File picture = save("1.jpg", 0xFF00FF00);
        HomeActivity.IsFromFolder = true;
        EditActivity.filePath = picture.getPath();
        EditActivity.finalBitmap = BitmapFactory.decodeFile(picture.getPath());
        // The activity is built without an intent, so it gets its picture only from the statics
        // set just above.
        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        assertEquals(EditActivity.finalBitmap, ((BitmapDrawable) screen.savephoto.getDrawable()).getBitmap());

        screen.findViewById(R.id.btshare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream extra must be a file Uri of the picture itself.
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.btdelete).performClick();
        // Answering no must keep both the file and the screen; getLatestDialog reads the dialog
        // that this click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btno).performClick();
        assertTrue(picture.exists());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btdelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btyes).performClick();
        assertFalse(picture.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterASaveFolderHomeAndBackCloseTheEditorScreens() {
        // False marks the screen as reached after a save, which is expected to hide delete.
        HomeActivity.IsFromFolder = false;
        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.btdelete).getVisibility());
        Activity editor = openEditors();
        screen.findViewById(R.id.btfolder).performClick();
        assertEquals(FolderActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Only the last editor returned is checked, along with the screen.
        assertTrue(editor.isFinishing() && screen.isFinishing());

        // Each path gets a new screen and new editors, because the earlier ones are already
        // finishing.
        screen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        editor = openEditors();
        screen.findViewById(R.id.bthome).performClick();
        assertTrue(editor.isFinishing() && screen.isFinishing());

        screen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        editor = openEditors();
        screen.onBackPressed();
        assertTrue(editor.isFinishing() && screen.isFinishing());
    }

    /** Stands in for the edit screens left open below FinalActivity; returns the last of them. */
    static Activity openEditors() {
        // Plain activities fill the three static editor slots; the tests check only whether they
        // finish.
        EditActivity.editor_activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditEyeActivity.edit_eye_activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditHairActivity.edit_hair_activity = Robolectric.buildActivity(Activity.class).setup().get();
        return EditHairActivity.edit_hair_activity;
    }

    /**
     * Writes a 40 by 40 image of a single colour as lossless PNG, so any pixel read back equals
     * that colour exactly.
     */
    File save(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
