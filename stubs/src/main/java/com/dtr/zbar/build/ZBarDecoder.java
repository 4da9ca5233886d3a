// Stands in for the ZBar barcode decoder (com.dtr.zbar.build.ZBarDecoder, a native library no registry serves):
// decodes a barcode in a crop of a grey (luminance) camera frame, here with zxing core.
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ZBarDecoder {

    /** The text of the barcode found in the crop (x, y, w, h) of the width x height frame, or null when none is found. */
    public String decodeCrop(byte[] data, int width, int height, int x, int y, int w, int h) {
        int left = Math.max(0, x), top = Math.max(0, y);
        int cropWidth = Math.min(width, x + w) - left, cropHeight = Math.min(height, y + h) - top;
        if (cropWidth <= 0 || cropHeight <= 0) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
