/*
 * Holds three setting switches as strings: ptz, len_adjust_mode and torch_ctrl. Each defaults to
 * "0" rather than null, so a result that is never filled in still reports every setting as "0".
 */
package com.hk.obvozo.result;

public class MsgSettingResult {
	// ptz开关
	private String ptz = "0";

	// 镜头调节模式
	private String len_adjust_mode = "0";

	// 补光灯开关
	private String torch_ctrl = "0";

	public String getPtz() {
		return ptz;
	}

	public void setPtz(String ptz) {
		this.ptz = ptz;
	}

	public String getLen_adjust_mode() {
		return len_adjust_mode;
	}

	public void setLen_adjust_mode(String len_adjust_mode) {
		this.len_adjust_mode = len_adjust_mode;
	}

	public String getTorch_ctrl() {
		return torch_ctrl;
	}

	public void setTorch_ctrl(String torch_ctrl) {
		this.torch_ctrl = torch_ctrl;
	}

	@Override
	public String toString() {
		return "MsgSettingResult{" +
				"ptz='" + ptz + '\'' + ", len_adjust_mode='" + len_adjust_mode + '\'' + ", torch_ctrl='" + torch_ctrl + '\''
				+ '}';
	}
}
