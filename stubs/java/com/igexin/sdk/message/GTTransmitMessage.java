// 个推推送 SDK 的 GTTransmitMessage 的替身（com.igexin.sdk.message，没有仓库提供）。
package com.igexin.sdk.message;

/** 透传消息：服务器推送的内容 */
public class GTTransmitMessage {

	private final byte[] payload;

	public GTTransmitMessage(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
