/*
 * Stand-in for the Google Play services host program (absent under Robolectric): a Robolectric
 * shadow written from this project's calls. The face detector reports one face: the box around
 * the pixels that differ from the picture's background (its top-left pixel).
 */
package standin.play;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    /**
     * Largest difference in any colour channel still taken as background, so JPEG noise around
     * the face is not counted.
     */
    private static final int BACKGROUND_TOLERANCE = 48;

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    /**
     * No face when every pixel matches the background.
     */
    @Implementation
    protected SparseArray<Face> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!isBackground(pixels[y * width + x], pixels[0])) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        SparseArray<Face> faces = new SparseArray<>();
        if (right >= 0) {
            faces.put(0, new Face(0, new PointF(left, top), right - left + 1, bottom - top + 1, 0, 0, 0,
                    new Landmark[0], new Contour[0], Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY,
                    Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY));
        }
        return faces;
    }

    private static boolean isBackground(int pixel, int background) {
        return Math.abs(Color.red(pixel) - Color.red(background)) <= BACKGROUND_TOLERANCE
                && Math.abs(Color.green(pixel) - Color.green(background)) <= BACKGROUND_TOLERANCE
                && Math.abs(Color.blue(pixel) - Color.blue(background)) <= BACKGROUND_TOLERANCE;
    }
}
