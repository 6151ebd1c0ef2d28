package com.hk.obvozo.stubs.ir;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in test helper: writes IR image files in the format of the IR SDK stand-in
 * (stubs/ir-sdk/hk_ir.c, which documents the format and the temperature formula; it replaces the
 * camera maker's native IR libraries). No Android classes are used, so it works anywhere.
 *
 * Use:
 *   short[] ad = IrImageFile.scene(64, 48, IrImageFile.adOf(25), 40, 10, 8, IrImageFile.adOf(80));
 *   byte[] file = IrImageFile.build(false, 64, 48, ad, 2, "{\"HKAnas\":[]}", "{}");   // HKIR
 *   byte[] file = IrImageFile.build(true, 64, 48, ad, 2, "", "{\"HKPalette\":2,\"HKAnas\":[]}"); // GBIR
 * and write the bytes to a name ending in .jpg. HKIR files keep their analyses (HKAnas) in the
 * user data, GBIR files in the label (with HKPalette, HKAutoImaging, HKImagingLow/High).
 */
public class IrImageFile {

    static final byte[] HKIR = {(byte) 0x93, 0x5C, (byte) 0x80, 0x39, (byte) 0xF6, (byte) 0xAC, 0x4C, 0x4B,
            (byte) 0xBC, (byte) 0xB0, (byte) 0xB2, 0x50, (byte) 0xF7, (byte) 0xE1, (byte) 0xCD, 0x55};
    static final byte[] GBIR = {0x37, 0x66, 0x07, 0x1A, 0x12, 0x3A, 0x4C, (byte) 0x9F,
            (byte) 0xA9, 0x5D, 0x21, (byte) 0xD2, (byte) 0xDA, 0x7D, 0x26, (byte) 0xBC};

    /** Stored temperature parameters: emissivity, distance m, ambient °C, humidity %, correction °C. */
    public static final float[] PARAMS = {0.95f, 1f, 25f, 50f, 0f};

    /** AD value of an object temperature under PARAMS (the inverse of the stand-in's formula). */
    public static short adOf(double celsius) {
        double e = PARAMS[0], env = PARAMS[2];
        double tau = Math.exp(-PARAMS[1] * (0.002 + 0.0002 * PARAMS[3]));
        double apparent = tau * e * (celsius - PARAMS[4]) + tau * (1 - e) * env + (1 - tau) * env;
        return (short) Math.max(0, Math.min(32767, Math.round(100 * (apparent + 40))));
    }

    /** A width x height AD array at backgroundAd with a size x size square at (x, y) at hotAd. */
    public static short[] scene(int width, int height, short backgroundAd, int x, int y, int size, short hotAd) {
        short[] ad = new short[width * height];
        for (int i = 0; i < ad.length; i++) {
            int px = i % width, py = i / width;
            ad[i] = px >= x && px < x + size && py >= y && py < y + size ? hotAd : backgroundAd;
        }
        return ad;
    }

    /** A grey JPEG of the AD values, then the block (automatic imaging, PARAMS), then the signature. */
    public static byte[] build(boolean gbir, int width, int height, short[] ad, int palette, String userData, String labelData) {
        return build(gbir, jpeg(width, height, ad), width, height, ad, palette, userData, labelData);
    }

    /** The same after a picture of one's own (JPEG or PNG bytes). */
    public static byte[] build(boolean gbir, byte[] picture, int width, int height, short[] ad, int palette, String userData, String labelData) {
        byte[] user = userData.getBytes(StandardCharsets.UTF_8);
        byte[] label = labelData.getBytes(StandardCharsets.UTF_8);
        short low = Short.MAX_VALUE, high = 0;
        for (short v : ad) {
            low = (short) Math.min(low, v);
            high = (short) Math.max(high, v);
        }
        int blockSize = 34 + 2 * ad.length + 12 + user.length + label.length;
        ByteBuffer b = ByteBuffer.allocate(picture.length + blockSize + 20).order(ByteOrder.LITTLE_ENDIAN);
        b.put(picture).put("IRAD".getBytes(StandardCharsets.US_ASCII));
        b.putShort((short) width).putShort((short) height).put((byte) palette).put((byte) 1).putShort(low).putShort(high);
        for (float p : PARAMS) {
            b.putFloat(p);
        }
        for (short v : ad) {
            b.putShort(v);
        }
        b.putInt(user.length).put(user).putInt(label.length).put(label).putInt(0);
        b.putInt(blockSize).put(gbir ? GBIR : HKIR);
        return b.array();
    }

    static byte[] jpeg(int width, int height, short[] ad) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < ad.length; i++) {
            int g = (ad[i] / 128) & 0xFF;
            image.setRGB(i % width, i / width, g << 16 | g << 8 | g);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
