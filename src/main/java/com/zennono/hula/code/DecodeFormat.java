/*
 * Holds a fixed list of 17 ZXing barcode formats, filled once when the class loads, which
 * CaptureActivity passes as the POSSIBLE_FORMATS hint so the reader tries every listed symbology.
 * getAllCodeFormats returns the list itself rather than a copy, so a change made by any caller
 * would affect every later reader.
 */
package com.zennono.hula.code;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class DecodeFormat {
    private static final List<BarcodeFormat> mFormats = new ArrayList<>();

    static {
        mFormats.add(BarcodeFormat.AZTEC);
        mFormats.add(BarcodeFormat.PDF_417);

        mFormats.add(BarcodeFormat.UPC_A);
        mFormats.add(BarcodeFormat.UPC_E);
        mFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);

        mFormats.add(BarcodeFormat.EAN_8);
        mFormats.add(BarcodeFormat.EAN_13);

        mFormats.add(BarcodeFormat.RSS_14);
        mFormats.add(BarcodeFormat.RSS_EXPANDED);

        mFormats.add(BarcodeFormat.CODE_39);
        mFormats.add(BarcodeFormat.CODE_93);
        mFormats.add(BarcodeFormat.CODE_128);

        mFormats.add(BarcodeFormat.ITF);
        mFormats.add(BarcodeFormat.CODABAR);

        mFormats.add(BarcodeFormat.DATA_MATRIX);
        mFormats.add(BarcodeFormat.MAXICODE);
        mFormats.add(BarcodeFormat.QR_CODE);
    }

    static Collection<BarcodeFormat> getAllCodeFormats() {
        return mFormats;
    }
}
