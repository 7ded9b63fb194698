/*
 * Full-screen popup that inflates a sharing sheet, wires its five share items to a single
 * caller-supplied listener and closes itself on cancel or on a touch above the sheet. The caller
 * tells the items apart by view id inside that listener. The popup takes focus, draws a
 * translucent dark backdrop and uses the take_photo_anim style for its show and hide animation.
 */
package com.pelredor.dsexamination.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelredor.dsexaminationyao.R;

/**
 * 分享弹出框
 */
public class TakePhotoPopWin extends PopupWindow {

    private LinearLayout share_weixin_quan;// 微信朋友圈
    private LinearLayout share_weixin_haoyou;// 微信好友
    private LinearLayout qq;// qq
    private LinearLayout qq_kongjian;// qq空间
    private LinearLayout xinlang_share;// 新浪微博
    private LinearLayout btn_cancel;// 取消分享
    private View view;
    private Context mContext;

    public TakePhotoPopWin(Context context, View.OnClickListener itemsOnClick) {
        this.view = LayoutInflater.from(context).inflate(
                R.layout.take_photo_pop, null);

        share_weixin_quan = (LinearLayout) view
                .findViewById(R.id.share_weixin_quan);
        share_weixin_haoyou = (LinearLayout) view
                .findViewById(R.id.share_weixin_haoyou);
        qq = (LinearLayout) view.findViewById(R.id.qq);
        qq_kongjian = (LinearLayout) view.findViewById(R.id.qq_kongjian);
        xinlang_share = (LinearLayout) view.findViewById(R.id.xinlang_share);

        btn_cancel = (LinearLayout) view.findViewById(R.id.btn_cancel);

        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        share_weixin_quan.setOnClickListener(itemsOnClick);
        share_weixin_haoyou.setOnClickListener(itemsOnClick);

        qq.setOnClickListener(itemsOnClick);

        qq_kongjian.setOnClickListener(itemsOnClick);
        xinlang_share.setOnClickListener(itemsOnClick);

        // 设置PopupWindow的View
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);

        // 设置PopupWindow弹出窗体外部可点击
        this.setOutsideTouchable(true);

        // view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        this.view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout inside the inflated view marks where the sheet begins, and
                // the touch y uses the same view's coordinates; a release at y 300 with the sheet
                // top at 800 dismisses the popup.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (y < height) {

                        dismiss();
                    }
                }
                // Every touch that reaches the root view is consumed, so taps on the backdrop
                // never pass through to the screen behind it.
                return true;
            }
        });

    }

}
