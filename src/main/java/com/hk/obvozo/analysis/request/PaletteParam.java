/*
 * Wraps one int palette; as a primitive it reads 0, not null, when never set, so 0 and absent
 * cannot be told apart.
 */
package com.hk.obvozo.analysis.request;

public class PaletteParam {

	private int palette;

	public int getPalette() {
		return palette;
	}

	public void setPalette(int palette) {
		this.palette = palette;
	}

	@Override
	public String toString() {
		return "PaletteParam{" +
				"palette=" + palette +
				'}';
	}
}
