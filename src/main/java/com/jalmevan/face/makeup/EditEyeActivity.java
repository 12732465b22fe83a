package com.jalmevan.face.makeup;

import android.app.Activity;
import android.os.Bundle;

/**
 * The eye editor: a stroke or a tap over an eye tints it with a translucent eye colour.
 */
public class EditEyeActivity extends PaintActivity {
    static final int EYE_COLOR = 0x662E7DD1;
    public static Activity edit_eye_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edit_eye_activity = EditEyeActivity.this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (edit_eye_activity == this) {
            edit_eye_activity = null;
        }
    }

    @Override
    int brushColor(float x, float y) {
        return EYE_COLOR;
    }
}
