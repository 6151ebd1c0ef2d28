/*
 * IR SDK stand-in, libhk_ir: replaces the camera maker's native IR library (hk_ir) that the app
 * loads through JNA (analysis/dynamic/PIR.java). Only the functions the app calls are here; they
 * work on the stand-in's own file format below. libhk_image (hk_image.c) and
 * libhk_national_grid_image (hk_ng_image.c) load files into the same handle (hk_ir.h).
 *
 * File format: picture | block | block size | signature
 *   picture     a JPEG or PNG, shown by any viewer (the stand-in never decodes it)
 *   block       all numbers little-endian
 *     0   4     "IRAD"
 *     4   2     width, u16
 *     6   2     height, u16
 *     8   1     palette, i8 (see palettes below)
 *     9   1     imaging mode: 1 automatic, 0 manual
 *    10   2     imaging range low AD, i16
 *    12   2     imaging range high AD, i16
 *    14  20     f32 emissivity (0..1], distance m, ambient temperature C, relative humidity %,
 *               correction C
 *    34  2*w*h  AD values, u16 in 0..32767, row by row from the top left
 *     .  4+n    user data: u32 length, bytes (HKIR: JSON with HKAnas, HKVoltage, ...)
 *     .  4+n    label data: u32 length, bytes (GBIR: JSON with HKPalette, HKAutoImaging, HKAnas...)
 *     .  4+n    sound data: u32 length, bytes
 *   block size  u32, the length of block
 *   signature   16 bytes, hk_sig_hkir (HKIR) or hk_sig_gbir (GBIR)
 * The block is found from the end: the signature, then the size before it.
 *
 * Temperature of an AD value (C), with emissivity e, distance d, ambient Te, humidity h, correction c:
 *   apparent temperature   Ta  = AD / 100 - 40
 *   air transmittance      tau = exp(-d * (0.002 + 0.0002 * h))
 *   object temperature     T   = (Ta - (1 - tau) * Te - tau * (1 - e) * Te) / (tau * e) + c
 * (the air between and the surroundings reflected by the object are both at Te).
 * Pixels: v = (AD - low) / (high - low), clamped to 0..1, coloured through the palette's five
 * stops (palette n picks palettes[n mod 6]); automatic imaging sets low..high to the data's min..max.
 * Loading a file applies all its stored parameters; hk_image_apply_default_*(h, 1) goes back to them.
 * Data getters (user, label, sound) take two calls: *size is the room in buf on entry (the callers
 * pass 0 first, so nothing is written) and the data length on return; at most that room is written.
 */
#include "hk_ir.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

const unsigned char hk_sig_hkir[16] = {0x93, 0x5C, 0x80, 0x39, 0xF6, 0xAC, 0x4C, 0x4B,
                                       0xBC, 0xB0, 0xB2, 0x50, 0xF7, 0xE1, 0xCD, 0x55};
const unsigned char hk_sig_gbir[16] = {0x37, 0x66, 0x07, 0x1A, 0x12, 0x3A, 0x4C, 0x9F,
                                       0xA9, 0x5D, 0x21, 0xD2, 0xDA, 0x7D, 0x26, 0xBC};

static const uint32_t palettes[6][5] = {
    {0x000000, 0x404040, 0x808080, 0xC0C0C0, 0xFFFFFF}, /* white hot */
    {0xFFFFFF, 0xC0C0C0, 0x808080, 0x404040, 0x000000}, /* black hot */
    {0x000000, 0x5A0F8C, 0xD2326E, 0xFA9614, 0xFFFFC8}, /* iron */
    {0x0000FF, 0x00FFFF, 0x00FF00, 0xFFFF00, 0xFF0000}, /* rainbow */
    {0x000000, 0x800000, 0xFF0000, 0xFF8000, 0xFFFF00}, /* red hot */
    {0x00004B, 0x6400C8, 0xF02878, 0xFFB400, 0xFFFFFF}, /* lava */
};

#define HEAD 34

/* ---- handle, loading, writing ---- */

hk_ir_t *hk_ir_new(void) { return calloc(1, sizeof(hk_ir_t)); }

static void clear(hk_ir_t *h) {
    free(h->ad); free(h->user.buf); free(h->label.buf); free(h->sound.buf);
    memset(h, 0, sizeof(*h));
}

void hk_ir_free(hk_ir_t *h) {
    if (h) { clear(h); free(h); }
}

static uint32_t get16(const unsigned char *p) { return p[0] | p[1] << 8; }
static uint32_t get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static float getf(const unsigned char *p) { uint32_t v = get32(p); float f; memcpy(&f, &v, 4); return f; }

/* Reads a length-prefixed field at *pos of a block of n bytes into d. */
static int get_data(const unsigned char *b, uint32_t n, uint32_t *pos, hk_data_t *d) {
    if (n - *pos < 4) return 0;
    uint32_t len = get32(b + *pos);
    *pos += 4;
    if (n - *pos < len) return 0;
    d->buf = malloc(len + 1);
    memcpy(d->buf, b + *pos, len);
    d->len = len;
    *pos += len;
    return 1;
}

int hk_ir_load(hk_ir_t *h, const unsigned char *buf, int n, const unsigned char *sig) {
    if (!h || !buf || n < 20 + HEAD || memcmp(buf + n - 16, sig, 16) != 0) return 0;
    uint32_t size = get32(buf + n - 20);
    if (size < HEAD || size > (uint32_t)n - 20) return 0;
    const unsigned char *b = buf + n - 20 - size;
    uint32_t w = get16(b + 4), ht = get16(b + 6), pos = HEAD + 2 * w * ht;
    if (memcmp(b, "IRAD", 4) != 0 || w == 0 || ht == 0 || (uint64_t)HEAD + 2ull * w * ht > size) return 0;
    clear(h);
    h->width = w; h->height = ht;
    h->ad = malloc(2 * w * ht);
    for (uint32_t i = 0; i < w * ht; i++) h->ad[i] = get16(b + HEAD + 2 * i);
    hk_para_t *p = &h->saved;
    p->palette = (int8_t)b[8]; p->auto_imaging = b[9];
    p->low = (int16_t)get16(b + 10); p->high = (int16_t)get16(b + 12);
    p->emiss = getf(b + 14); p->dist = getf(b + 18); p->env_temp = getf(b + 22);
    p->rel_hum = getf(b + 26); p->modify_temp = getf(b + 30);
    if (!get_data(b, size, &pos, &h->user) || !get_data(b, size, &pos, &h->label)
        || !get_data(b, size, &pos, &h->sound) || p->emiss <= 0) {
        clear(h);
        return 0;
    }
    h->cur = h->saved;
    if (h->cur.auto_imaging) hk_ir_auto_range(h);
    return 1;
}

int hk_ir_copy_out(const hk_data_t *d, unsigned char *buf, int *size) {
    if (!size) return 0;
    int room = *size;
    if (buf && room > 0) memcpy(buf, d->buf, (uint32_t)room < d->len ? (uint32_t)room : d->len);
    *size = (int)d->len;
    return 1;
}

static void put(FILE *f, uint32_t v, int bytes) {
    for (int i = 0; i < bytes; i++) fputc(v >> (8 * i) & 0xFF, f);
}

static void putf(FILE *f, float v) { uint32_t u; memcpy(&u, &v, 4); put(f, u, 4); }

static void put_data(FILE *f, const char *data, int len) {
    if (!data || len < 0) len = 0;
    put(f, (uint32_t)len, 4);
    if (len) fwrite(data, 1, len, f);
}

/* Appends block, size and signature to the picture already in file_name. */
static int append(hk_ir_t *h, const char *file_name, const char *user, int user_len,
                  const char *label, int label_len, const char *sound, int sound_len,
                  const unsigned char *sig) {
    if (!h || !h->ad || !file_name) return 0;
    FILE *f = fopen(file_name, "ab");
    if (!f) return 0;
    long start = ftell(f);
    const hk_para_t *p = &h->cur;
    fwrite("IRAD", 1, 4, f);
    put(f, h->width, 2); put(f, h->height, 2);
    put(f, (uint8_t)p->palette, 1); put(f, p->auto_imaging, 1);
    put(f, (uint16_t)p->low, 2); put(f, (uint16_t)p->high, 2);
    putf(f, p->emiss); putf(f, p->dist); putf(f, p->env_temp); putf(f, p->rel_hum); putf(f, p->modify_temp);
    for (int i = 0; i < h->width * h->height; i++) put(f, h->ad[i], 2);
    put_data(f, user, user_len);
    put_data(f, label, label_len);
    put_data(f, sound, sound_len);
    put(f, (uint32_t)(ftell(f) - start), 4);
    fwrite(sig, 1, 16, f);
    return fclose(f) == 0;
}

int hk_ir_append_temperature_to_file(hk_ir_t *h, const char *file_name, const char *user_data, int user_data_size,
                                     const char *label_1_data, int label_1_data_size,
                                     const char *label_2_data, int label_2_data_size) {
    return append(h, file_name, user_data, user_data_size, label_1_data, label_1_data_size,
                  label_2_data, label_2_data_size, hk_sig_hkir);
}

/* National-grid files keep their data (the label JSON) as label data. */
int hk_ir_append_temperature_to_national_grid_file(hk_ir_t *h, const char *file_name,
                                                   const char *temperature_data, int temperature_data_size) {
    return append(h, file_name, NULL, 0, temperature_data, temperature_data_size, NULL, 0, hk_sig_gbir);
}

/* ---- temperatures ---- */

static float temp_of_ad(const hk_ir_t *h, double ad) {
    const hk_para_t *p = &h->cur;
    double tau = exp(-p->dist * (0.002 + 0.0002 * p->rel_hum));
    double ta = ad / 100.0 - 40.0;
    return (float)((ta - (1 - tau) * p->env_temp - tau * (1 - p->emiss) * p->env_temp) / (tau * p->emiss)
                   + p->modify_temp);
}

int hk_ir_get_temperature_from_ad(hk_ir_t *h, const int16_t *p_ad, int n_len, float *pf_temperature) {
    if (!h || !p_ad || !pf_temperature) return 0;
    for (int i = 0; i < n_len; i++) pf_temperature[i] = temp_of_ad(h, p_ad[i]);
    return 1;
}

int hk_ir_get_temperature_para(hk_ir_t *h, int8_t *pb_mode, float *pf_emiss, float *pf_dist, float *pf_env_temp,
                               float *pf_rel_hum, float *pf_modify_temp, float *pf_reflexed_temp) {
    if (!h || !h->ad) return 0;
    *pb_mode = 0;
    *pf_emiss = h->cur.emiss; *pf_dist = h->cur.dist; *pf_env_temp = h->cur.env_temp;
    *pf_rel_hum = h->cur.rel_hum; *pf_modify_temp = h->cur.modify_temp;
    *pf_reflexed_temp = h->cur.env_temp;
    return 1;
}

int hk_ir_set_emiss(hk_ir_t *h, float v) {
    if (!h || !(v > 0 && v <= 1)) return 0;
    h->cur.emiss = v;
    return 1;
}

int hk_ir_set_dist(hk_ir_t *h, float v) {
    if (!h || !(v >= 0)) return 0;
    h->cur.dist = v;
    return 1;
}

int hk_ir_set_env_temp(hk_ir_t *h, float v) {
    if (!h) return 0;
    h->cur.env_temp = v;
    return 1;
}

int hk_ir_set_rel_hum(hk_ir_t *h, float v) {
    if (!h || !(v >= 0 && v <= 100)) return 0;
    h->cur.rel_hum = v;
    return 1;
}

/* ---- regions: whole image, point, line, rectangle ---- */

typedef struct {
    int n, max_x, max_y, max_ad, min_x, min_y, min_ad;
    double sum;
} stats_t;

static void add_px(const hk_ir_t *h, stats_t *s, int x, int y) {
    if (x < 0 || y < 0 || x >= h->width || y >= h->height) return;
    int ad = h->ad[y * h->width + x];
    if (s->n == 0 || ad > s->max_ad) { s->max_ad = ad; s->max_x = x; s->max_y = y; }
    if (s->n == 0 || ad < s->min_ad) { s->min_ad = ad; s->min_x = x; s->min_y = y; }
    s->sum += ad;
    s->n++;
}

static void rect(const hk_ir_t *h, stats_t *s, int x1, int y1, int x2, int y2) {
    for (int y = y1 < y2 ? y1 : y2; y <= (y1 < y2 ? y2 : y1); y++)
        for (int x = x1 < x2 ? x1 : x2; x <= (x1 < x2 ? x2 : x1); x++) add_px(h, s, x, y);
}

static void line(const hk_ir_t *h, stats_t *s, int x1, int y1, int x2, int y2) {
    int dx = abs(x2 - x1), dy = -abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1, err = dx + dy;
    for (;;) {
        add_px(h, s, x1, y1);
        if (x1 == x2 && y1 == y2) break;
        int e2 = 2 * err;
        if (e2 >= dy) { err += dy; x1 += sx; }
        if (e2 <= dx) { err += dx; y1 += sy; }
    }
}

static int out_max(const hk_ir_t *h, const stats_t *s, int16_t *x, int16_t *y, int16_t *ad, float *t) {
    if (s->n == 0) return 0;
    *x = s->max_x; *y = s->max_y; *ad = s->max_ad; *t = temp_of_ad(h, s->max_ad);
    return 1;
}

static int out_min(const hk_ir_t *h, const stats_t *s, int16_t *x, int16_t *y, int16_t *ad, float *t) {
    if (s->n == 0) return 0;
    *x = s->min_x; *y = s->min_y; *ad = s->min_ad; *t = temp_of_ad(h, s->min_ad);
    return 1;
}

static int out_avg(const hk_ir_t *h, const stats_t *s, int16_t *ad, float *t) {
    if (s->n == 0) return 0;
    *ad = (int16_t)lround(s->sum / s->n); *t = temp_of_ad(h, s->sum / s->n);
    return 1;
}

int hk_ir_get_max_temperature_ex(hk_ir_t *h, int16_t *x, int16_t *y, int16_t *ad, float *t) {
    stats_t s = {0};
    if (!h || !h->ad) return 0;
    rect(h, &s, 0, 0, h->width - 1, h->height - 1);
    return out_max(h, &s, x, y, ad, t);
}

int hk_ir_get_min_temperature_ex(hk_ir_t *h, int16_t *x, int16_t *y, int16_t *ad, float *t) {
    stats_t s = {0};
    if (!h || !h->ad) return 0;
    rect(h, &s, 0, 0, h->width - 1, h->height - 1);
    return out_min(h, &s, x, y, ad, t);
}

int hk_ir_get_temperature_from_position(hk_ir_t *h, int16_t x, int16_t y, float *t) {
    stats_t s = {0};
    if (!h || !h->ad) return 0;
    add_px(h, &s, x, y);
    if (s.n == 0) return 0;
    *t = temp_of_ad(h, s.max_ad);
    return 1;
}

int hk_ir_get_rect_temperature_ex(hk_ir_t *h, int16_t l, int16_t t, int16_t r, int16_t b,
                                  int16_t *max_x, int16_t *max_y, int16_t *max_ad, float *max_t,
                                  int16_t *min_x, int16_t *min_y, int16_t *min_ad, float *min_t,
                                  int16_t *avg_ad, float *avg_t) {
    stats_t s = {0};
    if (!h || !h->ad) return 0;
    rect(h, &s, l, t, r, b);
    return out_max(h, &s, max_x, max_y, max_ad, max_t) && out_min(h, &s, min_x, min_y, min_ad, min_t)
           && out_avg(h, &s, avg_ad, avg_t);
}

/* ---- analyses: "P:x,y;-", "L:x1,y1;x2,y2;-", "R:l,t;r,b;-" ---- */

static int find_ana(const hk_ir_t *h, const char *path) {
    for (int i = 0; path && i < h->n_anas; i++)
        if (strcmp(h->anas[i], path) == 0) return i;
    return -1;
}

int hk_ir_add_anas(hk_ir_t *h, const char *path) {
    if (!h || !path || strlen(path) >= HK_ANA_LEN || h->n_anas == HK_MAX_ANAS) return 0;
    if (find_ana(h, path) < 0) strcpy(h->anas[h->n_anas++], path);
    return 1;
}

int hk_ir_delete_anas(hk_ir_t *h, const char *path) {
    int i = h ? find_ana(h, path) : -1;
    if (i < 0) return 0;
    memmove(h->anas[i], h->anas[i + 1], (size_t)(h->n_anas - i - 1) * HK_ANA_LEN);
    h->n_anas--;
    return 1;
}

/* Statistics of an added analysis. */
static int ana_stats(const hk_ir_t *h, const char *path, stats_t *s) {
    int a, b, c, d;
    if (!h || !h->ad || find_ana(h, path) < 0) return 0;
    if (sscanf(path, "L:%d,%d;%d,%d", &a, &b, &c, &d) == 4) line(h, s, a, b, c, d);
    else if (sscanf(path, "R:%d,%d;%d,%d", &a, &b, &c, &d) == 4) rect(h, s, a, b, c, d);
    else if (sscanf(path, "P:%d,%d", &a, &b) == 2) add_px(h, s, a, b);
    return s->n > 0;
}

int hk_ir_ana_get_max_temperature_ex(hk_ir_t *h, const char *path, int16_t *x, int16_t *y, int16_t *ad, float *t) {
    stats_t s = {0};
    return ana_stats(h, path, &s) && out_max(h, &s, x, y, ad, t);
}

int hk_ir_ana_get_min_temperature_ex(hk_ir_t *h, const char *path, int16_t *x, int16_t *y, int16_t *ad, float *t) {
    stats_t s = {0};
    return ana_stats(h, path, &s) && out_min(h, &s, x, y, ad, t);
}

int hk_ir_ana_get_avg_temperature(hk_ir_t *h, const char *path, int16_t *ad, float *t) {
    stats_t s = {0};
    return ana_stats(h, path, &s) && out_avg(h, &s, ad, t);
}

/* ---- imaging ---- */

int hk_ir_get_resolution(hk_ir_t *h, int16_t *pn_width, int16_t *pn_height) {
    if (!h || !h->ad) return 0;
    *pn_width = h->width; *pn_height = h->height;
    return 1;
}

int hk_ir_get_palette(hk_ir_t *h, int8_t *pn_type) {
    if (!h || !h->ad) return 0;
    *pn_type = h->cur.palette;
    return 1;
}

int hk_ir_set_palette(hk_ir_t *h, int8_t n_type) {
    if (!h) return 0;
    h->cur.palette = n_type;
    return 1;
}

int hk_ir_get_imaging_range(hk_ir_t *h, int16_t *pn_r1, int16_t *pn_r2) {
    if (!h || !h->ad) return 0;
    *pn_r1 = h->cur.low; *pn_r2 = h->cur.high;
    return 1;
}

int hk_ir_set_imaging_range(hk_ir_t *h, int16_t n_r1, int16_t n_r2) {
    if (!h || n_r1 > n_r2) return 0;
    h->cur.auto_imaging = 0;
    h->cur.low = n_r1; h->cur.high = n_r2;
    return 1;
}

void hk_ir_auto_range(hk_ir_t *h) {
    stats_t s = {0};
    rect(h, &s, 0, 0, h->width - 1, h->height - 1);
    h->cur.auto_imaging = 1;
    h->cur.low = s.min_ad;
    h->cur.high = s.max_ad > s.min_ad ? s.max_ad : s.min_ad + 1;
}

int hk_ir_auto_imaging(hk_ir_t *h) {
    if (!h || !h->ad) return 0;
    hk_ir_auto_range(h);
    return 1;
}

/* ARGB pixels, one int each, through the palette and the imaging range. */
int hk_ir_get_bits(hk_ir_t *h, int32_t *bits) {
    if (!h || !h->ad || !bits) return 0;
    const uint32_t *stops = palettes[(h->cur.palette % 6 + 6) % 6];
    double span = h->cur.high > h->cur.low ? h->cur.high - h->cur.low : 1;
    for (int i = 0; i < h->width * h->height; i++) {
        double v = (h->ad[i] - h->cur.low) / span;
        v = v < 0 ? 0 : v > 1 ? 4 : v * 4;
        int k = v >= 4 ? 3 : (int)v;
        double f = v - k;
        uint32_t argb = 0xFF000000u;
        for (int c = 0; c < 24; c += 8) {
            int a = stops[k] >> c & 0xFF, b = stops[k + 1] >> c & 0xFF;
            argb |= (uint32_t)lround(a + (b - a) * f) << c;
        }
        bits[i] = (int32_t)argb;
    }
    return 1;
}
