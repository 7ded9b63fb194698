/*
 * Helps an activity obtain a picture. showDialog shows a full-width dialog offering gallery,
 * camera or cancel, and reports the choice through TakePhotoInterface. picFromSD and photo start
 * the pick or capture activity with a caller-chosen request code. getPhotoPath turns the returned
 * intent into a file path or saved id. beginCrop and handleCrop run a square crop and read its
 * output URI. getTakePhotoUtils hands out one lazily created shared instance, which holds no
 * per-call state.
 */
package com.pelredor.frame.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.crop.Crop;

import java.io.File;

public class TakePhotoUtils {
    public static TakePhotoUtils takePhotoUtils;
    public static final int FLAG_CAMERA=0x00;
    public static final int FLAG_GALLERY=0x01;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static final TakePhotoUtils getTakePhotoUtils()
    {
        if (takePhotoUtils==null)
        {
            takePhotoUtils=new TakePhotoUtils();
        }
        return takePhotoUtils;
    }

    /**
     * 照相、相册 对话框
     * @param context
     */
    public void showDialog(final Activity context,final TakePhotoInterface takePhotoInterface)
    {
        // Inflated with no parent; the layout params come from setContentView below.
        View view = context.getLayoutInflater().inflate(R.layout.takephoto_choose_dialog, null);
        View gallery = view.findViewById(R.id.gallery);
        View camera = view.findViewById(R.id.camera);
        View cancel = view.findViewById(R.id.cancel);
        final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset equals the display height, pushing the window down toward the bottom
        // of the screen.
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the dialog's window.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // One listener serves all three views and tells them apart by identity. Cancel matches
        // neither branch, so it only dismisses. Every click, whichever view, ends with the dialog
        // dismissed.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                //相册选图
                if (view.equals(gallery))
                {
                    takePhotoInterface.takePhotoFromGallery();
                }
                else if(view.equals(camera))
                {
                    takePhotoInterface.takePhotoFromCamera();
                }
                dialog.dismiss();

            }
        };
        gallery.setOnClickListener(l);
        camera.setOnClickListener(l);
        cancel.setOnClickListener(l);
    }

    /**
     * Used for both pick and capture results. First it resolves the intent's data URI through the
     * MediaStore DATA column to a file path. For example, a gallery content URI yields the image's
     * path on storage. If any step throws, such as null data, a null cursor or an empty cursor, it
     * falls back to the intent's "data" bitmap extra.
     */
    public String getPhotoPath(Activity context, Intent data)
    {
        String s;
        Uri originalUri =null;
        // Images from gallery
        try{
            originalUri = data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };

            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor cursor = context.managedQuery(originalUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The return value is not checked. With no row, getString throws, and control moves to
            // the bitmap fallback.
            cursor.moveToFirst();
            s=cursor.getString(column_index);

        }catch(Exception e){
            Bitmap bm = (Bitmap) data.getExtras().get("data");
            // In this branch the result is the generated id under which ImageUtils.saveMyBitmap
            // stores the bitmap, not a media store path.
            s=CreateID.generateStrID("camare");
            ImageUtils.saveMyBitmap(bm, s);
        }
        return s;
    }

    /**
     * 从SD卡选取图片
     */
    public void picFromSD(Activity activity, int request_load_image)
    {
        // The picked image's URI comes back in the result intent's data, delivered with
        // request_load_image.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(i, request_load_image);
    }

    /**
     * 照相
     * @param activity
     * @param take_picture
     */
    public void photo(Activity activity, int take_picture,String name,File directoryFile)
    {
        // EXTRA_OUTPUT makes the camera write the full image to directoryFile/name, so the caller
        // must keep that name to find the file afterwards.
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(directoryFile, name)));
        activity.startActivityForResult(cameraintent, take_picture);
    }
    /**
     * 剪切图片
     */
    public void beginCrop(Activity activity,Uri uri,int requestCrop) {
        // Every crop writes to the same cache file "cropped", so each crop overwrites the previous
        // one.
        Uri outputUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        new Crop(uri).output(outputUri).asSquare().start(activity,requestCrop);
    }

    /**
     * 获取剪切图片
     */
    public Uri handleCrop(Intent result) {
        // Reads the output URI that Crop stored in the result intent returned with the crop
        // request code.
        Uri uri= Crop.getOutput(result);
        return uri;
    }

    /**
     * Implemented by the caller; showDialog calls exactly one of these for gallery or camera
     * clicks, and neither for cancel.
     */
    public interface TakePhotoInterface
    {
        public void takePhotoFromGallery();
        public void takePhotoFromCamera();
    }

}
