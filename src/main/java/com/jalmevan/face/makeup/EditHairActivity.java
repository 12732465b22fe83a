package com.jalmevan.face.makeup;

import android.app.Activity;
import android.os.Bundle;

/**
 * The hair, lipstick, eyebrow and pimple editor. EditActivity's static IsHair, IsLip, IsEyeBrow
 * and IsPimple flags choose the mode.
 */
public class EditHairActivity extends PaintActivity {
    static final int HAIR_COLOR = 0x66B03A2E;
    static final int LIPSTICK_COLOR = 0x66D0103A;
    static final int EYEBROW_COLOR = 0x664A2C1A;
    public static Activity edit_hair_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edit_hair_activity = EditHairActivity.this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (edit_hair_activity == this) {
            edit_hair_activity = null;
        }
    }

    @Override
    int brushColor(float x, float y) {
        if (EditActivity.IsPimple) {
            // The spot takes the skin colour found two brush widths to its side.
            int width = picture.getWidth();
            int sideX = x + 2 * brushRadius < width ? (int) x + 2 * brushRadius : (int) x - 2 * brushRadius;
            return picture.getPixel(Math.max(0, Math.min(width - 1, sideX)),
                    Math.max(0, Math.min(picture.getHeight() - 1, (int) y)));
        } else if (EditActivity.IsLip) {
            return LIPSTICK_COLOR;
        } else if (EditActivity.IsEyeBrow) {
            return EYEBROW_COLOR;
        }
        return HAIR_COLOR;
    }
}
