/*
 * Lets a Weex page change the user's avatar. changeImage records the user id, requests camera and
 * storage permission, and shows a bottom popup; its buttons, handled in onClick, open the camera
 * or the gallery through ChangeImageUtils. Results come back in onActivityResult. A camera photo
 * is rotated by the degree read from the file if needed, a gallery pick is resolved to a path, and
 * both go to cropping. The crop result is uploaded under the stored userId, and the returned image
 * URL is fired to the page as the global event changeImageForAndroid. changeImage must run first,
 * because the later steps rely on the helper, the popup and the userId it sets up.
 */
package com.alvanix.cheyouxuan.extend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.bean.ChangeImageInfo;
import com.alvanix.cheyouxuan.net.RequestManager;
import com.alvanix.cheyouxuan.util.ChangeImageUtils;
import com.alvanix.cheyouxuan.view.ChoosePicturePopupWindow;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：更换图片模块
 */
public class ChangeImageModule extends WXModule implements View.OnClickListener {

    private static final String TAG = "ChangeImageModule";

    /**
     * Tracks the permission subscriptions. clear() and the error callback empty it.
     */
    private CompositeDisposable compositeDisposable;

    private RxPermissions rxPermissions;
    private ChoosePicturePopupWindow choosePicturePopupWindow;
    /**
     * Created in choosePicture. onActivityResult dereferences it without a check, so it must exist
     * before any result arrives.
     */
    private ChangeImageUtils changeImageUtils;
    /**
     * Inflated once with no parent and used only to supply the popup's anchor view.
     */
    private View rootView;
    /**
     * Kept across calls and read when the crop result is uploaded.
     */
    private String userId;


    /**
     * 更改图片
     *
     * @param id userId
     */
    @JSMethod
    public void changeImage(String id) {
        Log.e(TAG, "changeImage: " + id);
        // A null id keeps the previous value: changeImage("42") followed by changeImage(null)
        // still uploads under "42".
        if (id != null) {
            userId = id;
        }
        Log.e(TAG, "changeImage: userId: \t" + userId);
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getContext());
        }
        // With several permissions, RxPermissions emits a single Boolean that is true only when
        // all of them are granted.
        compositeDisposable.add(
                rxPermissions.request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                                       @Override
                                       public void accept(Boolean aBoolean) throws Exception {
                                           if (aBoolean) {
                                               choosePicture();
                                           } else {
                                               Toast.makeText(mWXSDKInstance.getContext(), "您拒绝了权限", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }, new Consumer<Throwable>() {
                                       @Override
                                       public void accept(Throwable throwable) throws Exception {
                                           // An error in the permission flow disposes every
                                           // subscription tracked so far.
                                           compositeDisposable.clear();
                                       }
                                   }
                        )
        );
    }

    /**
     * 清除资源
     */
    @JSMethod
    public void clear() {
        // CompositeDisposable.clear disposes the current subscriptions but leaves the container
        // usable for the next changeImage call.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    /**
     * 选择图片
     */
    private void choosePicture() {
        if (changeImageUtils == null) {
            changeImageUtils = new ChangeImageUtils(mWXSDKInstance.getUIContext());
        }
        if (choosePicturePopupWindow == null) {
            // The module itself is the popup's click listener, so onClick receives its button
            // taps.
            choosePicturePopupWindow = new ChoosePicturePopupWindow(mWXSDKInstance.getContext(), this);
        }
        if (rootView == null) {
            rootView = LayoutInflater.from(mWXSDKInstance.getUIContext()).inflate(R.layout.layout_change_picture, null);
        }
        // The popup is anchored to the bottom centre through a view taken from the detached
        // layout.
        View view = rootView.findViewById(R.id.layout_choose_root);
        choosePicturePopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each request code is tested separately, and only one branch can match a given result. Camera
     * and gallery results lead to crop, and the crop result leads to upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK skips all handling here but still reaches super.
        if (resultCode == Activity.RESULT_OK) {
            //拍照，处理图片
            if (requestCode == ChangeImageUtils.REQUEST_CAMERA) {
                // Without a recorded photo path, nothing is cropped and the flow stops.
                if (null != changeImageUtils.currentPhotoPath) {
                    String path = changeImageUtils.currentPhotoPath;
                    int degree = changeImageUtils.readPictureDegree(path);
                    // For a rotated photo, the rotated bitmap is saved and that file is cropped;
                    // if saving returns null, nothing is cropped. A photo with degree 0 is cropped
                    // as is.
                    if (degree != 0) {
                        Bitmap bitmap = changeImageUtils.toTurn(path, degree);
                        File file = changeImageUtils.saveBitmapFile(path, bitmap);
                        if (file != null) {
                            path = file.getAbsolutePath();
                            changeImageUtils.crop(path);
                        }
                    } else {
                        changeImageUtils.crop(path);
                    }
                }
            }

            //处理相册数据
            if (requestCode == ChangeImageUtils.REQUEST_GALLERY) {
                // A gallery result without data is ignored.
                if (null != data) {
                    String path = changeImageUtils.handleImage(data);
                    changeImageUtils.crop(path);
                }
            }

            //处理裁剪后的图片并上传至服务器
            if (requestCode == ChangeImageUtils.REQUEST_CROP) {
                // Without a userId, no upload happens and the temporary files stay in place.
                if (userId != null) {
                    if (changeImageUtils.mCropImageFile != null) {
                        Log.e(TAG, "onActivityResult: not null\t" + changeImageUtils.mCropImageFile.getAbsolutePath());
                        // The cropped file is sent as the form field "img" with file name
                        // "compress.jpg", together with userId, to the avatar endpoint.
                        RequestManager.getInstance(mWXSDKInstance.getContext()).uploadFile("https://app.example/v1/car/user/avatar", userId, "img", "compress.jpg", changeImageUtils.mCropImageFile, new RequestManager.ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(String result) {
                                Log.e(TAG, "onReqSuccess: " + result);
                                // Only bodies starting with "{" are parsed. Code 200 forwards the
                                // returned image URL to the page, any other code shows the
                                // upload-error toast, and other bodies skip straight to cleanup.
                                if (result != null && result.startsWith("{")) {
                                    ChangeImageInfo changeImageInfo = JSONObject.parseObject(result, ChangeImageInfo.class);
                                    if (changeImageInfo != null) {
                                        if (changeImageInfo.getCode() == 200) {
                                            String url = changeImageInfo.getImg();
                                            sendMessageToWeex(url);
                                        } else {
                                            Toast.makeText(mWXSDKInstance.getContext(), R.string.upload_image_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                // Cleanup runs after every success callback, whatever the parsing
                                // outcome.
                                deleteTempFile();
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                Log.e(TAG, "onReqFailed: " + errorMsg);
                                Toast.makeText(mWXSDKInstance.getContext(), R.string.upload_image_error, Toast.LENGTH_SHORT).show();
                                // A failed upload also cleans up, after the error toast.
                                deleteTempFile();
                            }
                        });
                    } else {
                        Log.e(TAG, "onActivityResult: null");
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传完成后删除缓存文件
     */
    private void deleteTempFile() {
        // Two fixed-name files in the external storage root are removed. Each is deleted only if
        // it exists and is a regular file, so a directory with that name is left alone.
        File cyxOriginalImage = new File(Environment.getExternalStorageDirectory(), "cyx_original.png");
        File cyxCompressImage = new File(Environment.getExternalStorageDirectory(), "cyx_compress.jpg");
        if (cyxOriginalImage.exists() && cyxOriginalImage.isFile()) {
            cyxOriginalImage.delete();
            Log.e(TAG, "deleteTempFile: delete original file");
        }
        if (cyxCompressImage.exists() && cyxCompressImage.isFile()) {
            cyxCompressImage.delete();
            Log.e(TAG, "deleteTempFile: delete compress file");
        }
    }

    private void sendMessageToWeex(String url) {
        Log.e(TAG, "sendMessageToWeex: outer\t" + url);
        // An empty URL sends nothing. Otherwise the page receives {"url": url} through the global
        // event.
        if (!url.isEmpty()) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            if (mWXSDKInstance != null) {
                Log.e(TAG, "sendMessageToWeex: inner\t" + url);
                mWXSDKInstance.fireGlobalEventCallback("changeImageForAndroid", params);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Camera and gallery act only after choosePicture has created the helper, and they dismiss
        // the popup before launching. Cancel only dismisses.
        switch (view.getId()) {
            case R.id.line_open_camera: //相机
                if (changeImageUtils != null) {
                    if (choosePicturePopupWindow != null) {
                        choosePicturePopupWindow.dismiss();
                    }
                    changeImageUtils.openCamera();
                }
                break;
            case R.id.line_open_gallery:  //相册
                if (changeImageUtils != null) {
                    if (choosePicturePopupWindow != null) {
                        choosePicturePopupWindow.dismiss();
                    }
                    changeImageUtils.toGallery();
                }
                break;
            case R.id.line_cancel: //取消
                if (choosePicturePopupWindow != null) {
                    choosePicturePopupWindow.dismiss();
                }
                break;
            default:
                break;
        }

    }
}
