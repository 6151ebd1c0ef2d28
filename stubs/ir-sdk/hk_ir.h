/*
 * IR SDK stand-in: the image handle shared by libhk_ir, libhk_image and libhk_national_grid_image,
 * which replace the camera maker's native IR libraries. File format and formulas: hk_ir.c.
 */
#ifndef HK_IR_STANDIN_H
#define HK_IR_STANDIN_H

#include <stdint.h>

/* Imaging and temperature parameters, as stored in a file and as currently applied. */
typedef struct {
    int8_t palette;
    uint8_t auto_imaging;      /* 1 automatic (range from the data), 0 manual */
    int16_t low, high;         /* imaging range, AD values */
    float emiss, dist, env_temp, rel_hum, modify_temp;
} hk_para_t;

typedef struct {
    uint32_t len;
    unsigned char *buf;
} hk_data_t;

#define HK_MAX_ANAS 32
#define HK_ANA_LEN 128

typedef struct {
    uint16_t width, height;
    uint16_t *ad;              /* width * height AD values, row by row */
    hk_para_t cur, saved;      /* applied now / read from the file */
    hk_data_t user, label, sound;
    int n_anas;
    char anas[HK_MAX_ANAS][HK_ANA_LEN];
} hk_ir_t;

extern const unsigned char hk_sig_hkir[16], hk_sig_gbir[16];

hk_ir_t *hk_ir_new(void);
void hk_ir_free(hk_ir_t *h);
/* Loads a file whose last 16 bytes are sig; applies all its stored parameters. */
int hk_ir_load(hk_ir_t *h, const unsigned char *buf, int n, const unsigned char *sig);
/* Two-call protocol: *size is the room in buf on entry and the data length on return. */
int hk_ir_copy_out(const hk_data_t *d, unsigned char *buf, int *size);
void hk_ir_auto_range(hk_ir_t *h);

#endif
