/*
 * Binds, through JNA, the infrared frame functions of hk_ir. The other five libraries are loaded
 * before it because interface fields initialise in declaration order. Every call except
 * hk_ir_get_mac_info takes a frame handle as a Pointer. Each returns success as a Boolean and
 * hands results back through the ByReference arguments, which hold valid values only after a
 * successful call.
 */
package com.hk.obvozo.analysis.dynamic;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

public interface PIR extends Library {
    /**
     * java中加载动态库
     */
    PIR INSTANCElog = Native.load("hk_log", PIR.class);
    PIR INSTANCEcommon = Native.load("hk_common", PIR.class);
    PIR INSTANCEadtemp = Native.load("hk_ad_temp", PIR.class);
    PIR INSTANCEimaging = Native.load("hk_imaging", PIR.class);
    PIR INSTANCEaddata = Native.load("hk_ad_data", PIR.class);
    /**
     * The hk_ir_ functions should be called through INSTANCE; JNA resolves a method name in the
     * library of the instance it is called on, so the other instances would look the name up in
     * their own libraries.
     */
    PIR INSTANCE = Native.load("hk_ir", PIR.class);


    //hk_ir.h
    // 获取各种 bits 表
    Boolean hk_ir_get_bits(Pointer h_ir, int[] bits);
    /**
     * Width and height come back as Java shorts, which are signed.
     */
    Boolean hk_ir_get_resolution(Pointer h_ir, ShortByReference pn_width, ShortByReference pn_height);
    Boolean hk_ir_get_imaging_range(Pointer h_ir, ShortByReference pn_r1, ShortByReference pn_r2);
    Boolean hk_ir_set_imaging_range(Pointer h_ir, short n_r1, short n_r2);
    Boolean hk_ir_get_imaging_algorithm_mode(Pointer h_ir, IntByReference pn_algorithm_mode);
    Boolean hk_ir_set_imaging_algorithm_mode(Pointer h_ir,int p_mode);
    /**
     * Returns a byte mode and six float parameters in one call, each through its own reference.
     */
    Boolean hk_ir_get_temperature_para(Pointer h_ir, ByteByReference pb_mode, FloatByReference pf_emiss, FloatByReference pf_dist, FloatByReference pf_env_temp, FloatByReference pf_rel_hum, FloatByReference pf_modify_temp, FloatByReference pf_reflexed_temp);
    /**
     * The palette type crosses as a single byte.
     */
    Boolean hk_ir_set_palette(Pointer h_ir, byte n_type);
    Boolean hk_ir_get_palette(Pointer h_ir, ByteByReference pn_type);
    Boolean hk_ir_set_emiss(Pointer h_ir, float f_emiss);
    Boolean hk_ir_set_dist(Pointer h_ir, float f_dist);
    Boolean hk_ir_set_env_temp(Pointer h_ir, float f_env_temp);
    Boolean hk_ir_set_rel_hum(Pointer h_ir, float f_rel_hum);
    Boolean hk_ir_set_modify_temp(Pointer h_ir, float f_modify_temp);
    Boolean hk_ir_get_ad_from_temperature(Pointer h_ir, float f_temperature, ShortByReference pn_ad);
    /**
     * n_len gives the number of AD values the native side converts.
     */
    Boolean hk_ir_get_temperature_from_ad(Pointer h_ir, ShortByReference p_ad, int n_len, FloatByReference pf_temperature);
    Boolean hk_ir_get_temperature_from_position(Pointer h_ir, short n_x, short n_y, FloatByReference pf_temperature);
    Boolean hk_ir_get_avg_temperature(Pointer h_ir, ShortByReference pn_avg_ad, FloatByReference pf_avg_temperature);
    Boolean hk_ir_get_max_temperature_ex(Pointer h_ir, ShortByReference pn_max_position_x, ShortByReference pn_max_position_y, ShortByReference pn_max_ad, FloatByReference pf_max_temperature);
    Boolean hk_ir_get_min_temperature_ex(Pointer h_ir, ShortByReference pn_min_position_x, ShortByReference pn_min_position_y, ShortByReference pn_min_ad, FloatByReference pf_min_temperature);
    /**
     * Takes four short coordinates and returns the maximum, minimum and average, with the maximum
     * and minimum positions and AD values, in one call; the line variant below has the same shape.
     */
    Boolean hk_ir_get_rect_temperature_ex(Pointer h_ir, short n_r1, short n_r2, short n_r3, short n_r4, ShortByReference pn_max_position_x, ShortByReference pn_max_position_y, ShortByReference pn_max_ad, FloatByReference pf_max_temperature, ShortByReference pn_min_position_x, ShortByReference pn_min_position_y, ShortByReference pn_min_ad, FloatByReference pf_min_temperature, ShortByReference pn_avg_ad, FloatByReference pf_avg_temperature);
    Boolean hk_ir_get_line_temperature_ex(Pointer h_ir, short n_r1, short n_r2, short n_r3, short n_r4, ShortByReference pn_max_position_x, ShortByReference pn_max_position_y, ShortByReference pn_max_ad, FloatByReference pf_max_temperature, ShortByReference pn_min_position_x, ShortByReference pn_min_position_y, ShortByReference pn_min_ad, FloatByReference pf_min_temperature, ShortByReference pn_avg_ad, FloatByReference pf_avg_temperature);
    Boolean hk_ir_get_all_pixel_temperature(Pointer h_ir, FloatByReference pf_temperatures);
    /**
     * JNA passes the Java String as a native C string; the byte array is accompanied by its
     * explicit size.
     */
    Boolean hk_ir_append_temperature_to_national_grid_file(Pointer h_ir, String file_name, byte[] temperature_data, int temperature_data_size);

    /**
     * Each byte array travels with its own size argument.
     */
    Boolean hk_ir_append_temperature_to_file(Pointer h_ir, String file_name, byte[] user_data, int user_data_size, byte[] label_1_data, int label_1_data_size, byte[] label_2_data, int label_2_data_size);
    Boolean hk_ir_auto_imaging(Pointer h_ir);
    /**
     * The path string is the argument the native side uses for adding analysis objects.
     */
    Boolean hk_ir_add_anas(Pointer h_ir,String path);
    /**
     * The first argument is a separate Pointer, not a frame handle, and the output fields are byte
     * arrays the caller allocates.
     */
    Boolean hk_ir_get_mac_info(Pointer mac_info,byte[] type,byte[] com,byte[] axis,byte[] major,byte[] mac);
    Boolean hk_ir_delete_anas(Pointer h_ir,String path);
    /**
     * These ana_ variants take the same path string as add and delete, alongside the handle, and
     * return results like the frame-wide versions above.
     */
    Boolean hk_ir_ana_get_min_temperature_ex(Pointer h_ir, String path, ShortByReference pn_max_position_x, ShortByReference pn_max_position_y, ShortByReference pn_max_ad, FloatByReference pf_max_temperature);
    Boolean hk_ir_ana_get_max_temperature_ex(Pointer h_ir, String path,  ShortByReference pn_max_position_x, ShortByReference pn_max_position_y, ShortByReference pn_max_ad, FloatByReference pf_max_temperature);
    Boolean hk_ir_ana_get_avg_temperature(Pointer h_ir, String path,  ShortByReference pn_avg_ad, FloatByReference pf_avg_temperature);
}
