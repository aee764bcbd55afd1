/*
 * A full-screen popup offering camera, gallery and cancel items, all reporting to one click
 * listener supplied by the caller. Releasing a touch above the content's top edge dismisses it. On
 * API 24 and above, showAsDropDown shrinks its height to the screen space below the anchor.
 */
package com.alvanix.cheyouxuan.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alvanix.cheyouxuan.R;

/**
 *
 * 选择图片时，相机和相册的弹窗
 */

public class ChoosePicturePopupWindow extends PopupWindow {
    private View rootView;

    /**
     * 构造方法
     */
    public ChoosePicturePopupWindow(Context context, View.OnClickListener itemListener) {
        super(context);
        this.rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_change_picture, null);
        initView(itemListener);
        initPop();
    }

    private void initPop() {
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes focus while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        //点击内容区域上方时关闭弹窗
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The content's top is read on every touch, so it follows the current layout.
                int height = rootView.findViewById(R.id.layout_choose_root)
                        .getTop();

                int y = (int) event.getY();

                // Only ACTION_UP is checked: with the content top at 1200 px, a release at y = 300
                // dismisses, while one at y = 1300 does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true, so the root consumes every touch that reaches it.
                return true;
            }
        });
    }

    private void initView(View.OnClickListener itemListener) {
        LinearLayout lineOpenCamera = rootView.findViewById(R.id.line_open_camera);
        LinearLayout lineOpenGallery = rootView.findViewById(R.id.line_open_gallery);
        LinearLayout lineCancel = rootView.findViewById(R.id.line_cancel);
        // One listener serves all three items, so the caller must tell them apart by view id.
        lineOpenCamera.setOnClickListener(itemListener);
        lineOpenGallery.setOnClickListener(itemListener);
        lineCancel.setOnClickListener(itemListener);
    }

    @Override
    public void showAsDropDown(View anchor) {
        //API 24 及以上，高度设为锚点下方的剩余屏幕高度
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // For example, a 1920 px tall screen with the anchor's visible bottom at 300 gives a
            // height of 1620; below API 24 the MATCH_PARENT height set in initPop is kept.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
