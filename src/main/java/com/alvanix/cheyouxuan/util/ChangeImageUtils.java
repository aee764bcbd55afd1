/*
 * Carries out the platform steps of changing an avatar for one activity: starting the camera or
 * gallery, turning a gallery answer into a path, straightening a photo by its EXIF orientation,
 * saving it, and starting the system crop. The public currentPhotoPath and mCropImageFile are set
 * when a request starts and read when its result arrives, so the same instance must handle both.
 */
package com.alvanix.cheyouxuan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 更换头像：拍照、相册、旋转、裁剪
 */
public class ChangeImageUtils {

    /**
     * Request codes for startActivityForResult; the activity's result arrives tagged with one of
     * them, which tells the three answers apart.
     */
    public static final int REQUEST_CAMERA = 272;
    public static final int REQUEST_CROP = 273;
    public static final int REQUEST_GALLERY = 274;

    private Activity activity;
    /**
     * 拍照保存的路径
     */
    public String currentPhotoPath;
    /**
     * 裁剪后的图片
     */
    public File mCropImageFile;

    public ChangeImageUtils(Context context) {
        // The context must be an Activity, since results come back to it; any other context throws
        // ClassCastException here.
        this.activity = (Activity) context;
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        // The same file in the external storage root is reused, so each photo replaces the
        // previous one.
        File file = new File(Environment.getExternalStorageDirectory(), "cyx_original.png");
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 打开相册
     */
    public void toGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 相册返回的图片路径
     */
    public String handleImage(Intent data) {
        Uri uri = data.getData();
        // A file URI already names the path; other URIs are looked up in the media DATA column,
        // and the result is null when the query gives no cursor or no row. data must not be null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 读取图片的旋转角度
     */
    public int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // EXIF rotate-90 yields 90, which toTurn applies clockwise; flips, transposes, a
            // missing tag and an unreadable file all yield 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 旋转图片
     */
    public Bitmap toTurn(String path, int degree) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 swaps the sides, so a 4 by 2 bitmap comes out 2 by 4; true filters the
        // resampled pixels. The path must decode to a bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 保存图片，失败时返回null
     */
    public File saveBitmapFile(String path, Bitmap bitmap) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always JPEG at quality 100, whatever the path's extension; an existing file is
            // overwritten, and an IOException on opening or closing returns null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 系统裁剪
     */
    public void crop(String path) {
        // Set before the crop starts so the result handler knows where the cropped image was
        // written.
        mCropImageFile = new File(Environment.getExternalStorageDirectory(), "cyx_compress.jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // Asks for a 1:1 selection scaled to 300 by 300, written to mCropImageFile rather than
        // returned in the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropImageFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
