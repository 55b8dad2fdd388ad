/*
 * Renders a measured LinearLayout into an ARGB_8888 bitmap, writes it as a PNG to a file built
 * from a shared static directory and file name, and reports the outcome to a UZModuleContext as
 * JSON. The directory, name and create-file flag are static, so setters called before
 * getBitmapByView decide where every later call writes. getPathfile rebuilds the full path from
 * directory and name each time it is read. errorBack and statusBack carry the failure message, or
 * the success status and path, back to the caller.
 */
package com.syverio.inshare.buymakesharepic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConformBitmapUtil {

    /**
     * Defaults to the external storage root; getBitmapByView creates this directory if it is
     * missing.
     */
    private static String file_savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String fileName = "toShare.png";
    /**
     * Cached full path; getPathfile overwrites it from file_savePath and fileName on every read,
     * so a value set through setPathfile does not survive the next read.
     */
    private static String pathfile = file_savePath + "/" + fileName;
    //是否创建文件
    public static boolean isCreateFile = false;
    public static int h = 0;

    public ConformBitmapUtil() {
    }

    public static String getFile_savePath() {
        return file_savePath;
    }

    public static void setFile_savePath(String file_savePath) {
        ConformBitmapUtil.file_savePath = file_savePath;
    }

    public static String getFileName() {
        return fileName;
    }

    //设置文件名  包含文件后缀名
    public static void setFileName(String fileName) {
        // Null or empty names are ignored and the previous name is kept.
        if (!TextUtils.isEmpty(fileName)) {
            // Takes the text after the last dot, or the whole name when there is no dot; the
            // extension match below is case-sensitive.
            String endStr = fileName.split("[.]")[(fileName.split("[.]")).length - 1];
            if (TextUtils.equals(endStr, "png") || TextUtils.equals(endStr, "jpg") || TextUtils.equals(endStr, "jpeg")) {
                ConformBitmapUtil.fileName = fileName;
            } else {
                // Any other ending becomes the part before the first dot plus .png: "a.txt" gives
                // "a.png", "photo" gives "photo.png", and "A.PNG" gives "A.png".
                ConformBitmapUtil.fileName = fileName.split("[.]")[0] + ".png";
            }
        }
    }

    /**
     * These instance accessors read and write the static flag, so a change through one instance
     * affects every caller.
     */
    public boolean isCreateFile() {
        return isCreateFile;
    }

    public void setCreateFile(boolean createFile) {
        isCreateFile = createFile;
    }

    public static String getPathfile() {
        setPathfile(file_savePath + "/" + fileName);
        return pathfile;
    }

    public static void setPathfile(String pathfile) {
        ConformBitmapUtil.pathfile = pathfile;
    }

    /**
     * 传入LinearLayout的布局用来生成图片
     */
    public static void getBitmapByView(UZModuleContext moduleContext, LinearLayout view) {
        // A measured width of zero ends the call with an error before any bitmap is created.
        if (view.getMeasuredWidth() == 0) {
            errorBack("图片生成失败", moduleContext, true);
            return;
        }
        // The bitmap takes the view's measured size, so the caller must measure and lay out the
        // view before calling.
        Bitmap myBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);
        view.draw(canvas);
        File saveFile = new File(file_savePath);
        if (!saveFile.exists()) {
            // The parent directory must exist before an output stream can be opened in it.
            saveFile.mkdirs();
        }
        FileOutputStream fos = null;
        // Both branches open the same path; the flag only decides whether the file is created
        // explicitly first. A failure in either leaves fos null, so only the error callback is
        // sent.
        if (isCreateFile) {
            File mImageFile = new File(getPathfile());
            try {
                if (!mImageFile.exists()) {
                    mImageFile.createNewFile();
                }
                fos = new FileOutputStream(mImageFile);
            } catch (IOException e) {
                e.printStackTrace();
                errorBack("图片生成失败", moduleContext, true);
            }
        } else {
            try {
                fos = new FileOutputStream(getPathfile());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                errorBack("图片生成失败", moduleContext, true);
            }
        }

        if (fos != null) {
            try {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // Success is reported only after the stream is flushed and closed, with the path
                // read again from getPathfile.
                statusBack(true, getPathfile(), moduleContext, true);
            } catch (IOException writeException) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                errorBack("图片生成失败", moduleContext, true);
            }
        }
    }

    /**
     * 获取系统缓存路径
     */
    public static String getSystemFilePath(Context context) {

        String cachePath;
        // The external cache is used when storage is mounted or built in and getExternalCacheDir
        // returns a directory; otherwise the internal cache path is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalCacheDir();
            if (file != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();

        }
        return cachePath;
    }

    /**
     * 对view进行布局
     */
    private void layoutView(View v, int desiredWidth, int desiredHeight) {
        // Measures with the exact desired width and a height capped at 10000 px, then lays the
        // view out again at its measured size, replacing this first layout.
        v.layout(0, 0, desiredWidth, desiredHeight);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredWidth,
                View.MeasureSpec.EXACTLY);
        // 最大高度
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(10000,
                View.MeasureSpec.AT_MOST);
        v.measure(widthMeasureSpec, heightMeasureSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

    }

    /***
     *  错误返回
     * @param msg 错误信息
     * @param deleteJs   是否删除js文件
     */
    public static void errorBack(String msg, UZModuleContext moduleContext, boolean deleteJs) {
        JSONObject error = new JSONObject();
        try {
            // The message key is left out for null or empty text, so an empty object is sent.
            if (!TextUtils.isEmpty(msg)) {
                error.put("message", msg);
            }
            moduleContext.error(null, error, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     *  正常返回
     * @param status     数据状态
     * @param url           图片路径
     * @param deleteJs  是否删除Js文件
     */
    public static void statusBack(boolean status, String url, UZModuleContext moduleContext, boolean deleteJs) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            // filePath is only added for a non-empty url; status is always present.
            if (!TextUtils.isEmpty(url)) {
                result.put("filePath", url);
            }
            moduleContext.success(result, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
