/*
 * Holds a raw data string plus a flag and converts data on request: an all-digit string becomes a
 * Long, anything else is parsed as a fastjson object and bound to the given class.
 */
package com.hk.obvozo.analysis.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

	private String data;

	private String flag = null;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * 获取data并转换data类型
	 */
	@SuppressWarnings("unchecked")
	public <T> T getData(Class<T> cls) {
		JSONObject json = new JSONObject();
		String regEx="[0-9]*";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(data);
		// The Long is returned whatever cls is, so "42" requested as PaletteParam fails with
		// ClassCastException only where the caller uses it; an empty data string also matches, and
		// Long.valueOf then throws NumberFormatException.
		if (matcher.matches()) {
			return (T) Long.valueOf(data);
		}
		json = JSON.parseObject(data);
		return json.toJavaObject(cls);
	}

	public void setData(String data) {
		this.data = data;
	}
}
