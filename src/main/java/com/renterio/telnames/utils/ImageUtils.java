/*
 * Loads, rotates, stores and reshapes bitmaps. RotateBitmap reads the image's rotation through
 * rotationForImage, measures it with a bounds-only decode, picks a sample size with
 * calculateInSampleSize, and when a rotation is needed writes a rotated JPEG through writeImage
 * into a folder chosen by getCacheDir. getCacheDir prefers a Telnames folder on external storage
 * and falls back to the internal cache, emptying that fallback folder on use; clearUploaderCache
 * and cleanUpFolder delete files in these folders. The remaining methods decode a URI with a
 * fallback image, save a bitmap under a fixed file name, and mask a bitmap to rounded corners.
 */
package com.renterio.telnames.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * decodes the image behind the uri, falling back to the given resource
     */
    public static Bitmap bitmapFromStream(Uri imgUri, int inSampleSize, int fromResourceId, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize; // 1 original fullsize, 2 half av
        Bitmap bitmap = null;

        // Set only when the stream decoded; otherwise the finally block decodes the resource with
        // the same sample size after a failed open, a null decode or any Exception, and that
        // result is returned.
        boolean bBitmapGenerated = false;

        try {
            InputStream imgStream = context.getContentResolver().openInputStream(imgUri);
            bitmap = BitmapFactory.decodeStream(imgStream, null, options);
            if (bitmap != null) {
                bBitmapGenerated = true;
                return bitmap;
            }
        } catch(OutOfMemoryError err) {
            AppLog.e(ImageUtils.class.getSimpleName(),"out of mem");
            // the fallback is still decoded below, but nothing is returned
            return null;
        } catch (Exception e) {
            AppLog.exception(ImageUtils.class.getCanonicalName(),e,"failed to decode bitmap from stream");
        } finally{
            if (!bBitmapGenerated) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), fromResourceId, options);
            }
        }

        return bitmap;
    }

    /**
     * Unlike the resource overload, the fallback is returned for a null decode or an Exception,
     * but an OutOfMemoryError leaves the result null.
     */
    public static Bitmap bitmapFromStream(Uri imgUri, int inSampleSize, Bitmap fallbackBitmap, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize; // 1 original fullsize, 2 half av
        Bitmap bitmap = null;
        try {
            InputStream imgStream = context.getContentResolver().openInputStream(imgUri);
            bitmap = BitmapFactory.decodeStream(imgStream, null, options);
            if (bitmap == null) {
                bitmap = fallbackBitmap;
            }
        } catch(OutOfMemoryError err) {
            AppLog.e(ImageUtils.class.getSimpleName(),"out of mem");
        } catch (Exception e) {
            AppLog.exception(ImageUtils.class.getCanonicalName(),e,"failed to decode bitmap from stream");
            bitmap = fallbackBitmap;
        }
        return bitmap;
    }


    /**
     * Needs options filled by an inJustDecodeBounds decode. The ratio uses the shorter side:
     * 4000x3000 against 2048x1536 gives round(3000/1536) = 2, while a 3000x4000 portrait gives
     * round(3000/2048) = 1. A thin image can give 0, e.g. 2100x600 gives round(600/1536) = 0,
     * which BitmapFactory treats like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqH || width > reqW) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqH);
            }
            else {
                inSampleSize = Math.round((float)width / (float)reqW);
            }
        }
        return inSampleSize;
    }

    /**
     * Returns aTmpFile unchanged when no rotation is needed or an Exception occurs, the path of a
     * new rotated JPEG in the cache on success, and null on OutOfMemoryError.
     */
    public static String RotateBitmap(Context context, final String aTmpFile, final Uri imgUri){
        String returnImg = aTmpFile;
        Bitmap bitmap = null;
        Bitmap tempBitmap = null;
        Matrix matrix = new Matrix();
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // heap statistics; only the free heap is used below
            long max = Runtime.getRuntime().maxMemory();
            long heapSize = Runtime.getRuntime().totalMemory();
            long heapRemaining = Runtime.getRuntime().freeMemory();
            long nativeUsage = Debug.getNativeHeapAllocatedSize();
            long available = max - (heapSize - heapRemaining + nativeUsage);
            // Read before any decode; a rotation of 0 skips the full decode entirely.
            final float rotation = ImageUtils.rotationForImage(context, imgUri);
            options.inJustDecodeBounds = true;
            // Returns no bitmap and only fills outWidth and outHeight; this stream is spent, so
            // the full decode below opens the URI again.
            BitmapFactory.decodeStream(context.getContentResolver().openInputStream(imgUri), null, options);
            // Calculate inSampleSize
            int sizeInPixels = options.outWidth * options.outHeight;
            //scale to current img size, but keep in range 1536 x 2048
            if (options.outWidth > 2048 || options.outHeight > 1536) {
                // Only reached for images wider than 2048 or taller than 1536; e.g. 4000x3000 gets
                // 2, halving each side to 2000x1500.
                options.inSampleSize = calculateInSampleSize(options,  2048, 1536);
            }

            if(sizeInPixels > heapRemaining) {
                //rotating and scaling need two instances of bitmap : out of mem
                // so we must scale the original again
                if (options.inSampleSize <= 2) {
                    // Sample sizes 0, 1 and 2 all become 2 while larger ones stay, so this decode
                    // is at least halved per side.
                    options.inSampleSize = 2;
                }
                System.gc ();
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            if(rotation != 0f) {
                matrix.preRotate(rotation);
                bitmap =  BitmapFactory.decodeStream(context.getContentResolver().openInputStream(imgUri), null, options);
                if (bitmap != null) {
                    // Allocates a second, filtered bitmap beside the decoded one; for 90 or 270
                    // degrees its width and height are swapped.
                    tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    String newPath = writeImage(context, aTmpFile, tempBitmap);
                    // If the write fails, the original path is kept.
                    if (newPath != null) {
                        returnImg = newPath;
                    }
                }
            }
        } catch(OutOfMemoryError err) {
            AppLog.e(ImageUtils.class.getSimpleName(),"out of mem");
            returnImg = null;
        } catch(Exception exception) {
            AppLog.exception(ImageUtils.class.getSimpleName(), exception, "failed to decode bitmap from stream");
        } finally {
            // Both bitmaps are recycled once writeImage is done with tempBitmap; the method hands
            // back a file path, never a bitmap.
            if(tempBitmap != null) {
                tempBitmap.recycle();
            }
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
        return returnImg;
    }

    /**
     *
     * @param aContext
     *            the application context needed to get the cache directory
     */
    public static void clearUploaderCache(Context aContext) {
        // Clears two folders: a "cache" subfolder of the internal cache dir, then whatever
        // getCacheDir gives for "cache", which is the external Telnames/cache folder when that can
        // be used.
        File cacheDir = aContext.getCacheDir();
        cacheDir = new File(cacheDir.getAbsolutePath() + File.separator + "cache");
        cleanUpFolder(cacheDir);
        cacheDir = getCacheDir(aContext, "cache");
        cleanUpFolder(cacheDir);
    }


    /**
     * Deletes the readable entries directly in the folder; a null or missing folder is ignored,
     * and a non-empty subfolder stays because File.delete does not remove it. listFiles gives null
     * when the path is not a directory or cannot be read.
     */
    private static void cleanUpFolder(File cacheDir) {
        if (cacheDir != null && cacheDir.exists()) {
            File[] cacheFiles = cacheDir.listFiles();
            if (cacheFiles != null) {
                for (int i = 0; i < cacheFiles.length; i++) {
                    if (cacheFiles[i] != null && cacheFiles[i].exists() && cacheFiles[i].canRead()) {
                        cacheFiles[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Returns <external storage>/Telnames/<aFolderName> when it exists or mkdirs creates it;
     * otherwise <internal cache>/<aFolderName>, emptied first if it already exists, or null if it
     * cannot be created. mkdirs is only tried when the folder is missing, so asking for a folder
     * may create it.
     */
    public static File getCacheDir(Context aContext, String aFolderName) {
        File cacheDirInternal = aContext.getCacheDir();
        File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Telnames");
        File cacheDir = null;
        if (rootDir != null) {
            cacheDir = new File(rootDir.getAbsolutePath() + File.separator + aFolderName);
            if (!cacheDir.exists() && !cacheDir.mkdirs() && cacheDirInternal != null) {
                //SD card not available
                cacheDir = new File(cacheDirInternal.getAbsolutePath() + File.separator + aFolderName);
                if (cacheDir.exists()) {
                    //internal dir exist so clean it up and it can be used
                    cleanUpFolder(cacheDir);
                } else if (!cacheDir.mkdirs()) {
                    //internal dir could not be created
                    cacheDir = null;
                }
            }
        }
        return cacheDir;
    }

    /**
     *
     * @param aContext
     *            the application context needed to get the cache directory
     * @param aUrl
     *            the path whose file name prefixes the generated file
     * @param aImageBmp
     *            the bitmap to write
     * @return the path of the generated file
     */
    private static String writeImage(Context aContext, final String aUrl, Bitmap aImageBmp) {
        File imageFile = null;
        String filename = null;

        AppLog.i(TAG, "writeImage() " + aImageBmp.toString() + " bytes for " + aUrl.substring(aUrl.lastIndexOf(File.separator)));

        // Without a cache folder nothing is written and null is returned.
        File cacheDir = getCacheDir(aContext, "cache");
        if (cacheDir != null) {

            FileOutputStream outStream = null;
            try {
                // createTempFile adds a generated part between the prefix and the .JPG suffix, so
                // repeated calls for the same aUrl make distinct files instead of overwriting.
                imageFile = File.createTempFile(aUrl.substring(aUrl.lastIndexOf(File.separator)),".JPG",cacheDir);
                filename = imageFile.getAbsolutePath();
                outStream = new FileOutputStream(imageFile);
                // JPEG quality 95 of 100.
                aImageBmp.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
                outStream.close();
                return filename;
            } catch (IOException e) {
                AppLog.exception(TAG, e, "Error writing the image file: " + e);
            } finally {
                // Covers the paths where createTempFile or compress throws; after success the
                // stream is already closed and closing it again has no effect. The return inside
                // try still passes through here.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        AppLog.exception(TAG, e, "Error closing the image file: " + e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Always writes the same file name, so each call overwrites the previous image; returns null
     * on IOException.
     */
    public static File saveBmpToFile(Context ctx, Bitmap aBmp) {

        File imageFile = null;
        try {
            // getCacheDir may empty an internal images folder before it is used; when it gives
            // null the file goes in the external storage root.
            File cacheDir = getCacheDir(ctx,"images");
            if (cacheDir == null) {
                //cache issue so store it in the folder root
                cacheDir = Environment.getExternalStorageDirectory();
            }
            imageFile = new File(cacheDir, "renterio_profile_logo_galr.jpg");
            OutputStream fOut = new FileOutputStream(imageFile);

            // JPEG quality 85 of 100.
            aBmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            AppLog.e("Cannot write the temporary file");
            imageFile = null;
        }
        return imageFile;
    }

    /**
     * A content URI yields the MediaStore orientation column of the first row as degrees; a file
     * URI maps its EXIF orientation tag; any other scheme, an empty cursor or an EXIF read error
     * gives 0.
     */
    public static float rotationForImage(Context context, Uri imgUri) {
        int orientation = 1;
        if (imgUri.getScheme().equals("content")) {
            // Can read orientation from this URI
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(imgUri, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } else if (imgUri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(imgUri.getPath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                return exifOrientationToDegrees(orientation);
            } catch (IOException ioe) {
                AppLog.exception(ImageUtils.class.getSimpleName(), ioe, "Error checking exif");
            }
        }
        return 0f;
    }

    /**
     * Only the three pure rotation values map to degrees; normal, mirrored and transposed
     * orientations all give 0.
     */
    private static int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Output is always width x height; aPixels is scaled by screen density into the corner radius,
     * e.g. 10 at density 2.0 gives a 20 px radius.
     */
    public static Bitmap getRoundedCornerBitmap(Context aContext,Bitmap aInputBmp, int aPixels,int width, int height, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final float densityMultiplier = aContext.getResources().getDisplayMetrics().density;

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = aPixels*densityMultiplier;

        paint.setAntiAlias(true);
        // Clears to fully transparent so only the mask drawn next is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //draw rectangles over the corners we want to be square
        if (squareTL) {
            // Each flag fills one quadrant to cover that rounded corner, splitting at width/2 and
            // height/2 with integer division, e.g. width 101 splits at 50.
            canvas.drawRect(0, 0,width/2, height/2, paint);
        }
        if (squareTR ){
            canvas.drawRect(width/2,0,width, height/2, paint);
        }
        if (squareBL ){
            canvas.drawRect(0,height/2, width/2, height, paint);
        }
        if (squareBR ){
            canvas.drawRect(width/2, height/2,width, height, paint);
        }

        // SRC_IN keeps input pixels only where the mask is opaque and takes their colour from the
        // input; the input is drawn unscaled at the origin, so any mask area it does not cover
        // keeps the mask colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(aInputBmp, 0,0, paint);

        return output;
    }
}
