// Stand-in for the youth banner's com.youth.banner.loader.ImageLoaderInterface (served by no registry): the
// app's side of the banner, which makes each page's view and loads one image path into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
