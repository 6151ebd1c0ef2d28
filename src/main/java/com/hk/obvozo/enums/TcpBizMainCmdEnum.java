/*
 * Byte values of the three main commands. Vice command bytes repeat under each main command, so a
 * command is identified only by the pair.
 */
package com.hk.obvozo.enums;

/**
 * Main command byte of an HKSTART packet.
 */
public enum TcpBizMainCmdEnum {
    // 心跳
    HK_KEEP_ALIVE((byte) 0x01),
    // 设备控制
    HK_CONTROL((byte) 0x02),
    // 设备查询
    HK_DEVICE_REQUEST((byte) 0x03);

    private final byte value;

    TcpBizMainCmdEnum(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
