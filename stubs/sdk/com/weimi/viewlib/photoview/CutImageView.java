// Stand-in for the weimi view library's CutImageView (which can't be had here): a PhotoView whose
// crop window is a band of the cut height across the middle of the view. The image is scaled to
// just cover the band (so it fills the width), the rest is dimmed, and getCutedBitmap() cuts the
// band out of the bitmap.
package com.weimi.viewlib.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import io.togoto.imagezoomcrop.photoview.IGetImageBounds;
import io.togoto.imagezoomcrop.photoview.PhotoView;

public class CutImageView extends PhotoView {
    private int cutHeight;
    private final Paint dim = new Paint();

    public CutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        setImageBoundsListener(new IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return band();
            }
        });
    }

    /** The band's height in pixels. */
    public void setCutHeight(int cutHeight) {
        this.cutHeight = cutHeight;
        fit();
        invalidate();
    }

    public Bitmap getCutedBitmap() {
        return getCroppedImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect band = band();
        canvas.drawRect(0, 0, getWidth(), band.top, dim);
        canvas.drawRect(0, band.bottom, getWidth(), getHeight(), dim);
    }

    private Rect band() {
        int top = (getHeight() - cutHeight) / 2;
        return new Rect(0, top, getWidth(), top + cutHeight);
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d != null) {
            float min = setMinimumScaleToFit(d);
            setMaximumScale(3 * min);
            setMediumScale(2 * min);
            setScale(min);
        }
    }
}
