/*
 * Loads an image from a URL or a resource id into an ImageView with Glide. The same error image is
 * shown when the load fails or the source is null. Each overload picks the Glide context by
 * thread: on the main thread the request follows the given context's lifecycle, and otherwise the
 * application context is used.
 */
package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.util.Util;

/**
 * ImageLoad
 */

public class ImageLoad {

    /**
     * 显示图片展示
     * @param ctx
     * @param imgUrl
     * @param imgView
     */
    public static void Show(Context ctx, String imgUrl, ImageView imgView){
        if(Util.isOnMainThread()){
            Glide.with(ctx)
                    .load(imgUrl)
                    .error(R.mipmap.img_glide_error)
                    .fallback(R.mipmap.img_glide_error)
                    .into(imgView);
        }else {
            Glide.with(ctx.getApplicationContext())
                    .load(imgUrl)
                    .error(R.mipmap.img_glide_error)
                    .fallback(R.mipmap.img_glide_error)
                    .into(imgView);
        }
    }

    public static void Show(Context ctx, int imgid, ImageView imgView){
        if(Util.isOnMainThread()){
            Glide.with(ctx)
                    .load(imgid)
                    .error(R.mipmap.img_glide_error)
                    .fallback(R.mipmap.img_glide_error)
                    .into(imgView);
        }else {
            Glide.with(ctx.getApplicationContext())
                    .load(imgid)
                    .error(R.mipmap.img_glide_error)
                    .fallback(R.mipmap.img_glide_error)
                    .into(imgView);
        }
    }

    /**
     * The signature becomes part of Glide's cache key. Passing a new value for the same URL skips
     * the cached copy and loads the image again.
     */
    public static void Show(Context ctx, String imgUrl, ImageView imgView, StringSignature stringSignature){
        if(Util.isOnMainThread()){
            Glide.with(ctx)
                    .load(imgUrl)
                    .error(R.mipmap.img_glide_error)
                    .fallback(R.mipmap.img_glide_error)
                    .signature(stringSignature)
                    .into(imgView);
        }else {
            Glide.with(ctx.getApplicationContext())
                    .load(imgUrl)
                    .error(R.mipmap.img_glide_error)
                    .fallback(R.mipmap.img_glide_error)
                    .signature(stringSignature)
                    .into(imgView);
        }
    }

}
