/*
 * Result bean with nine fields: an ana_alias and ana_str pair followed by max, min and avg values,
 * with max and min each paired with x and y companions. Every field is a String, so numbers arrive
 * and leave as text, and nothing here converts, orders or checks them.
 */
package com.hk.obvozo.analysis.result;

public class HKAnas {

	private String ana_alias;

	private String ana_str;

	/**
	 * Only these seven carry an explicit null; ana_alias and ana_str get the same null default
	 * implicitly.
	 */
	private String max_x = null;

	private String max_y = null;

	private String max = null;

	private String min_x = null;

	private String min_y = null;

	private String min = null;

	private String avg = null;

	@Override
	public String toString() {
		// Declared before the accessors; it quotes every field, so unset ones print as 'null'.
		return "HKAnas{" +
				"ana_alias='" + ana_alias + '\'' +
				", ana_str='" + ana_str + '\'' +
				", max_x='" + max_x + '\'' +
				", max_y='" + max_y + '\'' +
				", max='" + max + '\'' +
				", min_x='" + min_x + '\'' +
				", min_y='" + min_y + '\'' +
				", min='" + min + '\'' +
				", avg='" + avg + '\'' +
				'}';
	}

	public String getAna_alias() {
		return ana_alias;
	}

	public void setAna_alias(String ana_alias) {
		this.ana_alias = ana_alias;
	}

	public String getAna_str() {
		return ana_str;
	}

	public void setAna_str(String ana_str) {
		this.ana_str = ana_str;
	}

	public String getMax_x() {
		return max_x;
	}

	public void setMax_x(String max_x) {
		this.max_x = max_x;
	}

	public String getMax_y() {
		return max_y;
	}

	public void setMax_y(String max_y) {
		this.max_y = max_y;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin_x() {
		return min_x;
	}

	public void setMin_x(String min_x) {
		this.min_x = min_x;
	}

	public String getMin_y() {
		return min_y;
	}

	public void setMin_y(String min_y) {
		this.min_y = min_y;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getAvg() {
		return avg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}
}
