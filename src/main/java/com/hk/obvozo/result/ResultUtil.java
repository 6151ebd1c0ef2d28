/*
 * Built through the static factories. success sets code 1, with optional data, and success() with
 * no argument leaves data null. fail sets code 0.
 */
package com.hk.obvozo.result;

/**
 * The one answer shape of every bridge: code 1 for success, 0 for failure, and the data.
 */
public class ResultUtil {

    private int code;

    private Object data;

    public static ResultUtil success() {
        return success(null);
    }

    public static ResultUtil success(Object data) {
        ResultUtil result = new ResultUtil();
        result.setCode(1);
        result.setData(data);
        return result;
    }

    /**
     * data stays null, so a failure carries nothing besides its code.
     */
    public static ResultUtil fail() {
        ResultUtil result = new ResultUtil();
        result.setCode(0);
        return result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
