/*
 * Follows the launcher through both of its buttons. The package's launch intent must resolve to
 * HomeActivity, a picked gallery item must reach EditActivity as a file copy, and My Creations
 * must open FolderActivity.
 */
package com.jalmevan.face.makeup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherPicksAPhotoForTheEditorAndOpensTheSavedList() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        byte[] picked = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns these bytes when HomeActivity opens the URI.
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked));
        home.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Delivering the picker's result by hand runs onActivityResult, which copies the stream
        // and starts the editor.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // HomeActivity copies the stream without decoding it, so the file named in imagePath must
        // hold exactly the registered bytes.
        assertArrayEquals(picked, Files.readAllBytes(new File(edit.getStringExtra("imagePath")).toPath()));

        // My Creations starts FolderActivity directly, with no result expected.
        home.findViewById(R.id.btnMyCreations).performClick();
        assertEquals(FolderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
