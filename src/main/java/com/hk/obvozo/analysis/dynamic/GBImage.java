/*
 * Binds, through JNA, the national grid image functions from hk_national_grid_image. The
 * interface's static fields are initialised in declaration order, so hk_log, hk_common,
 * hk_ad_temp, hk_imaging and hk_ad_data are loaded before the main library. Each function reports
 * success as a Boolean.
 */
package com.hk.obvozo.analysis.dynamic;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface GBImage extends Library {
    /**
     * java中加载动态库
     */
    GBImage INSTANCElog = Native.load("hk_log", GBImage.class);
    GBImage INSTANCEcommon = Native.load("hk_common", GBImage.class);
    GBImage INSTANCEadtemp = Native.load("hk_ad_temp", GBImage.class);
    GBImage INSTANCEimaging = Native.load("hk_imaging", GBImage.class);
    GBImage INSTANCEaddata = Native.load("hk_ad_data", GBImage.class);
    GBImage INSTANCE = Native.load("hk_national_grid_image", GBImage.class);


    //hk_ng_image.h
    Boolean hk_ng_image_init(PointerByReference handle);
    /**
     * Takes the same by-reference handle as init.
     */
    Boolean hk_ng_image_uninit(PointerByReference handle);
    Boolean hk_ng_image_load_from_buffer(Pointer h_ni,  byte[] buff, int nSize);
    Boolean hk_ng_image_get_label_data(Pointer h_ni,  byte[] buf, IntByReference size);
    Boolean hk_ng_image_get_storage_time(Pointer h_im, byte[] szStorageTime);
}
