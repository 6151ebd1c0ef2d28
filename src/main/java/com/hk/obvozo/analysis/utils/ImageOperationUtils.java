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
    public static byte[] getImageBits(PointerByReference pointerByReference, String path) {
        ShortByReference short_H = new ShortByReference();
        ShortByReference short_W = new ShortByReference();
        PIR.INSTANCE.hk_ir_get_resolution(pointerByReference.getValue(), short_H, short_W);
        // One int per pixel, sized from the native resolution before hk_ir_get_bits fills it. For
        // example, height 240 and width 320 give 76800 ints.
        int[] arrayInt = new int[short_H.getValue() * short_W.getValue()];
        PIR.INSTANCE.hk_ir_get_bits(pointerByReference.getValue(), arrayInt);
        byte[] bt = FileUtil.writeBytes(arrayInt, short_H.getValue(), short_W.getValue(), path);
        return bt;
    }

    /**
     * 获取图片后缀 .jpg .png
     */
    public static String getImageSuffixType(String imgPath) {
        // Uses contains, not endsWith, so the suffix may appear anywhere in the path. JPG is
        // checked before PNG; null means neither matched.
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
        // Checks the last 16 bytes against both signatures. The offset i+16-bytes.length runs from
        // 0 to 15. The input must be at least 16 bytes long, or the first index is negative and
        // throws.
        for (int i = (bytes.length-16); i < bytes.length; i++) {
            boolean isHk = bytes[i] == getTbFeature()[i+16-bytes.length];
            boolean isGb = bytes[i] == getGbFeature()[i+16-bytes.length];
            if(!isHk){
                isHkIR = false;
            }
            if(!isGb){
                isGbIR = false;
            }
        }

        // A type counts only when all 16 bytes equal its signature. Otherwise the result is
        // IMG_OTHER.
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
    private static byte[] getTbFeature(){
        byte[] tbFeatureBytes = new byte[16];
        tbFeatureBytes[0] = (byte)0x93;
        tbFeatureBytes[1] = (byte)0x5C;
        tbFeatureBytes[2] = (byte)0x80;
        tbFeatureBytes[3] = (byte)0x39;
        tbFeatureBytes[4] = (byte)0xF6;
        tbFeatureBytes[5] = (byte)0xAC;
        tbFeatureBytes[6] = (byte)0x4C;
        tbFeatureBytes[7] = (byte)0x4B;
        tbFeatureBytes[8] = (byte)0xBC;
        tbFeatureBytes[9] = (byte)0xB0;
        tbFeatureBytes[10] = (byte)0xB2;
        tbFeatureBytes[11] = (byte)0x50;
        tbFeatureBytes[12] = (byte)0xF7;
        tbFeatureBytes[13] = (byte)0xE1;
        tbFeatureBytes[14] = (byte)0xCD;
        tbFeatureBytes[15] = (byte)0x55;
        return tbFeatureBytes;
    }

    private static byte[] getGbFeature(){
        byte[] tbFeatureBytes = new byte[16];
        tbFeatureBytes[0] = (byte)0x37;
        tbFeatureBytes[1] = (byte)0x66;
        tbFeatureBytes[2] = (byte)0x07;
        tbFeatureBytes[3] = (byte)0x1A;
        tbFeatureBytes[4] = (byte)0x12;
        tbFeatureBytes[5] = (byte)0x3A;
        tbFeatureBytes[6] = (byte)0x4C;
        tbFeatureBytes[7] = (byte)0x9F;
        tbFeatureBytes[8] = (byte)0xA9;
        tbFeatureBytes[9] = (byte)0x5D;
        tbFeatureBytes[10] = (byte)0x21;
        tbFeatureBytes[11] = (byte)0xD2;
        tbFeatureBytes[12] = (byte)0xDA;
        tbFeatureBytes[13] = (byte)0x7D;
        tbFeatureBytes[14] = (byte)0x26;
        tbFeatureBytes[15] = (byte)0xBC;
        return tbFeatureBytes;
    }
}
