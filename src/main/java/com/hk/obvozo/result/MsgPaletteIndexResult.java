/*
 * Wraps a single palette_index string, null until set. The accessors keep the underscore, as in
 * getPalette_index and setPalette_index.
 */
package com.hk.obvozo.result;

public class MsgPaletteIndexResult {
	// 色板类型
	private String palette_index;

	public String getPalette_index() {
		return palette_index;
	}

	public void setPalette_index(String palette_index) {
		this.palette_index = palette_index;
	}

	@Override
	public String toString() {
		return "MsgPaletteIndexResult{" +
				"palette_index='" + palette_index + '\'' +
				'}';
	}
}
