package com.ralmetor.base.util;

import android.text.TextUtils;

import com.ralmetor.base.contact.RequestUrl;

/**
 * Image addresses.
 */
public class ImageUtils {

    /**
     * The w x h thumbnail address of an image: an absolute path (http...) gets the query appended,
     * a server-relative one (as an upload answers) is put on BASE_URL first. Null for no path.
     */
    public static String generateThumbnailUrlForQiniu(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String url = path.startsWith("http") ? path : RequestUrl.BASE_URL + "/" + path;
        return url + "?imageView2/1/w/" + width + "/h/" + height;
    }
}
