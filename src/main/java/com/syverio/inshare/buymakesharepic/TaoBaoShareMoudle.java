/*
 * Builds a share picture off screen from a JS call's parameters: it fills an inflated layout with
 * texts, a QR code and up to four product images, then draws the laid-out view to a bitmap. The
 * Handler tracks readiness: message 1000 marks the texts as set, and one message 1111 arrives for
 * each image load that finishes or fails. When both conditions hold, the view is measured and laid
 * out and the runnable runs, after an optional delay. The runnable either inserts the bitmap into
 * the gallery and reports its path, or hands the view to ConformBitmapUtil. Per-call state lives
 * in fields, so a new call resets it.
 */
package com.syverio.inshare.buymakesharepic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syverio.inshare.buymakesharepic.util.ConformBitmapUtil;
import com.syverio.inshare.buymakesharepic.util.ErWeiMaUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaoBaoShareMoudle extends UZModule {

    /**
     * The root of the picture; it is never attached to a window, so it is measured and laid out by
     * hand before it is drawn.
     */
    private LinearLayout layout;

    /**
     * 包邮/运费类型
     */
    private TextView baoyou;

    /**
     * 商品标题
     */
    private TextView goodTitle;

    /**
     * 原价
     */
    private TextView nowText;
    /**
     * In plain-text mode setText draws a strikethrough over this price.
     */
    private TextView nowPrice;

    /**
     * 券
     */
    private LinearLayout quanLayout;
    /**
     * Filled only when discountPrice is non-empty; quanLayout is then made visible, and otherwise
     * gone.
     */
    private TextView quanName;
    private TextView quanSubPrice;

    /**
     * 券后价格
     */
    private TextView quanHouText;
    private TextView quanHouPrice;

    /**
     * 二维码
     */
    private ImageView erWeiMa;

    /**
     * 推荐文案
     */
    private TextView wenAn;

    /**
     * Used when exactly one image URL is given; goodImg1 to goodImg4 take two or more, by index.
     */
    private ImageView goodImgOnlyOne;
    private ImageView goodImg1;
    private ImageView goodImg2;
    private ImageView goodImg3;
    private ImageView goodImg4;

    /**
     * The context of the latest makePicture call; results go to it, and the handler counts only
     * image messages that carry it.
     */
    private UZModuleContext uzModuleContext;

    /**
     * True sends the bitmap to the gallery and the path back to the caller; false leaves the
     * output to ConformBitmapUtil.
     */
    private boolean insertImage;
    // 显示图片参数
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .build();

    /**
     * Both must be true before the picture is drawn; each makePicture call clears them.
     */
    private boolean imgLoadDone = false;
    private boolean viewLoadDone = false;

    /**
     * Milliseconds to wait before drawing, from the call's delayTime given in seconds.
     */
    private double delayTime = 0;

    /**
     * Image completions counted so far for the current call.
     */
    private int imgDownTimes = 0;
    /**
     * Expected number of image completions. It is reset on each call from the length of imgUrls,
     * at most the four image views.
     */
    private int imgLength = 4;
    /**
     * Created without a Looper, so it uses the looper of the thread that constructs the module;
     * messages are handled one at a time there, so the counters never change concurrently.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // onLoadingComplete and onLoadingFailed send 1111 with their call's context, so the
            // count advances once for each of this call's images, loaded or not.
            if (msg.what == 1000) {
                viewLoadDone = true;
            } else if (msg.what == 1111 && msg.obj == uzModuleContext) {
                imgDownTimes++;

                Log.e("---handsome------", "" + imgDownTimes);
                if (imgDownTimes >= imgLength) {
                    imgLoadDone = true;
                }
            }

            // Only the counter is reset here; the flags are cleared at the start of the next
            // makePicture call.
            if (imgLoadDone && viewLoadDone) {
                imgDownTimes = 0;

                try {
                    // A missing LayoutParams throws NullPointerException, which is only logged;
                    // layout then still runs with whatever size was measured before.
                    layout.measure(layout.getLayoutParams().width, layout.getLayoutParams().height);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

                // With delayTime 1.5 the value is 1500, so the draw runs 1500 ms later; otherwise
                // it is queued behind the messages already waiting.
                if (delayTime > 0) {
                    postDelayed(runnable, (long) delayTime);
                } else {
                    post(runnable);
                }
            }
        }
    };

    /**
     * Either path finishes the call: the gallery path reports success with the inserted path, or
     * an error when the insert gave no path, passing true to the context.
     */
    final Runnable runnable = new Runnable() {
        public void run() {
            Log.d("---handsome------", "生成中.......");

            if (insertImage) {
                String filePath = createShareFile(layout);

                if (TextUtils.isEmpty(filePath)) {
                    errorBack("图片生成失败", uzModuleContext, true);
                } else {
                    statusBack(true, filePath, uzModuleContext, true);
                }
            } else {
                ConformBitmapUtil.getBitmapByView(uzModuleContext, layout);
            }

        }
    };

    public TaoBaoShareMoudle(UZWebView webView) {
        super(webView);
        // Inflated once here; makePicture inflates again only on reloadView or after onClean has
        // cleared the layout.
        initView(false);
    }

    /**
     * Finds the root and every child view by resource name; needLayout true would also measure and
     * lay out at once, though each shown call passes false.
     */
    private void initView(boolean needLayout) {
        LayoutInflater inflater = mContext
                .getLayoutInflater();
        layout = inflater.inflate(
                UZResourcesIDFinder.getResLayoutID("conform_taobao_bitmap"),
                null, false).findViewById(UZResourcesIDFinder.getResIdID("_ll_layout"));

        if (needLayout) {
            try {
                layout.measure(layout.getLayoutParams().width, layout.getLayoutParams().height);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        }

        baoyou = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_baoyou"));
        goodTitle = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_goodtitle"));

        nowText = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_yuanjiatext"));
        nowPrice = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_yuanjia_price"));

        quanLayout = layout.findViewById(UZResourcesIDFinder.getResIdID("_ll_quan"));
        quanName = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_quan"));
        quanSubPrice = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_quan_subprice"));

        quanHouText = layout.findViewById(UZResourcesIDFinder.getResIdID("_quan_houtext"));
        quanHouPrice = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_quan_houprice"));

        erWeiMa = layout.findViewById(UZResourcesIDFinder.getResIdID("_image_erweima"));
        wenAn = layout.findViewById(UZResourcesIDFinder.getResIdID("_text_wenan"));

        goodImgOnlyOne = layout.findViewById(UZResourcesIDFinder.getResIdID("_image_onlyone"));
        goodImg1 = layout.findViewById(UZResourcesIDFinder.getResIdID("_image_good1"));
        goodImg2 = layout.findViewById(UZResourcesIDFinder.getResIdID("_image_good2"));
        goodImg3 = layout.findViewById(UZResourcesIDFinder.getResIdID("_image_good3"));
        goodImg4 = layout.findViewById(UZResourcesIDFinder.getResIdID("_image_good4"));
    }

    /**
     * js调用原生制作图片
     *
     * @param moduleContext
     */
    public void jsmethod_makePicture(final UZModuleContext moduleContext) {
        // Resets the per-call state, fills the views and starts image loads; the picture is drawn
        // later, from the handler, once the texts and every counted image are done.
        imgLoadDone = false;
        viewLoadDone = false;
        imgDownTimes = 0;

        uzModuleContext = moduleContext;

        insertImage = moduleContext.optBoolean("insertImage");

        // Seconds to milliseconds, so 1.5 gives 1500.0; a missing value gives 0, meaning no delay.
        delayTime = moduleContext.optDouble("delayTime", 0) * 1000;

        if (moduleContext.optBoolean("reloadView")) {
            initView(false);
        }

        if (layout == null) {
            initView(false);
        }

        JSONArray imgUrlsArray = moduleContext.optJSONArray("imgUrls");
        ImageView[] goodImages = {goodImg1, goodImg2, goodImg3, goodImg4};

        // The URL count picks the layout: more than one fills goodImg1 to goodImg4 by index, and
        // exactly one uses goodImgOnlyOne. With none, only the texts are waited for.
        imgLength = Math.min(imgUrlsArray.length(), goodImages.length);
        // With no image the image condition holds from the start, so message 1000 alone triggers
        // the draw.
        imgLoadDone = imgLength == 0;

        final String[] imgUrls = new String[imgLength];

        try {
            // 图片地址
            if (imgLength > 1) {
                for (int i = 0; i < imgLength; i++) {
                    String item = imgUrlsArray.getString(i);

                    // Values starting with "http" or "www" load as given; any other value is taken
                    // as a path, resolved by makeRealPath and wrapped as a file URI for the image
                    // loader.
                    if (item.startsWith("http") || item.startsWith("www")) {
                        imgUrls[i] = item;
                    } else {
                        imgUrls[i] = ImageDownloader.Scheme.FILE.wrap(makeRealPath(item));
                    }

                    if (!TextUtils.isEmpty(imgUrls[i]) && i < imgLength) {
                        ImageLoader.getInstance().displayImage(imgUrls[i], goodImages[i], options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // The call's own context rides on the message, so completions from
                                // an earlier call are not counted for this one.
                                handler.obtainMessage(1111, moduleContext).sendToTarget();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                handler.obtainMessage(1111, moduleContext).sendToTarget();
                            }
                        });
                    }
                }
            } else if (imgLength == 1) {
                String item = imgUrlsArray.getString(0);

                if (item.startsWith("http") || item.startsWith("www")) {
                    imgUrls[0] = item;
                } else {
                    imgUrls[0] = ImageDownloader.Scheme.FILE.wrap(makeRealPath(item));
                }

                if (!TextUtils.isEmpty(imgUrls[0])) {
                    ImageLoader.getInstance().displayImage(imgUrls[0], goodImgOnlyOne, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            handler.obtainMessage(1111, moduleContext).sendToTarget();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            handler.obtainMessage(1111, moduleContext).sendToTarget();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Where ConformBitmapUtil saves; without savePath the default comes from
        // getSystemFilePath, and either value passes through makeRealPath.
        ConformBitmapUtil.setFile_savePath(makeRealPath(moduleContext.optString("savePath", ConformBitmapUtil.getSystemFilePath(mContext))));
        // The default name is the last path segment of the first image URL; for example,
        // "x/y/pic.jpg" gives "pic.jpg". With no image the name set before stays.
        ConformBitmapUtil.setFileName(moduleContext.optString("fileName", imgLength == 0 ? "" : imgUrls[0].split("/")[imgUrls[0].split("/").length - 1]));

        // The letter picks error correction in setErrorCorrectionLevel; by default the QR code is
        // 214 by 214 with quiet zone 0.
        String erWeiMaErrorL = moduleContext.optString("erWeiMaErrorL", "H");
        String erWeiMaEx = moduleContext.optString("qrCode");
        erWeiMa.setImageBitmap(
                createErWeiMa(
                        erWeiMaEx,
                        moduleContext.optInt("erWeiMaWidth", 214),
                        moduleContext.optInt("erWeiMaHeight", 214),
                        erWeiMaErrorL,
                        0));

        String baoyout = moduleContext.optString("expressType");
        String title = moduleContext.optString("goodTitle");

        String nowTextT = moduleContext.optString("oldPriceType", "原价");
        String nowPriceT = moduleContext.optString("oldPrice");

        String finalPrice = moduleContext.optString("finalPrice");
        String discountPrice = moduleContext.optString("discountPrice");

        String disTypeName = moduleContext.optString("discountType");

        String finalPriceType = moduleContext.optString("finalPriceType", "券后");

        String wenanT = moduleContext.optString("description", "专属内部优惠，速度抢购！");


        LinearLayout.LayoutParams wenaLayoutP = (LinearLayout.LayoutParams) wenAn.getLayoutParams();
        // Integer division of the character count by lineNum, plus one, gives the lines, times the
        // line height in pixels, plus padding. For 50 characters with defaults at scaledDensity
        // and density 3: 50 / 24 + 1 = 3, 3 × 57 = 171, plus 42 gives 213 px.
        wenaLayoutP.height = (wenanT.length() / moduleContext.optInt("lineNum", 24) + 1) * sp2px(moduleContext.optInt("lineHeight", 19)) + dp2px(moduleContext.optInt("paddingTB", 14));
        wenAn.setLayoutParams(wenaLayoutP);

        boolean isHtmlText = moduleContext.optBoolean("isHtmlText");

        setText(wenAn, wenanT, isHtmlText);

        // INVISIBLE keeps the shipping label's space, while a missing discount below uses GONE and
        // removes that row from the layout.
        if (TextUtils.isEmpty(baoyout)) {
            baoyou.setVisibility(View.INVISIBLE);
        } else {
            baoyou.setVisibility(View.VISIBLE);
            setText(baoyou, baoyout, isHtmlText);
        }

        setText(goodTitle, title, isHtmlText);

        setText(nowText, nowTextT, isHtmlText);
        setText(nowPrice, nowPriceT, isHtmlText);

        if (TextUtils.isEmpty(discountPrice)) {
            quanLayout.setVisibility(View.GONE);
        } else {
            quanLayout.setVisibility(View.VISIBLE);
            setText(quanName, disTypeName, isHtmlText);
            setText(quanSubPrice, discountPrice, isHtmlText);
        }

        setText(quanHouText, finalPriceType, isHtmlText);
        setText(quanHouPrice, finalPrice, isHtmlText);

        // Sent after every view is filled; it is queued, so it is handled only after this method
        // returns.
        handler.sendEmptyMessage(1000);
    }

    /**
     * Drops the view references and empties the layout; with layout null, the next makePicture
     * inflates a new one.
     */
    @Override
    protected void onClean() {
        baoyou = null;
        goodTitle = null;
        nowPrice = null;
        quanLayout = null;
        quanName = null;
        quanSubPrice = null;
        quanHouText = null;
        quanHouPrice = null;
        goodImg1 = null;
        goodImg2 = null;
        goodImg3 = null;
        goodImg4 = null;
        erWeiMa = null;
        imgDownTimes = 0;
        layout.removeAllViews();
        layout = null;
        super.onClean();
    }

    /**
     * HTML mode parses the text, with FROM_HTML_MODE_COMPACT on API 24 and up; plain mode strikes
     * through the whole text for nowPrice only, so in HTML mode the old price has no
     * strikethrough.
     */
    private void setText(TextView textView, String text, boolean isHtmlText) {
        if (isHtmlText) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textView.setText(Html.fromHtml(text));
            }
        } else {
            if (textView == nowPrice) {
                SpannableString yj = new SpannableString(text);
                yj.setSpan(new StrikethroughSpan(), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(yj);
            } else {
                textView.setText(text);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 19 sp at scaledDensity 2.75 is 52.25, plus 0.5, truncated to
     * 52.
     */
    private int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Same rounding with density: 14 dp at 2.0 is 28, plus 0.5, truncated to 28.
     */
    private int dp2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Scales by densityDpi over 160 with integer math, so 10 at 480 dpi gives 30.
     */
    private int getPixelsFromDp(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (size * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Passes width and height as measure specs, then places the view at the origin with its
     * measured size.
     */
    private void layoutView(View v, int width, int height) {
        v.measure(width, height);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Inserts the drawn bitmap into the media store with no title or description and recycles it
     * afterwards; returns the insert's URI string, or an empty string when the insert gives none,
     * which the runnable treats as failure.
     */
    private String createShareFile(ViewGroup layout) {
        Bitmap bitmap = createBitmap(layout);
        String imagePath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, null, null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "";
        }
        return imagePath;
    }

    private Bitmap createBitmap(ViewGroup layout) {
        // Uses the size from the handler's measure and layout, with no alpha channel; a zero width
        // or height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        layout.draw(c);
        return bitmap;
    }

    /**
     * Sets the shared level before encoding; a WriterException gives null, which clears the QR
     * image view.
     */
    private Bitmap createErWeiMa(String content, int width, int height, String errorLevel, int quietZone) {
        Bitmap bitmap = null;
        try {
            setErrorCorrectionLevel(errorLevel);
            bitmap = ErWeiMaUtil.createQRCode(content, width, height, quietZone);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Matching is case-sensitive; any value other than L, M or Q, null included, falls back to H.
     */
    private void setErrorCorrectionLevel(String errorL) {
        ErrorCorrectionLevel level;

        if (TextUtils.equals("L", errorL)) {
            level = ErrorCorrectionLevel.L;
        } else if (TextUtils.equals("M", errorL)) {
            level = ErrorCorrectionLevel.M;
        } else if (TextUtils.equals("Q", errorL)) {
            level = ErrorCorrectionLevel.Q;
        } else if (TextUtils.equals("H", errorL)) {
            level = ErrorCorrectionLevel.H;
        } else {
            level = ErrorCorrectionLevel.H;
        }

        ErWeiMaUtil.errorCorrectionLevel = level;
    }

    /**
     * The message goes in the error argument with null as the first; an empty message sends an
     * empty object.
     */
    public static void errorBack(String msg, UZModuleContext context, boolean deleteJs) {
        JSONObject ret = new JSONObject();
        try {
            if (!TextUtils.isEmpty(msg)) {
                ret.put("message", msg);
            }

            context.error(null, ret, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports status and, when non-empty, filePath; the runnable passes the gallery insert's
     * string as the path.
     */
    public static void statusBack(boolean isOk, String url, UZModuleContext context, boolean deleteJs) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("status", isOk);

            if (!TextUtils.isEmpty(url)) {
                ret.put("filePath", url);
            }
            context.success(ret, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
