/*
 * Stand-in for AdvancedLuban (not served here): scales an image down to fit the asked width and
 * height and compresses it, lowering the quality until it fits the asked size in KB, into a new
 * file in the cache folder.
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Luban {
    public static final int CUSTOM_GEAR = 4;

    private final Context context;
    private final File file;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int maxSize, maxWidth, maxHeight;

    private Luban(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /**
     * The gear is ignored: the max width, height and size always apply here, while the library
     * uses them only with CUSTOM_GEAR.
     */
    public Luban putGear(int gear) {
        return this;
    }

    public Luban setCompressFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public Luban setMaxSize(int kilobytes) {
        maxSize = kilobytes;
        return this;
    }

    public Luban setMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public Luban setMaxHeight(int height) {
        maxHeight = height;
        return this;
    }

    /**
     * Runs on the calling thread, so every listener call comes before launch returns; the library
     * compresses in the background and calls back on the main thread.
     */
    public void launch(OnCompressListener listener) {
        listener.onStart();
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) throw new IllegalArgumentException("Not an image: " + file);
            float scale = 1f;
            if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
            if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 95;
            do {
                bytes.reset();
                bitmap.compress(format, quality, bytes);
                quality -= 10;
            } while (maxSize > 0 && bytes.size() > maxSize * 1024 && quality > 0);
            File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis()
                    + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bytes.writeTo(stream);
            }
            listener.onSuccess(out);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
