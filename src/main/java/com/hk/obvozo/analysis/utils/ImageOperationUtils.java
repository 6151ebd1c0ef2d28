/*
 * Helpers for image data. getImageBits reads an image's resolution from the native PIR library,
 * fills a buffer with one int per pixel, and passes both to FileUtil.writeBytes to be encoded for
 * the given suffix. getImageSuffixType chooses a suffix by substring match on a path.
 * getImageStandard classifies raw bytes by comparing their last 16 bytes with two fixed 16-byte
 * signatures.
 */
package com.hk.obvozo.analysis.utils;

import com.hk.obvozo.analysis.dynamic.PIR;
import com.hk.obvozo.analysis.enums.JnaImgEnum;
import com.hk.obvozo.enums.SystemEnum;
import com.hk.obvozo.utils.FileUtil;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * 图片操作工具类
 */
public class ImageOperationUtils {

    /**
     * 读取图片像素数据并写出为字节
     */
    public static byte[] getImageBits(PointerByReference pointerByReference, String suffix) {
        ShortByReference pWidth = new ShortByReference();
        ShortByReference pHeight = new ShortByReference();
        // The native call writes the width and height through the two references. The same handle,
        // pointerByReference.getValue(), is then passed to hk_ir_get_bits, so both calls read the
        // same image.
        PIR.INSTANCE.hk_ir_get_resolution(pointerByReference.getValue(), pWidth, pHeight);
        // One int per pixel, sized from the native resolution before hk_ir_get_bits fills it. For
        // example, width 320 and height 240 give 76800 ints.
        int[] arrayInt = new int[pWidth.getValue() * pHeight.getValue()];
        PIR.INSTANCE.hk_ir_get_bits(pointerByReference.getValue(), arrayInt);
        return FileUtil.writeBytes(arrayInt, pWidth.getValue(), pHeight.getValue(), suffix);
    }

    /**
     * 获取图片后缀 .jpg .png
     */
    public static String getImageSuffixType(String imgPath) {
        // The test uses contains, not endsWith, and JPG is checked first, so a path holding the
        // JPG suffix anywhere gives JPG. A path holding neither suffix gives null, and callers
        // must handle that.
        if (imgPath.contains(SystemEnum.IMG_SUFFIX_JPG.getValue())) {
            return SystemEnum.IMG_SUFFIX_JPG.getValue();
        } else if (imgPath.contains(SystemEnum.IMG_SUFFIX_PNG.getValue())) {
            return SystemEnum.IMG_SUFFIX_PNG.getValue();
        }else{
            return null;
        }
    }

    /**
     * 根据图片尾部16个字节的特征码判断IR图片类型
     */
    public static String getImageStandard(byte[] bytes) {
        boolean isHkIR = true;
        boolean isGbIR = true;
        // Only the last 16 bytes are compared, and index i maps to signature position i+16-length.
        // For a 100-byte array, i runs from 84 to 99, and byte 84 is compared with signature
        // position 0. An array shorter than 16 bytes gives a negative start index and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = (bytes.length-16); i < bytes.length; i++) {
            boolean isHk = bytes[i] == getHkFeature()[i+16-bytes.length];
            boolean isGb = bytes[i] == getGbFeature()[i+16-bytes.length];
            if(!isHk){
                isHkIR = false;
            }
            if(!isGb){
                isGbIR = false;
            }
        }

        // Each flag starts true and is only ever cleared, so it stays true only when all 16 tail
        // bytes match its signature. The GB signature is tested first, and a tail that matches
        // neither signature yields IMG_OTHER.
        if(isGbIR) {
            return JnaImgEnum.IMG_GBIR.getValue();
        }else if(isHkIR) {
            return JnaImgEnum.IMG_HKIR.getValue();
        }else {
            return JnaImgEnum.IMG_OTHER.getValue();
        }
    }

    /**
     * 固定特征码
     */
    private static byte[] getHkFeature(){
        // Fixed 16-byte signature that getImageStandard compares with the tail of the data. A new
        // array is built on each call.
        byte[] featureBytes = new byte[16];
        featureBytes[0] = (byte)0x93;
        featureBytes[1] = (byte)0x5C;
        featureBytes[2] = (byte)0x80;
        featureBytes[3] = (byte)0x39;
        featureBytes[4] = (byte)0xF6;
        featureBytes[5] = (byte)0xAC;
        featureBytes[6] = (byte)0x4C;
        featureBytes[7] = (byte)0x4B;
        featureBytes[8] = (byte)0xBC;
        featureBytes[9] = (byte)0xB0;
        featureBytes[10] = (byte)0xB2;
        featureBytes[11] = (byte)0x50;
        featureBytes[12] = (byte)0xF7;
        featureBytes[13] = (byte)0xE1;
        featureBytes[14] = (byte)0xCD;
        featureBytes[15] = (byte)0x55;
        return featureBytes;
    }

    private static byte[] getGbFeature(){
        byte[] featureBytes = new byte[16];
        featureBytes[0] = (byte)0x37;
        featureBytes[1] = (byte)0x66;
        featureBytes[2] = (byte)0x07;
        featureBytes[3] = (byte)0x1A;
        featureBytes[4] = (byte)0x12;
        featureBytes[5] = (byte)0x3A;
        featureBytes[6] = (byte)0x4C;
        featureBytes[7] = (byte)0x9F;
        featureBytes[8] = (byte)0xA9;
        featureBytes[9] = (byte)0x5D;
        featureBytes[10] = (byte)0x21;
        featureBytes[11] = (byte)0xD2;
        featureBytes[12] = (byte)0xDA;
        featureBytes[13] = (byte)0x7D;
        featureBytes[14] = (byte)0x26;
        featureBytes[15] = (byte)0xBC;
        return featureBytes;
    }
}
