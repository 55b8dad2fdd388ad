/*
 * Encodes text as a QR code with ZXing and returns it as a bitmap. Encoding uses UTF-8, the error
 * correction level held in the static field, and the caller's quiet zone as the margin. Each
 * module of the resulting matrix is copied into an ARGB_8888 bitmap, black when set and white
 * otherwise.
 */
package com.syverio.inshare.buymakesharepic.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码: black and white QR code bitmaps at the error correction level set here.
 */
public class ErWeiMaUtil {

    /**
     * The field is public and static, so a change applies to every later call in the process. H is
     * ZXing's highest error correction level.
     */
    public static ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.H;

    public static Bitmap createQRCode(String content, int width, int height, int quietZone) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, quietZone);
        // QRCodeWriter scales the code to width by height, and it throws IllegalArgumentException
        // for empty content.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

        // Pixels are stored row-major. With a width of 200, the module at x 3, y 2 lands at index
        // 2 * 200 + 3 = 403.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
