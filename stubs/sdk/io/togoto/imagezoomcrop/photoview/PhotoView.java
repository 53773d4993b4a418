// Stand-in for the image-zoom-crop library's PhotoView (which can't be had here): an ImageView that
// shows its image at the scale set, centred on the crop window its IGetImageBounds gives (the
// whole view without one). A double tap steps the scale to medium, maximum and back to minimum.
// getCroppedImage() cuts the part of the bitmap under the crop window, mapped through the image
// matrix. No panning.
package io.togoto.imagezoomcrop.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private IGetImageBounds boundsListener;
    private float minScale = 1f;
    private float mediumScale = 2f;
    private float maxScale = 3f;
    private float scale = 1f;
    private final GestureDetector detector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(scale < mediumScale ? mediumScale : scale < maxScale ? maxScale : minScale);
                return true;
            }
        });
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        boundsListener = listener;
        updateMatrix();
    }

    /** Makes the smallest scale the one at which the drawable just covers the crop window. */
    public float setMinimumScaleToFit(Drawable drawable) {
        Rect window = window();
        minScale = window.isEmpty() ? 1f : Math.max(
                (float) window.width() / drawable.getIntrinsicWidth(),
                (float) window.height() / drawable.getIntrinsicHeight());
        return minScale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minScale, Math.min(maxScale, scale));
        updateMatrix();
    }

    /** The part of the bitmap shown inside the crop window, in the bitmap's own pixels. */
    public Bitmap getCroppedImage() {
        Drawable d = getDrawable();
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF r = new RectF(window());
        inverse.mapRect(r);
        float k = (float) bitmap.getWidth() / d.getIntrinsicWidth();
        Rect c = new Rect(Math.round(r.left * k), Math.round(r.top * k),
                Math.round(r.right * k), Math.round(r.bottom * k));
        if (!c.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            c.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return Bitmap.createBitmap(bitmap, c.left, c.top, c.width(), c.height());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private Rect window() {
        Rect r = boundsListener == null ? null : boundsListener.getImageBounds();
        return r == null || r.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : r;
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        Rect window = window();
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(window.exactCenterX() - d.getIntrinsicWidth() * scale / 2,
                window.exactCenterY() - d.getIntrinsicHeight() * scale / 2);
        setImageMatrix(m);
    }
}
