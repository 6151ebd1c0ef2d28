/*
 * Vice command bytes repeat across main commands: HK_SET_KEEP_ALIVE, HK_TAKE_PHOTO and
 * HK_DEVICE_STATUS_REQUEST are all 0x01. A lookup by byte alone is therefore ambiguous and must be
 * keyed by the main command too.
 */
package com.hk.obvozo.enums;

/**
 * Vice command byte of an HKSTART packet, read together with its main command.
 */
public enum TcpBizViceCmdEnum {
    // HK_KEEP_ALIVE: 心跳
    HK_SET_KEEP_ALIVE((byte) 0x01),
    // HK_CONTROL: 拍照
    HK_TAKE_PHOTO((byte) 0x01),
    // HK_CONTROL: 开始录像
    HK_RECORD_START((byte) 0x02),
    // HK_CONTROL: 停止录像
    HK_RECORD_STOP((byte) 0x03),
    // HK_DEVICE_REQUEST: 设备在线状态
    HK_DEVICE_STATUS_REQUEST((byte) 0x01);

    private final byte value;

    TcpBizViceCmdEnum(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
