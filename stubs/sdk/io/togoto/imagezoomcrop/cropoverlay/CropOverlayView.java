// Stand-in for the image-zoom-crop library's CropOverlayView (which can't be had here): a view over
// the PhotoView that frames the crop window, a centred square 20dp inside the shorter side, and
// dims everything outside it.
package io.togoto.imagezoomcrop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CropOverlayView extends View {
    private final Paint dim = new Paint();
    private final Paint frame = new Paint();

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The crop window in this view's coordinates. */
    public Rect getImageBounds() {
        int margin = Math.round(20 * getResources().getDisplayMetrics().density);
        int side = Math.max(0, Math.min(getWidth(), getHeight()) - 2 * margin);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getImageBounds();
        canvas.drawRect(0, 0, getWidth(), r.top, dim);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, r.top, r.left, r.bottom, dim);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dim);
        canvas.drawRect(r, frame);
    }
}
