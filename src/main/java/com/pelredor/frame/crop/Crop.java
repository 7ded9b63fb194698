/*
 * Builder that hands an image to the system crop action and later reads the cropped image's Uri
 * back from the result. Call output(), and asSquare() if wanted, before start(). start() sends
 * whatever output holds, which is null if output() was never called.
 */
package com.pelredor.frame.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Hands an image to the system's crop action and reads the cropped image's Uri back from the
 * result.
 */
public class Crop {

    public static final String ACTION_CROP = "com.android.camera.action.CROP";

    private Uri source;
    private Uri output;
    private boolean square;

    public Crop(Uri source) {
        this.source = source;
    }

    /**
     * 剪切结果写入的位置
     */
    public Crop output(Uri output) {
        this.output = output;
        return this;
    }

    /**
     * 剪切区域为正方形
     */
    public Crop asSquare() {
        this.square = true;
        return this;
    }

    /**
     * 启动剪切，结果以 requestCode 返回给 activity
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (square) {
            // A 1:1 aspect is requested only after asSquare(); otherwise no aspect extras are sent
            // and the crop shape is left free.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // Tells the crop action where to write its result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从剪切结果中取出剪切后的图片位置（MediaStore.EXTRA_OUTPUT）
     */
    public static Uri getOutput(Intent result) {
        // Reads the Uri back from the result's EXTRA_OUTPUT; result must not be null.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
