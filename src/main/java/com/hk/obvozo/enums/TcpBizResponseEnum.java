/*
 * Only the request marker is defined here. 0xFF lies outside the reply codes 0 and 1, so a request
 * never reads as a reply.
 */
package com.hk.obvozo.enums;

/**
 * Response code byte of an HKSTART packet: a reply carries 0 for success and 1 for failure, a request carries INVALID.
 */
public enum TcpBizResponseEnum {
    // 请求包不带应答码
    INVALID((byte) 0xFF);

    private final byte value;

    TcpBizResponseEnum(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
