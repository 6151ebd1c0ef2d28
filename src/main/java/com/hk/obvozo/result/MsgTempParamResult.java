/*
 * Holds four measurement parameters as plain strings. No units, ranges or numeric parsing are
 * applied, and all four start null.
 */
package com.hk.obvozo.result;

public class MsgTempParamResult {
	// 发射率
	private String emiss;

	// 距离
	private String dist;

	// 环境温度
	private String env_temp;

	// 湿度
	private String real_hum;

    public String getEmiss() {
        return emiss;
    }

    public void setEmiss(String emiss) {
        this.emiss = emiss;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getEnv_temp() {
        return env_temp;
    }

    public void setEnv_temp(String env_temp) {
        this.env_temp = env_temp;
    }

    public String getReal_hum() {
        return real_hum;
    }

    public void setReal_hum(String real_hum) {
        this.real_hum = real_hum;
    }

    /**
     * Prints the fields in declaration order, each in single quotes. Unset fields show as 'null',
     * and snake_case names such as env_temp appear exactly as declared.
     */
    @Override
    public String toString() {
        return "MsgTempParamResult{" +
                "emiss='" + emiss + '\'' +
                ", dist='" + dist + '\'' +
                ", env_temp='" + env_temp + '\'' +
                ", real_hum='" + real_hum + '\'' +
                '}';
    }
}
