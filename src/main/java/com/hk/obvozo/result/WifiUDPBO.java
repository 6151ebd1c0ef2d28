/*
 * Describes one device entry: its ip, two rtmp_url strings, an sn, a thumbnail image path, an
 * optional JSch ChannelSftp and an SD card flag. The channel stays null until a caller stores one,
 * and have_sdcard starts true. The thumbnail getter substitutes a fixed path when none was set.
 */
package com.hk.obvozo.result;

import com.jcraft.jsch.ChannelSftp;

public class WifiUDPBO {

	private String ip;

	private String rtmp_url;
	
	private String rtmp_url_vi;
	
	private String sn;

	private String thumbnail_image_path;

	/**
	 * Holds whatever JSch SFTP channel the caller sets; this class never opens, connects or closes
	 * it.
	 */
	private ChannelSftp channelSftp = null;

	private boolean have_sdcard = true;

	@Override
	public String toString() {
		return "WifiUDPBO{" +
				"ip='" + ip + '\'' +
				", rtmp_url='" + rtmp_url + '\'' +
				", rtmp_url_vi='" + rtmp_url_vi + '\'' +
				", sn='" + sn + '\'' +
				", sn='" + thumbnail_image_path + '\'' +
				", channelSftp=" + channelSftp +
				", have_sdcard=" + have_sdcard +
				'}';
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getRtmp_url() {
		return rtmp_url;
	}

	public void setRtmp_url(String rtmp_url) {
		this.rtmp_url = rtmp_url;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * Returns "/usr/thumbnail/images" while the field is null; an empty string is returned as is.
	 */
	public String getThumbnail_image_path() {
		return thumbnail_image_path == null ? "/usr/thumbnail/images" : thumbnail_image_path;
	}

	public void setThumbnail_image_path(String thumbnail_image_path) {
		this.thumbnail_image_path = thumbnail_image_path;
	}

	public ChannelSftp getChannelSftp() {
		return channelSftp;
	}

	public void setChannelSftp(ChannelSftp channelSftp) {
		this.channelSftp = channelSftp;
	}

	public boolean isHave_sdcard() {
		return have_sdcard;
	}

	public void setHave_sdcard(boolean have_sdcard) {
		this.have_sdcard = have_sdcard;
	}

	public String getRtmp_url_vi() {
		return rtmp_url_vi;
	}

	public void setRtmp_url_vi(String rtmp_url_vi) {
		this.rtmp_url_vi = rtmp_url_vi;
	}
}
