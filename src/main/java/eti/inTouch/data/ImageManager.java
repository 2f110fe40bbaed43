package eti.inTouch.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

// Scales a photo file for upload or thumbnail: decoding with down-sampling, fitting inside the
// box, centre crop for thumbnails, and re-encoding as JPEG.
public class ImageManager {

    private final int maxWidth;
    private final int maxHeight;
    private boolean isScale;
    private boolean isResize;
    private boolean isCrop;

    public ImageManager(Context context, int maxWidth, int maxHeight, int quality) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public ImageManager setIsScale(boolean isScale) {
        this.isScale = isScale;
        return this;
    }

    public ImageManager setIsResize(boolean isResize) {
        this.isResize = isResize;
        return this;
    }

    public ImageManager setIsCrop(boolean isCrop) {
        this.isCrop = isCrop;
        return this;
    }

    public Bitmap getFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (isScale) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight)
                sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null)
            return null;

        if (isCrop) {
            int side = Math.min(bmp.getWidth(), bmp.getHeight());
            Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
            return Bitmap.createScaledBitmap(square, Math.min(side, maxWidth), Math.min(side, maxHeight), true);
        }
        if (isResize && (bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight)) {
            float ratio = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
            return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * ratio)), Math.max(1, Math.round(bmp.getHeight() * ratio)), true);
        }
        return bmp;
    }

    public byte[] getRawFromFile(Bitmap bmp, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream))
            return null;
        return stream.toByteArray();
    }
}
