package com.pelnenor.ncheck_personal.ui.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;

public class FaceCropUtil {

    /**
     * Returns the part of the bitmap inside the smallest rectangle around all found faces, cut to
     * the bitmap's edges. The caller passes at least one face.
     */
    public static Bitmap cropFace(Bitmap bitmap, SparseArray<Face> faces) {
        Rect bounds = new Rect();
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);
            PointF position = face.getPosition();
            bounds.union((int) position.x, (int) position.y, (int) (position.x + face.getWidth()), (int) (position.y + face.getHeight()));
        }
        bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
    }
}
