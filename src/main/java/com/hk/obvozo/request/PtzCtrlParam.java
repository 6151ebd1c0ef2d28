/*
 * Wraps a single ptzCmd byte, which is zero until set.
 */
package com.hk.obvozo.request;

public class PtzCtrlParam {
	private byte ptzCmd;

	public byte getPtzCmd() {
		return ptzCmd;
	}

	public void setPtzCmd(byte ptzCmd) {
		this.ptzCmd = ptzCmd;
	}
    
}
