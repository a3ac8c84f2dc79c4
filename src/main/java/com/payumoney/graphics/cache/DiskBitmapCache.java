/*
 * Stores bitmaps on disk for Volley's ImageLoader through a DiskLruCache that keeps one value per
 * entry. putBitmap compresses the bitmap into an editor's stream and commits only when compression
 * succeeds, otherwise it aborts. getBitmap decodes a snapshot's stream and closes the snapshot
 * afterwards. Both methods map the caller's key to the decimal text of its hashCode, so keys with
 * equal hash codes share one entry. When the cache could not be opened, both calls do nothing.
 */
package com.payumoney.graphics.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * Disk image cache implementation
 */

public class DiskBitmapCache implements ImageCache {

    /**
     * Buffer size in bytes (8 * 1024 = 8192), used for both the write stream and the read stream.
     */
    private static int bufferSize = 8 * 1024;
    private Context context;
    private CompressFormat compressFormat = CompressFormat.JPEG;
    private int quality = 70;
    private String cacheKey = null;
    private int maxSize = 0;
    private DiskLruCache diskCache;

    /**
     * The cache folder is getCacheDir() plus uniqueName. If DiskLruCache.open throws, only the
     * stack trace is printed, diskCache stays null, so nothing is stored or found, and
     * compressFormat and quality keep their JPEG/70 defaults.
     */
    public DiskBitmapCache(Context c, String uniqueName, int diskCacheSize,
            CompressFormat compressFormat, int quality) {
        try {
            File diskCacheDir = cacheFile(c, uniqueName);
            context = c;
            cacheKey = uniqueName;
            maxSize = diskCacheSize;
            // App version 1 and one value per entry, so index 0 in writeBitmap and getBitmap is
            // that single value. maxSize is the byte limit past which least recently used entries
            // are evicted.
            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, maxSize);
            this.compressFormat = compressFormat;
            this.quality = quality;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write bitmap to a file
     */
    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor)
            throws IOException {

        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
            // compress returns false when the bitmap cannot be encoded, and putBitmap then aborts
            // the edit. The finally block closes the stream even if compress throws.
            return bitmap.compress(compressFormat, quality, out);
        } finally {
            if (out != null) {
                out.close();
            }

        }
    }

    private File cacheFile(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {

        DiskLruCache.Editor editor = null;
        if (diskCache == null)
            return;
        try {
            // edit returns null while another edit of the same key is open, and the bitmap is then
            // simply not stored.
            editor = diskCache.edit(String.valueOf(key.hashCode()));

            if (editor != null) {
                if (writeBitmap(bitmap, editor)) {
                    diskCache.flush();
                    editor.commit();
                } else {
                    editor.abort();
                }
            }
        } catch (IOException e) {
            // The failed edit is aborted so the entry is not left open; an error from abort itself
            // is dropped.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ie) {}
        }

    }

    @Override
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snap = null;
        if (diskCache == null)
            return null;

        try {
            snap = diskCache.get(String.valueOf(key.hashCode()));

            if (snap == null) {
                return null;
            }

            final InputStream in = snap.getInputStream(0);

            if (in != null) {
                // decodeStream returns null for data it cannot decode, so a corrupt entry also
                // reads as a miss.
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in, bufferSize));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snap != null) {
                snap.close();
            }
        }

        return bitmap;
    }

}
