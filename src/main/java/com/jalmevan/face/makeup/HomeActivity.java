package com.jalmevan.face.makeup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: picks a photo from the gallery for EditActivity, or opens the saved-images list.
 */
public class HomeActivity extends Activity {
    static final int PICK_PHOTO = 1;
    // Set by FolderActivity and EditActivity before FinalActivity starts; FinalActivity offers
    // delete when it is true.
    public static boolean IsFromFolder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnPickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        findViewById(R.id.btnMyCreations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, FolderActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked picture is copied into a file of the app's own, since EditActivity and its
        // editors read it by path.
        File picked = new File(getFilesDir(), "picked_photo");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(picked)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w("TAG", "Error copying the picked image: " + e.getMessage());
            return;
        }
        Intent intent = new Intent(HomeActivity.this, EditActivity.class);
        intent.putExtra("imagePath", picked.getAbsolutePath());
        startActivity(intent);
    }
}
