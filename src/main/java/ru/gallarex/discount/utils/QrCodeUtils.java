/*
 * Turns a string into a 200×200 black-and-white QR code Bitmap using ZXing. generateQrCode calls
 * renderQr, which picks a character set, encodes the text into a bit matrix and copies that into
 * pixels. Null is returned instead of an exception for null text or an encoding failure.
 */
package ru.gallarex.discount.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {

    public static Bitmap generateQrCode(String text) {
        Bitmap bitmap = null;
        try {
            bitmap = renderQr(text, BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap renderQr(String contentsToEncode,
                                          BarcodeFormat format,
                                          int imageWidth,
                                          int imageHeight) throws WriterException {
        if (contentsToEncode == null) {
            return null;
        }

        // Text with any char above 0xFF gets a UTF-8 hint; otherwise no hints are passed and ZXing
        // uses its default encoding.
        String encoding = needsUtf8(contentsToEncode);
        Map<EncodeHintType, Object> hints = null;
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter uqrWriter = new MultiFormatWriter();
        BitMatrix uqrMatrix;
        try {
            uqrMatrix = uqrWriter.encode(contentsToEncode, format, imageWidth, imageHeight, hints);
        } catch (IllegalArgumentException e) {
            return null;
        }

        // The size is taken from the matrix rather than from the requested 200×200.
        int w = uqrMatrix.getWidth();
        int h = uqrMatrix.getHeight();
        int black = 0xff000000;
        int white = 0xffffffff;
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            int offset = y * w;
            // The fill is row-major: with w = 200, cell (5, 2) lands at index 2*200 + 5 = 405,
            // which matches the stride of w passed to setPixels.
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = uqrMatrix.get(x, y) ? black : white;
            }
        }

        // RGB_565 has no alpha, which is enough for opaque black and white.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static String needsUtf8(CharSequence toEncode) {
        for (int i = 0; i < toEncode.length(); i++) {
            char c = toEncode.charAt(i);
            if (c > (char)0xff) {
                return "UTF-8";
            }
        }
        return null;
    }
}
