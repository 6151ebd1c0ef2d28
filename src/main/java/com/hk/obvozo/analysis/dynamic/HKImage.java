/*
 * Binds, through JNA, the image file functions from hk_image, loading hk_log, hk_common,
 * hk_ad_temp, hk_imaging and hk_ad_data first, because static fields initialise in declaration
 * order. Init fills a handle through PointerByReference; the other functions take that handle as a
 * plain Pointer and report success as a Boolean.
 */
package com.hk.obvozo.analysis.dynamic;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface HKImage extends Library {
    /**
     * java中加载动态库
     */
    HKImage INSTANCElog = Native.load("hk_log", HKImage.class);
    HKImage INSTANCEcommon = Native.load("hk_common", HKImage.class);
    HKImage INSTANCEadtemp = Native.load("hk_ad_temp", HKImage.class);
    HKImage INSTANCEimaging = Native.load("hk_imaging", HKImage.class);
    HKImage INSTANCEaddata = Native.load("hk_ad_data", HKImage.class);
    HKImage INSTANCE = Native.load("hk_image", HKImage.class);


    //hk_image.h
    Boolean hk_image_init(PointerByReference handle);
    Boolean hk_image_uninit(PointerByReference handle);
    /**
     * nSize gives how many bytes of buff the native side reads.
     */
    Boolean hk_image_load_from_buffer(Pointer h_im,  byte[] buff, int nSize);
    Boolean hk_image_get_label_data(Pointer h_im,  byte[] buf, IntByReference size);
    Boolean hk_image_get_storage_time(Pointer h_im, byte[] szStorageTime);
    Boolean hk_image_get_user_data(Pointer h_im, byte[] buf, IntByReference size);
    Boolean hk_image_get_sound_data(Pointer h_im,  byte[] buf, IntByReference size);

    Boolean hk_image_apply_default_temperature_para(Pointer h_im, boolean ap);
    Boolean hk_image_apply_default_imaging_para(Pointer h_im, boolean ap);
}
