/*
 * Holds three strings for an image request, imgFormat, imgUrlType and imgUrl, all null until set
 * and stored exactly as given, never parsed here.
 */
package com.hk.obvozo.analysis.request;

public class InitImgParam {

	private String imgFormat = null;

	private String imgUrlType = null;

	private String imgUrl = null;

	public String getImgFormat() {
		return imgFormat;
	}

	public void setImgFormat(String imgFormat) {
		this.imgFormat = imgFormat;
	}

	public String getImgUrlType() {
		return imgUrlType;
	}

	public void setImgUrlType(String imgUrlType) {
		this.imgUrlType = imgUrlType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

    @Override
    public String toString() {
        // Each value is quoted, so a missing one prints as 'null'.
        return "InitImgParam{" +
                "imgFormat='" + imgFormat + '\'' +
                ", imgUrlType='" + imgUrlType + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
