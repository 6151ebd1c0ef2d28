/*
 * Wraps one relHum string, null until set; TemperatureParam holds a field of the same name
 * alongside three others.
 */
package com.hk.obvozo.analysis.request;

public class RelHumParam {

	private String relHum;

	public String getRelHum() {
		return relHum;
	}

	public void setRelHum(String relHum) {
		this.relHum = relHum;
	}

	@Override
	public String toString() {
		return "RelHumParam{" +
				"relHum='" + relHum + '\'' +
				'}';
	}
}
