/*
 * Carries one sn string as a result, null until set, with a getter, a setter and toString.
 */
package com.hk.obvozo.result;

public class WifiUDPListResult {

    private String sn;

    @Override
    public String toString() {
        return "WifiUDPParam{" +
                ", sn='" + sn + '\'' +
                '}';
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

}
