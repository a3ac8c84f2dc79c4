package com.payumoney.graphics;

import android.graphics.Bitmap;

/** Stand-in for the PayUmoney SDK's logo callback (stubs/, see README). */
public interface ImageCallback {
    void onImageLoaded(Bitmap bitmap);

    void onImageLoadFailed(Bitmap fallback);
}
