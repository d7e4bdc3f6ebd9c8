/*
 * Limits that apply when a meeting is created, filled through setters. Of the five values, only
 * the bandwidth and user maximums are exposed through getters.
 */
package cn.com.lanrator.vo;

/**
 * 创建会议的限制
 */
public class RoomLimit {
	private int freeUser;
	private int maxBandwidth;
	private int maxMcu;
	private int maxUser;
	private int maxVideo;

	public void setFreeUser(int freeUser) {
		this.freeUser = freeUser;
	}

	public int getMaxBandwidth() {
		return maxBandwidth;
	}

	public void setMaxBandwidth(int maxBandwidth) {
		this.maxBandwidth = maxBandwidth;
	}

	public void setMaxMcu(int maxMcu) {
		this.maxMcu = maxMcu;
	}

	public int getMaxUser() {
		return maxUser;
	}

	public void setMaxUser(int maxUser) {
		this.maxUser = maxUser;
	}

	public void setMaxVideo(int maxVideo) {
		this.maxVideo = maxVideo;
	}
}
