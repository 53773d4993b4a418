// Stand-in for the image-zoom-crop library (which can't be had here): tells a PhotoView where its
// crop window is, in the view's coordinates.
package io.togoto.imagezoomcrop.photoview;

import android.graphics.Rect;

public interface IGetImageBounds {
    Rect getImageBounds();
}
