package com.jalmevan.face.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The editor screen that EditHairActivity and EditEyeActivity share: it shows the picture from
 * the "imagePath" extra, paints brushColor over it under the finger, and on done writes the changed
 * copy to a temp file of its own and returns that path in "imagePath". Back returns no result.
 */
public abstract class PaintActivity extends Activity {
    Bitmap picture;
    Canvas canvas;
    ImageView paintImage;
    int brushRadius;
    final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Matrix toPicture = new Matrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);
        Bitmap decoded = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        if (decoded == null) {
            finish();
            return;
        }
        // A mutable copy is edited, so the file that was passed in stays as it is.
        picture = decoded.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(picture);
        brushRadius = Math.max(3, Math.min(picture.getWidth(), picture.getHeight()) / 25);
        paintImage = findViewById(R.id.paintImage);
        paintImage.setImageBitmap(picture);
        paintImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is mapped from the view onto the picture's own pixels.
                float[] point = {event.getX(), event.getY()};
                paintImage.getImageMatrix().invert(toPicture);
                toPicture.mapPoints(point);
                brush.setColor(brushColor(point[0], point[1]));
                canvas.drawCircle(point[0], point[1], brushRadius, brush);
                paintImage.invalidate();
                return true;
            }
        });
        findViewById(R.id.btpaintdone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File edited = File.createTempFile("edited", ".jpg", getCacheDir());
                    try (OutputStream out = new FileOutputStream(edited)) {
                        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    setResult(RESULT_OK, new Intent().putExtra("imagePath", edited.getAbsolutePath()));
                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }
                finish();
            }
        });
    }

    /** The colour painted around (x, y), in the picture's pixels; a translucent one tints. */
    abstract int brushColor(float x, float y);
}
