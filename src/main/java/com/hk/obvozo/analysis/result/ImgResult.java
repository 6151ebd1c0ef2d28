/*
 * Holds only base64ImgUrl, null until set; its toString labels the output "Result" rather than the
 * class name.
 */
package com.hk.obvozo.analysis.result;

public class ImgResult {

    private String base64ImgUrl = null;

    public String getBase64ImgUrl() {
        return base64ImgUrl;
    }

    public void setBase64ImgUrl(String base64ImgUrl) {
        this.base64ImgUrl = base64ImgUrl;
    }

    @Override
    public String toString() {
        return "Result{" +
                "base64ImgUrl='" + base64ImgUrl + '\'' +
                '}';
    }
}
