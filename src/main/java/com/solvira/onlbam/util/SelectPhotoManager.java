/*
 * Lets an Activity pick a gallery image, crop it with uCrop, and get back a downscaled,
 * EXIF-rotated copy saved under the public Pictures/onlbam folder. doPickFromGallery asks for
 * storage permission and launches the picker. The host Activity must forward its onActivityResult
 * here, which sends the pick result to doCrop and the crop result through decoding, resizing,
 * rotating and storeCropImage. The picked and cropped URIs are kept in static fields shared
 * between these steps, so a crop result can only be handled after doCrop has set mCropImageUri.
 * Outcomes reach the caller only through PhotoSelectCallback, which must be set before picking
 * starts.
 */
package com.solvira.onlbam.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.solvira.onlbam.R;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SelectPhotoManager {

    private final String TAG = "SelectPhotoManager";
    private final String SDCARD_FOLDER = "onlbam";
    /**
     * Longest side, in pixels, above which getRatio starts downsampling.
     */
    private final int MAX_RESOLUTION = 800;
    /**
     * Limit in kilobytes, compared with the saved file's length divided by 1024, so 5120 KB is 5
     * MB.
     */
    private final int MAX_IMAGE_SIZE = 5120;

    /**
     * Request code for the gallery picker; onActivityResultOk tells it apart from
     * UCrop.REQUEST_CROP, so the two values must differ.
     */
    public static final int PICK_FROM_FILE = 2;
    /**
     * Type codes passed to onFailedSelectImage: 3000 when writing the file throws an IOException,
     * 3001 when the saved file exceeds MAX_IMAGE_SIZE.
     */
    public static final int PHOTO_SELECT_FAILED_BY_CRASH = 3000;
    public static final int PHOTO_SELECT_FAILED_BY_SIZE_LIMIT = 3001;

    private Activity mActivity = null;
    private PhotoSelectCallback mCallback = null;
    /**
     * Static, so every instance shares them: mImageCaptureUri holds the picked source and
     * mCropImageUri the uCrop destination that the REQUEST_CROP branch later reads and deletes.
     */
    private static Uri mImageCaptureUri, mCropImageUri;
    /**
     * m_isCrop has no setter here, so picks go through doCrop first; m_isCrop_Freestyle switches
     * uCrop between free cropping and a fixed 1:1 ratio.
     */
    private boolean m_isCrop = true, m_isCrop_Freestyle = false;

    /**
     * Leaves mActivity null; the picking and decoding methods dereference mActivity, so the flow
     * needs the Activity constructor.
     */
    public SelectPhotoManager(){

    }

    public SelectPhotoManager(Activity activity){
        Log.d(TAG, "SelectPhotoManager");
        Log.d(TAG, activity.getClass().getSimpleName());

        mActivity = activity;
    }

    public void setPhotoSelectCallback(PhotoSelectCallback callback){
        mCallback = callback;
    }

    public interface PhotoSelectCallback{
        void onPermissionUpdated(int type, boolean result);
        void onSelectImageDone(Bitmap image, File file);
        void onFailedSelectImage(int type, String message);
        void onDeleteImage();
    }

    /**
     * Deletes the regular files in Pictures/onlbam, then the folder itself; File.delete on a
     * directory only succeeds when it is empty, so a subfolder keeps it in place. The exists check
     * guards the loop because listFiles returns null for a missing folder.
     */
    public void removeTempFile(){
        File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SDCARD_FOLDER);

        File[] tempFiles = mediaStorage.listFiles();

        if(mediaStorage.exists()) {
            for (File file : tempFiles) {
                if (file != null && file.isFile()) {
                    file.delete();
                }
            }
        }

        mediaStorage.delete();
    }

    public void setIsCropFreestyle(boolean enable){
        m_isCrop_Freestyle = enable;
    }


    /**
     * Requests WRITE_EXTERNAL_STORAGE through TedPermission. A grant, or a denial that
     * checkSelfPermission still reports as granted, reports onPermissionUpdated(1, true) and opens
     * the image picker with PICK_FROM_FILE; otherwise onPermissionUpdated(1, false) is reported
     * and nothing is launched.
     */
    public void doPickFromGallery(){
        TedPermission.with(mActivity)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        mCallback.onPermissionUpdated(1, true);

                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                        mActivity.startActivityForResult(intent, PICK_FROM_FILE);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            mCallback.onPermissionUpdated(1, true);

                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                            mActivity.startActivityForResult(intent, PICK_FROM_FILE);

                        }
                        else
                            mCallback.onPermissionUpdated(1, false);
                    }
                })
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }


    /**
     * The host Activity must call this from its own onActivityResult. Any non-OK result, such as a
     * cancelled pick or crop, ends here with no callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        Log.d(TAG, "requestCode : " + requestCode);
        Log.d(TAG, "resultCode : " + resultCode);
        Log.d(TAG, "data : " + data);

        Log.i(TAG, "m_resultCode = " + resultCode);
        Log.i(TAG, "m_Activity.RESULT_OK = " + Activity.RESULT_OK);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        onActivityResultOk(requestCode, resultCode, data);
    }


    private void onActivityResultOk(int requestCode, int resultCode, Intent data) {
        // Crop finished: the file uCrop wrote at mCropImageUri is decoded again at reduced size
        // rather than read from the result Intent.
        if (requestCode == UCrop.REQUEST_CROP) {
            if(mCropImageUri == null)
                return;

            BitmapFactory.Options options = getBitmapFactoryFromUri(mCropImageUri);

            // BitmapFactory sets outWidth and outHeight to -1 when the bounds cannot be decoded;
            // in that case nothing is stored and no callback fires.
            if(options.outWidth == -1 || options.outHeight == -1)
                return;

            double ratio = getRatio(options);

            Bitmap tempBmp = getResizeBitmapFromUriWithRatio(mCropImageUri,ratio);
            if(tempBmp == null)
                return;

            // Seconds since the epoch, so two results within the same second get the same file
            // name.
            String ts = String.valueOf(System.currentTimeMillis() / 1000);

            LogUtil.d(TAG + ", crop ts : "  + ts);
            LogUtil.d(TAG + ", crop mImageCaptureUri : " + mImageCaptureUri);

            String fileName = "crop" + "_" + ts + ".png";

            File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SDCARD_FOLDER);

            mediaStorage.mkdirs();

            Uri cropImageUri = Uri.fromFile(new File(mediaStorage.toString(), fileName));


            // EXIF is read from the uCrop output path, since that is the file that was decoded.
            tempBmp = checkOrientationAndRotate(tempBmp, mCropImageUri.getPath());

            storeCropImage(tempBmp, cropImageUri.getPath());

            // Asks the media scanner to index the folder; any exception from the broadcast is
            // ignored.
            try{
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SDCARD_FOLDER);

                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                mActivity.sendBroadcast(mediaScanIntent);
            }catch (Exception e){

            }

            // uCrop's output is no longer needed; the picked original is left alone.
            File file = new File(mCropImageUri.getPath());
            if(file.exists()){
                file.delete();
            }

        } else if (requestCode == PICK_FROM_FILE) {
            // The picked content URI; doCrop uses it as the uCrop source.
            mImageCaptureUri = data.getData();

            Log.d(TAG, "requestCode == PICK_FROM_FILE");
            Log.d(TAG, "mImageCaptureUri : " + mImageCaptureUri);

            boolean failed = true;

            // failed stays true if cropping is off or uCrop's activity cannot be started, and then
            // the picked image is decoded and stored directly as pick_<seconds>.png.
            if (m_isCrop) {
                try {
                    doCrop();

                    failed = false;
                } catch (ActivityNotFoundException e) {
                    failed = true;
                }
            }

            if (failed) {
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                LogUtil.d(TAG + ", pick ts : " + ts);
                LogUtil.d(TAG + ", pick mImageCaptureUri : " + mImageCaptureUri);

                String fileName = "pick" + "_" + ts + ".png";

                File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SDCARD_FOLDER);
                mediaStorage.mkdirs();

                File file = new File(mediaStorage.toString(), fileName);

                Uri PickImageUri = Uri.fromFile(file);

                BitmapFactory.Options options = getBitmapFactoryFromUri(mImageCaptureUri);

                if (options.outWidth == -1 || options.outHeight == -1)
                    return;

                double ratio = getRatio(options);

                Bitmap tempBmp = getResizeBitmapFromUriWithRatio(mImageCaptureUri, ratio);

                if (tempBmp == null)
                    return;


                tempBmp = checkOrientationAndRotate(tempBmp, mImageCaptureUri.getPath());

                storeCropImage(tempBmp, PickImageUri.getPath());

                try{
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    File scanFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SDCARD_FOLDER);

                    Uri contentUri = Uri.fromFile(scanFile);

                    mediaScanIntent.setData(contentUri);
                    mActivity.sendBroadcast(mediaScanIntent);
                }catch (Exception e){

                }

                if(file.exists()){
                    file.delete();
                }
            }
        }
    }

    /**
     * Decodes the stream at uri with the inSampleSize from getPowerOfTwoForSampleRatio, so the
     * bitmap shrinks by a power of two. Returns null if decoding fails; an IOException while
     * opening or closing is swallowed.
     */
    public Bitmap getResizeBitmapFromUriWithRatio(Uri uri, double ratio){
        InputStream is = null;
        Bitmap tempBmp = null;
        try {
            is = mActivity.getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
            tempBmp = BitmapFactory.decodeStream(is, null, options);

            is.close();
        } catch (IOException e) {

        }

        return tempBmp;
    }

    /**
     * Takes the longer side and divides as ints before widening to double, so the ratio is whole:
     * a 3000 px side gives 3000 / 800 = 3.0, while any side up to 800 gives 1.
     */
    public double getRatio(BitmapFactory.Options options) {
        int original = (options.outHeight >= options.outWidth) ? options.outHeight : options.outWidth;

        if (original > MAX_RESOLUTION) {
            return original / MAX_RESOLUTION;
        } else
            return 1;
    }

    /**
     * Decodes only the image bounds (inJustDecodeBounds), so no pixel memory is allocated; callers
     * read outWidth and outHeight from the returned options.
     */
    public BitmapFactory.Options getBitmapFactoryFromUri(Uri uri) {
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            is = mActivity.getContentResolver().openInputStream(uri);

            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapFactory.decodeStream(is, null, options);

            is.close();
        } catch (IOException e) {

        }

        return options;
    }

    /**
     * Rotates by the EXIF orientation read from the file at path. Only the 90, 180 and 270 degree
     * cases rotate, so mirrored orientations and unreadable files (where orientation stays -1)
     * return the bitmap unchanged.
     */
    public Bitmap checkOrientationAndRotate(Bitmap bitmap, String path){
        ExifInterface exif;
        int orientation = -1;
        Bitmap retBitmap = bitmap;

        try {
            exif = new ExifInterface(path);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e1) {

        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                retBitmap = rotateImage(retBitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                retBitmap = rotateImage(retBitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                retBitmap = rotateImage(retBitmap, 270);
                break;
        }

        return retBitmap;
    }

    /**
     * Creates Pictures/onlbam and points mCropImageUri at <seconds>.png there before starting
     * uCrop, so the REQUEST_CROP branch can find the output. uCrop.start can throw
     * ActivityNotFoundException, which onActivityResultOk catches to fall back to storing the
     * image without cropping.
     */
    private void doCrop() {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String fileName = ts + ".png";

        File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SDCARD_FOLDER);
        tempFile.mkdirs();

        mCropImageUri = Uri.fromFile(new File(tempFile.toString(), fileName));

        UCrop uCrop = UCrop.of(mImageCaptureUri, mCropImageUri);

        UCrop.Options options = new UCrop.Options();

        // Freestyle lets the user drag any crop shape; otherwise the crop is locked to a square.
        if (m_isCrop_Freestyle)
            options.setFreeStyleCropEnabled(true);
        else
            uCrop.withAspectRatio(1, 1);

        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.SCALE, UCropActivity.NONE);
        options.setStatusBarColor(Color.parseColor("#383f4b"));

        uCrop.withOptions(options);
        uCrop.start(mActivity);
    }

    /**
     * Writes bitmap as JPEG at quality 100 to path and reports the result. A size in kilobytes
     * over MAX_IMAGE_SIZE triggers the size-limit failure and deletes the file. An IOException
     * triggers the crash failure with the exception text. Otherwise onSelectImageDone receives the
     * bitmap and the file.
     */
    private void storeCropImage(Bitmap bitmap, String path) {
        File copyFile = new File(path);

        try {
            copyFile.createNewFile();

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(copyFile));

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);


            String fileSize_str = String.valueOf(copyFile.length() / 1024);

            if (Integer.parseInt(fileSize_str) > MAX_IMAGE_SIZE) {
                mCallback.onFailedSelectImage(PHOTO_SELECT_FAILED_BY_SIZE_LIMIT, mActivity.getResources().getString(R.string.image_max_size_limit_msg));

                out.close();
                if(copyFile.exists())
                    copyFile.delete();
                return;
            }

            out.flush();
            out.close();

            mCallback.onSelectImageDone(bitmap, copyFile);
        } catch (IOException e) {
            mCallback.onFailedSelectImage(PHOTO_SELECT_FAILED_BY_CRASH, e.toString());

            if(copyFile.exists())
                copyFile.delete();
        }

    }

    /**
     * Returns a new bitmap rotated by degree; createBitmap sizes the result to the rotated bounds,
     * so a 90 degree turn swaps width and height, and true enables filtering.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }


    /**
     * Rounds ratio down to a power of two for inSampleSize: 3.0 gives 2, 5.0 (from a 4032 px side)
     * gives 4, and 1.0 gives 1. Ratios below 1 floor to 0, where highestOneBit returns 0, so 1 is
     * used instead.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }
}
