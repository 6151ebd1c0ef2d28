/*
 * Frame model for the binary protocol: a 7-byte start flag, a 4-byte total length, four
 * single-byte fields, a 4-byte sequence number, a 4-byte body length and a text body. The decoder
 * fills one object per frame, and the encoder writes the fields in that same order. The fields
 * therefore define the wire layout, and its fixed part is 7+4+4+4+4 = 23 bytes.
 */
package com.hk.obvozo.netty.pack;

import java.io.Serializable;

public class CustomPack implements Serializable {
//#define STARTHEAD                    "HKSTART"     7个字节数据
    private String sz_start_flag = "HKSTART";

//包头数据，用于确定当前包数据共有多大 4个字节数据
    private int ui_total_len;

//uc_package_type                          1个字节数据
    private byte uc_package_type;

//uc_main_cmd                              1个字节数据
    private byte uc_main_cmd;

//uc_vice_cmd                              1个字节数据
    private byte uc_vice_cmd;

//uc_response_code                         1个字节数据
    private byte uc_response_code;

//ui_seq          当前包的流水号               4个字节数据
    private int ui_seq;

//ui_auc_data_len 应用包信息主体数据的长度      4个字节数据
    private int ui_auc_data_len;

    /**
     * The encoder writes this only when ui_auc_data_len is non-zero, as default-charset bytes.
     * ui_auc_data_len must equal that byte count, not the character count, or the decoder reads
     * the wrong body.
     */
    private String content;

    public CustomPack() {

    }

    public String getSz_start_flag() {
        return sz_start_flag;
    }

    /**
     * The encoder writes this string's bytes unchanged and the decoder always reads exactly 7, so
     * a flag of any other byte length shifts every later field.
     */
    public void setSz_start_flag(String sz_start_flag) {
        this.sz_start_flag = sz_start_flag;
    }

    public int getUi_total_len() {
        return ui_total_len;
    }

    /**
     * Must cover the whole frame: 23 fixed bytes plus the body bytes. The decoder waits until that
     * many bytes have arrived and discards any bytes past the parsed fields. For example, a
     * 10-byte body needs 33.
     */
    public void setUi_total_len(int ui_total_len) {
        this.ui_total_len = ui_total_len;
    }

    public byte getUc_package_type() {
        return uc_package_type;
    }

    public void setUc_package_type(byte uc_package_type) {
        this.uc_package_type = uc_package_type;
    }

    public byte getUc_main_cmd() {
        return uc_main_cmd;
    }

    public void setUc_main_cmd(byte uc_main_cmd) {
        this.uc_main_cmd = uc_main_cmd;
    }

    public byte getUc_vice_cmd() {
        return uc_vice_cmd;
    }

    public void setUc_vice_cmd(byte uc_vice_cmd) {
        this.uc_vice_cmd = uc_vice_cmd;
    }

    public byte getUc_response_code() {
        return uc_response_code;
    }

    public void setUc_response_code(byte uc_response_code) {
        this.uc_response_code = uc_response_code;
    }

    public int getUi_seq() {
        return ui_seq;
    }

    public void setUi_seq(int ui_seq) {
        this.ui_seq = ui_seq;
    }

    public int getUi_auc_data_len() {
        return ui_auc_data_len;
    }

    public void setUi_auc_data_len(int ui_auc_data_len) {
        this.ui_auc_data_len = ui_auc_data_len;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "CustomPack{" +
                "sz_start_flag='" + sz_start_flag + '\'' +
                ", ui_total_len=" + ui_total_len +
                ", uc_package_type=" + uc_package_type +
                ", uc_main_cmd=" + uc_main_cmd +
                ", uc_vice_cmd=" + uc_vice_cmd +
                ", uc_response_code=" + uc_response_code +
                ", ui_seq=" + ui_seq +
                ", ui_auc_data_len=" + ui_auc_data_len +
                ", content='" + content + '\'' +
                '}';
    }
}
