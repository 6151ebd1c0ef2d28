/*
 * Bean carrying four colour-mark strings, a top and a bottom value plus an Ad-suffixed variant of
 * each, with no validation or conversion.
 */
package com.hk.obvozo.analysis.request;

public class ColorMark {

	/**
	 * The explicit null initialisers equal the Java default, so every field reads null until its
	 * setter is called.
	 */
	private String colorMarkTopAd = null;

	private String colorMarkBottomAd = null;

	private String colorMarkTop = null;

	private String colorMarkBottom = null;

	public String getColorMarkTopAd() {
		return colorMarkTopAd;
	}

	public void setColorMarkTopAd(String colorMarkTopAd) {
		this.colorMarkTopAd = colorMarkTopAd;
	}

	public String getColorMarkBottomAd() {
		return colorMarkBottomAd;
	}

	public void setColorMarkBottomAd(String colorMarkBottomAd) {
		this.colorMarkBottomAd = colorMarkBottomAd;
	}

	public String getColorMarkTop() {
		return colorMarkTop;
	}

	public void setColorMarkTop(String colorMarkTop) {
		this.colorMarkTop = colorMarkTop;
	}

	public String getColorMarkBottom() {
		return colorMarkBottom;
	}

	public void setColorMarkBottom(String colorMarkBottom) {
		this.colorMarkBottom = colorMarkBottom;
	}

	@Override
	public String toString() {
		// Fields print in declaration order, each quoted; ImagingRangeResult has the same four
		// names plus base64ImgUrl, but neither class copies from the other.
		return "ColorMark{" +
				"colorMarkTopAd='" + colorMarkTopAd + '\'' +
				", colorMarkBottomAd='" + colorMarkBottomAd + '\'' +
				", colorMarkTop='" + colorMarkTop + '\'' +
				", colorMarkBottom='" + colorMarkBottom + '\'' +
				'}';
	}
}
