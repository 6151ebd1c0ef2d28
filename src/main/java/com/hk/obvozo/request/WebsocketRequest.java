package com.hk.obvozo.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebsocketRequest<T> {

	// 标志
	private String flag = null;

	// 业务参数
	private String data;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}


	/**
	 * A data string of digits only goes to Long.valueOf, and an empty one gives null; anything else
	 * is parsed as a JSON object into clazz.
	 */
	public T getData(Class<T> clazz) {
		JSONObject jsonObject = new JSONObject();
		Pattern pat = Pattern.compile("[0-9]*");
		Matcher mc = pat.matcher(data);
		if (!mc.matches()) {
			jsonObject = JSON.parseObject(data);
			return jsonObject.toJavaObject(clazz);
		} else {
			return data.isEmpty() ? null : (T) Long.valueOf(data);
		}
	}

	public void setData(String data) {
		this.data = data;
	}
}
