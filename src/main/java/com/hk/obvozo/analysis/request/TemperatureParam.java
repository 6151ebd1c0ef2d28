/*
 * Carries four strings, emiss, dist, envTemp and relHum, all null until set and kept as text, so
 * any numeric parsing or range check happens outside this class.
 */
package com.hk.obvozo.analysis.request;

public class TemperatureParam {

	private String emiss;

	private String dist;

	private String envTemp;

	private String relHum;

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

	public String getEnvTemp() {
		return envTemp;
	}

	public void setEnvTemp(String envTemp) {
		this.envTemp = envTemp;
	}

	public String getRelHum() {
		return relHum;
	}

	public void setRelHum(String relHum) {
		this.relHum = relHum;
	}

    @Override
    public String toString() {
        // Quotes every field, so unset ones appear as 'null'; InitImgResult embeds this object and
        // prints it through this method.
        return "TemperatureParam{" +
                "emiss='" + emiss + '\'' +
                ", dist='" + dist + '\'' +
                ", envTemp='" + envTemp + '\'' +
                ", relHum='" + relHum + '\'' +
                '}';
    }
}
