/*
 * Creates an xUtils BitmapUtils for a context and configures it. Optional placeholder images can
 * be set for loading and failure, alongside RGB_565 decoding, memory and disk caching, and a
 * 480x800 default maximum size. A scroll listener can be attached to a list view.
 */
package com.pelredor.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

public class ImageLoaderUtils {
    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public BitmapUtils bitmapUtils;
    private Context context;
    public ImageLoaderUtils(Context context)
    {
        this.context=context;
        bitmapUtils=new BitmapUtils(context);
    }
    public void initBitmapUtils(int idDefaultLoadingImage,int idDefaultLoadFailedImage)
    {
        // 设置默认加载图片
        bitmapUtils.configDefaultLoadingImage(idDefaultLoadingImage);
        // 设置加载失败的图片
        bitmapUtils.configDefaultLoadFailedImage(idDefaultLoadFailedImage);
        // Sets the placeholders first, then applies the shared settings from the no-argument
        // version.
        initBitmapUtils();
    }

    public void initBitmapUtils()
    {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
        // the cost of transparency.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // 图片使用缓存
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDefaultBitmapMaxSize(480, 800);
        bitmapUtils.configDefaultShowOriginal(true);
        bitmapUtils.configDiskCacheEnabled(true);
    }

    /**
     * 清空加载图片队列
     * @param absListView
     */
    public void clear(AbsListView absListView)
    {
        // 清空加载图片队列,设置允许加载图片和不允许加载图片两个情况
        absListView.setOnScrollListener(new PauseOnScrollListener(
                bitmapUtils, false, true));
    }



}
