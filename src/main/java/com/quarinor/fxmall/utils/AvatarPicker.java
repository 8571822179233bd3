/*
 * Supports picking an avatar: openCamera() has the camera write a photo to a shared file,
 * cropSavedAvatar() sends that file to the system cropper, and bitmapToBase64() encodes the
 * returned bitmap as text. The static avatarFile carries the photo between these calls, so
 * openCamera must run before cropSavedAvatar, and cropImage clears it afterwards. Request codes
 * 102 and 103 let the calling activity tell the camera result from the crop result.
 */
package com.quarinor.fxmall.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.orhanobut.logger.Logger;
import com.quarinor.fxmall.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * @description 获取相册图片转base64，拍照所必要的各种类
 */
public class AvatarPicker {

    /**
     * Set by openCamera, read by cropSavedAvatar, and set back to null by cropImage; null means no
     * photo is waiting to be cropped.
     */
    public static File avatarFile;

    /**
     * 图片转成base64
     */
    public static String bitmapToBase64(Bitmap bitmap) throws Exception {
        String result;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 50 has no effect; Base64.DEFAULT also
            // inserts line breaks into the output. Any exception makes the method return null
            // instead of throwing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static void openCamera(Activity activity) {
        Uri avatarUri;
        // Without mounted external storage the method returns without starting the camera, so no
        // result with code 102 arrives.
        if (isSdCardMounted()) {

            avatarFile = new File(Environment.getExternalStorageDirectory(), "avatar.png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                avatarUri = FileProvider.getUriForFile(activity, "com.quarinor.fxmall.fileprovider", avatarFile);
                Logger.d(avatarUri);
            } else {
                avatarUri = Uri.fromFile(avatarFile);
            }
            Intent intent = new Intent(activity.getString(R.string.camera_capture));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Logger.d(intent);
            }
            Logger.d(activity);
            // This replaces the action taken from the string resource, so the camera is always
            // requested through ACTION_IMAGE_CAPTURE.
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
            activity.startActivityForResult(intent, 102);
        }
    }


    private static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 裁剪
     */
    public static void cropImage(Activity activity, Uri uri) {
        try {
            // 调用系统中自带的图片剪裁
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX , aspectY :宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY : 裁剪图片后宽高
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("noFaceDetection", true);
            // return-data asks the cropper to put the 250 by 250 bitmap in the result intent
            // rather than only writing a file.
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent, 103);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs as soon as the crop activity has been launched, not when it finishes;
            // deleteOnExit removes the photo only when the process exits, and nulling the field
            // means a second cropSavedAvatar needs a new photo.
            if (avatarFile != null && avatarFile.exists()) {
                avatarFile.deleteOnExit();
                avatarFile = null;
            }
        }
    }

    public static void cropSavedAvatar(Activity activity) {
        if (avatarFile != null && avatarFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Uses the same FileProvider authority as openCamera, so the uri refers to the
                // file the camera wrote to.
                cropImage(activity, FileProvider.getUriForFile(activity,
                        "com.quarinor.fxmall.fileprovider", AvatarPicker.avatarFile));
            } else {
                cropImage(activity, Uri.fromFile(avatarFile));
            }
        }
    }


}
