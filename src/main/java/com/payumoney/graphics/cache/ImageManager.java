/*
 * Process-wide singleton that fetches payment-method logos through Volley's ImageLoader, backed by
 * a disk cache, and fills that cache ahead of use. getInstance builds the one instance on its
 * first call and fixes the SDK type and server environment at that point. preloadImages reads the
 * SDK type to pick one of three preload routines, each building logo URLs for the screen density
 * found at construction. loadBankLogo and loadCardLogo pass the loaded bitmap to an ImageCallback,
 * or pass a bundled default image on error. The core and plug-n-play routines share the cardCodes
 * and bankCodes lists, and each routine sets a loaded flag so its requests are issued once.
 */
package com.payumoney.graphics.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.payumoney.graphics.R;
import com.payumoney.graphics.ImageCallback;
import com.payumoney.graphics.enums.ScreenDensity;

import java.util.ArrayList;

public class ImageManager {
    private static ImageManager instance = null;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit given to the disk cache.
     */
    private static int cacheSize = 10 * 1024 * 1024;
    /**
     * PNG is lossless, so Android ignores the quality value of 100 for this format.
     */
    private static Bitmap.CompressFormat compressFormat = CompressFormat.PNG;
    private static int quality = 100;
    /**
     * Set only when the singleton is first created; preloadImages compares it against the three
     * SDK type strings.
     */
    static String sdkType;
    ScreenDensity density = null;
    private ImageCache imageCache;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    /**
     * Shared by preloadCoreImages and preloadPlugNPlayImages: whichever runs first fills these
     * lists, and the other reuses them as they are.
     */
    private ArrayList<String> cardCodes = null;
    private ArrayList<String> bankCodes = null;
    private ArrayList<String> flashCardCodes = null;
    private ArrayList<String> flashBankCodes = null;
    /**
     * Public, so code outside this class can read or reset them. Once set, each flag makes its
     * preload routine return without issuing requests.
     */
    public boolean coreLoaded = false;
    public boolean flashLoaded = false;
    public boolean plugLoaded = false;
    /**
     * Static, so it keeps the context passed to the first getInstance call for as long as the
     * class stays loaded.
     */
    private static Context context;

    private ImageManager(Context mContext) {
        context = mContext;
        requestQueue = getRequestQueue();
        // The cache folder name is the package code path, which DiskBitmapCache appends to the
        // app's cache directory.
        imageCache = new DiskBitmapCache(context, context.getPackageCodePath(), cacheSize,
                compressFormat, quality);

        // The loader gets its own request queue built from mContext, separate from the
        // requestQueue set above.
        imageLoader = new ImageLoader(Volley.newRequestQueue(mContext), imageCache);
        // Fixed here for the instance's lifetime; every preload URL uses this density.
        density = ImageUrlHelper.getScreenDensity(context);
    }

    public static synchronized ImageManager getInstance(Context mContext, String mSdkType,
            String mServerEnv) {

        // Later calls return the existing instance and ignore their arguments. For example, a call
        // with FLASH_SDK after a first call with CORE_SDK keeps CORE_SDK.
        if (instance == null) {
            instance = new ImageManager(mContext);
            sdkType = mSdkType;
            ImageUrlHelper.setServerEnvironment(mServerEnv);
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built lazily on the application context; the constructor's call creates it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return requestQueue;
    }


    public void loadBankLogo(String url, final ImageCallback callback) {
        // ImageLoader may call onResponse first with isImmediate true and a null bitmap when the
        // image is not cached yet, then again with the downloaded bitmap. Both bitmaps are passed
        // to the callback as they arrive.
        imageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                callback.onImageLoaded(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to the bundled default_bank image; the cast requires that resource to
                // load as a BitmapDrawable.
                Drawable drawable = context.getResources().getDrawable(R.drawable.default_bank);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                callback.onImageLoadFailed(bitmap);
            }
        });
    }

    public void loadCardLogo(String url, final ImageCallback callback) {
        // Same flow as loadBankLogo, with default_card as the fallback image.
        imageLoader.get(url, new ImageListener() {

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                callback.onImageLoaded(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.default_card);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                callback.onImageLoadFailed(bitmap);
            }
        });
    }

    public void preloadImages() {
        // Any other sdkType, including null, preloads nothing.
        if ("CORE_SDK".equals(sdkType)) {
            preloadCoreImages();
        } else if ("FLASH_SDK".equals(sdkType)) {
            preloadFlashImages();
        } else if ("PLUG_N_PLAY".equals(sdkType)) {
            preloadPlugNPlayImages();
        }
    }

    public void preloadCoreImages() {

        if (!coreLoaded) {
            // Built only when null, so if preloadPlugNPlayImages ran first, its seven card codes
            // are used here and CIRRUS is not fetched.
            if (cardCodes == null) {
                cardCodes = new ArrayList<String>();
                cardCodes.add("VISA");
                cardCodes.add("MCRD");
                cardCodes.add("RPAY");
                cardCodes.add("MTRO");
                cardCodes.add("DINER");
                cardCodes.add("AMEX");
                cardCodes.add("DISCOVER");
                cardCodes.add("CIRRUS");

            }
            // Likewise, a list built first by preloadPlugNPlayImages is reused, so CID044 is then
            // skipped and CID007 and CID009 are fetched instead.
            if (bankCodes == null) {
                bankCodes = new ArrayList<String>();
                bankCodes.add("CID005");
                bankCodes.add("CID001");
                bankCodes.add("CID010");
                bankCodes.add("CID002");
                bankCodes.add("CID033");
                bankCodes.add("CID044");


            }
            // Responses are ignored; the requests only fill the image cache
            for (String cardCode : cardCodes) {
                String url = ImageUrlHelper.getCardUrl(cardCode, density);

                imageLoader.get(url, new ImageListener() {

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            }

            for (String bankCode : bankCodes) {
                String url = ImageUrlHelper.getBankUrl(bankCode, density);
                imageLoader.get(url, new ImageListener() {

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            }

            String url =
                    ImageUrlHelper.getStaticImageUrl("trust-footer-v1", density);
            imageLoader.get(url,
                    new ImageListener() {

                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // Set once the requests are queued, not when they finish, so downloads that fail are
            // not retried by later calls.
            coreLoaded = true;
        }

    }

    public void preloadFlashImages() {

        if (!flashLoaded) {
            // Flash lists are kept apart from the core lists and go through the flash URL helpers;
            // this routine fetches no trust footer.
            if (flashCardCodes == null) {
                flashCardCodes = new ArrayList<String>();
                flashCardCodes.add("VISA");
                flashCardCodes.add("MCRD");
            }
            if (flashBankCodes == null) {
                flashBankCodes = new ArrayList<String>();
                flashBankCodes.add("CID002");
                flashBankCodes.add("CID005");
                flashBankCodes.add("CID010");
                flashBankCodes.add("CID001");
                flashBankCodes.add("CID033");
                flashBankCodes.add("CID003");

            }
            // Responses are ignored; the requests only fill the image cache
            for (String cardCode : flashCardCodes) {
                String url = ImageUrlHelper.getFlashCardUrl(cardCode, density);

                imageLoader.get(url, new ImageListener() {

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            }

            for (String bankCode : flashBankCodes) {
                String url = ImageUrlHelper.getFlashBankUrl(bankCode, density);

                imageLoader.get(url, new ImageListener() {

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            }

            flashLoaded = true;
        }

    }

    public void preloadPlugNPlayImages() {

        if (!plugLoaded) {
            // If preloadCoreImages ran first, its eight card codes, CIRRUS included, are reused
            // and this list is never built.
            if (cardCodes == null) {
                cardCodes = new ArrayList<String>();
                cardCodes.add("VISA");
                cardCodes.add("MCRD");
                cardCodes.add("RPAY");
                cardCodes.add("MTRO");
                cardCodes.add("DINER");
                cardCodes.add("AMEX");
                cardCodes.add("DISCOVER");


            }
            // If preloadCoreImages ran first, its bank list (with CID044, without CID007 and
            // CID009) is reused.
            if (bankCodes == null) {
                bankCodes = new ArrayList<String>();
                bankCodes.add("CID005");
                bankCodes.add("CID001");
                bankCodes.add("CID010");
                bankCodes.add("CID002");
                bankCodes.add("CID033");
                bankCodes.add("CID007");
                bankCodes.add("CID009");

            }
            // Responses are ignored; the requests only fill the image cache
            for (String cardCode : cardCodes) {
                String url = ImageUrlHelper.getCardUrl(cardCode,
                        density);

                imageLoader.get(url, new ImageListener() {

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            }

            for (String bankCode : bankCodes) {
                String url = ImageUrlHelper.getBankUrl(bankCode,
                        density);
                imageLoader.get(url, new ImageListener() {

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            }

            String url =
                    ImageUrlHelper.getStaticImageUrl("trust-footer-v1", density);
            imageLoader.get(url,
                    new ImageListener() {

                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // Set as soon as the requests are queued, so a later call does nothing even if some
            // downloads failed.
            plugLoaded = true;
        }

    }

    /**
     * Static helpers that delegate to ImageUrlHelper and need no instance.
     */
    public static ScreenDensity getScreenDensity(Context mContext) {
        return ImageUrlHelper.getScreenDensity(mContext);
    }

    public static String getBankUrl(String bankCode, ScreenDensity density) {
        return ImageUrlHelper.getBankUrl(bankCode, density);
    }

    public static String getCardUrl(String cardCode, ScreenDensity density) {
        return ImageUrlHelper.getCardUrl(cardCode, density);
    }

}
