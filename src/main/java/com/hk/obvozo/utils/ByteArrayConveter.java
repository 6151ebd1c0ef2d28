/*
 * Converts between Java primitives and byte arrays in big-endian order, plus little-endian for int
 * and float. The readers take an array and a start index and rebuild the value by shifting and
 * masking. The writers return a new array. Float and double go through their int and long bit
 * patterns, so getBigByteArray(float) round-trips through getBigFloat. Callers must keep index
 * plus width within the array, or an ArrayIndexOutOfBoundsException is thrown.
 */
package com.hk.obvozo.utils;

public class ByteArrayConveter {

    /*
     * 注意: byte本身是带符号的, 取值范围: -128 ~ 127
     * java中不支持unsigned byte 只支持signed byte,需要做符号位的操作!
     */

    /**
     * 大端模式,低字节在高位.byte作为char使用,此方法长度为2(16位)
     */
    public static char getBigChar(byte[] bytes, int i) {
        // A byte is sign-extended when promoted to int, so 0xFF becomes -1 and shifting gives
        // 0xFFFFFF00; the 0xFF00 mask keeps only bits 8-15. For example {0x12, 0x34} gives 0x1234.
        char ret = (char) ((bytes[i] << 8 & 0xFF00) | (bytes[i + 1] & 0xFF));
        return ret;
    }

    /**
     * 大端模式,低字节在高位.short是带符号的,此方法长度为2(16位)
     */
    public static short getBigShort(byte[] bytes, int i) {
        // The assembly is the same as for char, but the cast to short makes bit 15 the sign, so
        // {0xFF, 0xFE} gives -2.
        short ret = (short) ((bytes[i] << 8 & 0xFF00) | (bytes[i + 1] & 0xFF));
        return ret;
    }

    /**
     * 大端模式,低字节在高位.int是带符号的,此方法长度为4(32位)
     */
    public static int getBigInt(byte[] bytes, int i) {
        // Reads bytes[i] to bytes[i+3], most significant first; {0x00, 0x00, 0x01, 0x02} gives
        // 258.
        int ret = (bytes[i + 0] << 24 & 0xFF000000) | (bytes[i + 1] << 16 & 0xFF0000) | (bytes[i + 2] << 8 & 0xFF00)
                | (bytes[i + 3] & 0xFF);
        return ret;
    }

    /**
     * 小端模式,低字节在低位.int是带符号的,此方法长度为4(32位)
     */
    public static int getSmallInt(byte[] bytes, int i) {
        // bytes[i] is the least significant byte here, so {0x02, 0x01, 0x00, 0x00} gives 258.
        int ret = (bytes[i + 0] & 0xFF) | (bytes[i + 1] << 8 & 0xFF00) | (bytes[i + 2] << 16 & 0xFF0000)
                | (bytes[i + 3] << 24 & 0xFF000000);
        return ret;
    }

    /**
     * 以大端模式将float转换成byte数组 float是32位
     */
    public static byte[] getBigByteArray(float f) {
        // The raw IEEE bits from floatToIntBits are written with the int overload.
        return getBigByteArray(Float.floatToIntBits(f));
    }

    /**
     * 大端模式,低字节在高位.float,此方法长度为4(32位)
     */
    public static float getBigFloat(byte[] bytes, int i) {
        int intBits = getBigInt(bytes, i);
        float ret = Float.intBitsToFloat(intBits);
        return ret;
    }

    /**
     * 小端模式,低字节在低位.float,此方法长度为4(32位)
     */
    public static float getSmallFloat(byte[] bytes, int i) {
        int intBits = getSmallInt(bytes, i);
        float ret = Float.intBitsToFloat(intBits);
        return ret;
    }

    /**
     * 大端模式,低字节在高位.long是带符号的,此方法长度为8(64位)
     */
    public static long getBigLong(byte[] bytes, int i) {
        // Each byte is widened to long before shifting, because an int shift uses only the low 5
        // bits of the distance (56 would act as 24).
        long ret = ((long) bytes[i + 0] << 56 & 0xFF00000000000000L) | ((long) bytes[i + 1] << 48 & 0xFF000000000000L)
                | ((long) bytes[i + 2] << 40 & 0xFF0000000000L) | ((long) bytes[i + 3] << 32 & 0xFF00000000L)
                | ((long) bytes[i + 4] << 24 & 0xFF000000L) | ((long) bytes[i + 5] << 16 & 0xFF0000L)
                | ((long) bytes[i + 6] << 8 & 0xFF00L) | ((long) bytes[i + 7] & 0xFFL);
        return ret;
    }

    /**
     * 以大端模式将double转换成byte数组 double是64位 --> long 结果和long是一样的
     */
    public static byte[] getBigByteArray(double d) {
        // The result is identical to getBigByteArray(long) applied to doubleToLongBits(d).
        return getBigByteArray(Double.doubleToLongBits(d));
    }

    /**
     * 大端模式,低字节在高位.double,此方法长度为8(64位)
     */
    public static double getBigDouble(byte[] bytes, int i) {
        double ret = Double.longBitsToDouble(getBigLong(bytes, i));
        return ret;
    }

    /**
     * Demo that round-trips 11.9F through big-endian bytes and prints it; the bits are kept
     * exactly, so it prints 11.9.
     */
    public static void main(String[] args) {

        float input = 11.9F;
        byte[] bigByteArray = getBigByteArray(input);
        float bigFloat = getBigFloat(bigByteArray, 0);
        System.out.println(bigFloat);

    }

    public static byte[] getBigByteArray(char c) {
        byte[] ss = new byte[2];
        // The high byte comes first; casting to byte keeps the low 8 bits of each masked value.
        ss[0] = (byte) ((c & 0xFF00) >> 8);
        ss[1] = (byte) ((c & 0x00FF));
        return ss;
    }

    /**
     * 以大端模式将int转换成byte数组
     */
    public static byte[] getBigByteArray(int s) {
        byte[] ss = new byte[4];
        // The >> is arithmetic, but the byte cast discards the sign bits, so 0x12345678 gives
        // {0x12, 0x34, 0x56, 0x78}.
        ss[0] = (byte) ((s & 0xFF000000) >> 24);
        ss[1] = (byte) ((s & 0x00FF0000) >> 16);
        ss[2] = (byte) ((s & 0x0000FF00) >> 8);
        ss[3] = (byte) ((s & 0x000000FF));
        return ss;
    }

    /**
     * 以大端模式将long转换成byte数组
     */
    public static byte[] getBigByteArray(long s) {
        byte[] ss = new byte[8];
        // Same layout as the int writer across eight bytes; it is the inverse of getBigLong.
        ss[0] = (byte) ((s >> 56) & 0xFF);
        ss[1] = (byte) ((s >> 48) & 0xFF);
        ss[2] = (byte) ((s >> 40) & 0xFF);
        ss[3] = (byte) ((s >> 32) & 0xFF);
        ss[4] = (byte) ((s >> 24) & 0xFF);
        ss[5] = (byte) ((s >> 16) & 0xFF);
        ss[6] = (byte) ((s >> 8) & 0xFF);
        ss[7] = (byte) ((s & 0xFF));
        return ss;
    }

    public static byte[] getBigByteArray(short s) {
        byte[] ss = new byte[2];
        // s is sign-extended to int first; the 0xFF00 mask still picks only bits 8-15.
        ss[0] = (byte) ((s & 0xFF00) >> 8);
        ss[1] = (byte) ((s & 0x00FF));
        return ss;
    }

    /**
     * 小端模式,低低高高
     */
    public static byte[] getSmallByteArray(int s) {
        byte[] ss = new byte[4];
        // Least significant byte first, which is the order getSmallInt reads back.
        ss[0] = (byte) ((s) & 0xFF);
        ss[1] = (byte) ((s >> 8) & 0xFF);
        ss[2] = (byte) ((s >> 16) & 0xFF);
        ss[3] = (byte) ((s >> 24) & 0xFF);
        return ss;
    }

}
