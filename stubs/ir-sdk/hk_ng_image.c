/*
 * IR SDK stand-in, libhk_national_grid_image: replaces the camera maker's native national-grid
 * (GBIR) image library (hk_national_grid_image, analysis/dynamic/GBImage.java). Loads GBIR files
 * of the stand-in's format (hk_ir.c) into a handle that the hk_ir_* functions then work on.
 */
#include "hk_ir.h"

int hk_ng_image_init(hk_ir_t **handle) {
    if (!handle) return 0;
    *handle = hk_ir_new();
    return *handle != 0;
}

int hk_ng_image_load_from_buffer(hk_ir_t *h, const unsigned char *buff, int n_size) {
    return hk_ir_load(h, buff, n_size, hk_sig_gbir);
}

int hk_ng_image_get_label_data(hk_ir_t *h, unsigned char *buf, int *size) {
    return h && h->ad && hk_ir_copy_out(&h->label, buf, size);
}
