// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, made from a drawable resource
// when the map first draws it, until recycle().
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;
    private boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
        recycled = true;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /** The image, or null once recycled or when the resource gives none. */
    Bitmap bitmap(Resources res) {
        if (recycled) {
            return null;
        }
        if (bitmap == null) {
            try {
                Drawable d = res.getDrawable(resourceId, null);
                int w = Math.max(1, d.getIntrinsicWidth());
                int h = Math.max(1, d.getIntrinsicHeight());
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(b));
                bitmap = b;
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        return bitmap;
    }
}
