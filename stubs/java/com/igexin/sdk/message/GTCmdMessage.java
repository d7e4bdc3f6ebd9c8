// 个推推送 SDK 的 GTCmdMessage 的替身（com.igexin.sdk.message，没有仓库提供）。
package com.igexin.sdk.message;

/** SDK 事件的回执，例如消息送达的反馈 */
public class GTCmdMessage {

	public static final int ACTION_FEEDBACK = 10006;

	/**
	 * No getters here, unlike the real class.
	 */
	private final int action;
	private final String clientId;

	public GTCmdMessage(int action, String clientId) {
		this.action = action;
		this.clientId = clientId;
	}

	@Override
	public String toString() {
		return "GTCmdMessage{action=" + action + ", clientId=" + clientId + "}";
	}
}
