/*
 * IR SDK stand-in, libhk_image: replaces the camera maker's native HKIR image library (hk_image,
 * analysis/dynamic/HKImage.java). Loads HKIR files of the stand-in's format (hk_ir.c) into a
 * handle that the hk_ir_* functions of libhk_ir then work on.
 */
#include "hk_ir.h"

int hk_image_init(hk_ir_t **handle) {
    if (!handle) return 0;
    *handle = hk_ir_new();
    return *handle != 0;
}

int hk_image_load_from_buffer(hk_ir_t *h, const unsigned char *buff, int n_size) {
    return hk_ir_load(h, buff, n_size, hk_sig_hkir);
}

int hk_image_get_user_data(hk_ir_t *h, unsigned char *buf, int *size) {
    return h && h->ad && hk_ir_copy_out(&h->user, buf, size);
}

int hk_image_get_label_data(hk_ir_t *h, unsigned char *buf, int *size) {
    return h && h->ad && hk_ir_copy_out(&h->label, buf, size);
}

int hk_image_get_sound_data(hk_ir_t *h, unsigned char *buf, int *size) {
    return h && h->ad && hk_ir_copy_out(&h->sound, buf, size);
}

/* ap true: go back to the palette and imaging range stored in the file. */
int hk_image_apply_default_imaging_para(hk_ir_t *h, int ap) {
    if (!h || !h->ad) return 0;
    if (ap) {
        h->cur.palette = h->saved.palette;
        h->cur.auto_imaging = h->saved.auto_imaging;
        h->cur.low = h->saved.low;
        h->cur.high = h->saved.high;
        if (h->cur.auto_imaging) hk_ir_auto_range(h);
    }
    return 1;
}

/* ap true: go back to the temperature parameters stored in the file. */
int hk_image_apply_default_temperature_para(hk_ir_t *h, int ap) {
    if (!h || !h->ad) return 0;
    if (ap) {
        h->cur.emiss = h->saved.emiss;
        h->cur.dist = h->saved.dist;
        h->cur.env_temp = h->saved.env_temp;
        h->cur.rel_hum = h->saved.rel_hum;
        h->cur.modify_temp = h->saved.modify_temp;
    }
    return 1;
}
