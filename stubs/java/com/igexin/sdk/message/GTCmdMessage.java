// Stand-in for the GeTui push SDK's GTCmdMessage (com.igexin.sdk.message, not served by any registry).
package com.igexin.sdk.message;

/** The receipt of an SDK event, e.g. the feedback for a delivered message. */
public class GTCmdMessage {

	public static final int ACTION_FEEDBACK = 10006;

	private final int action;
	private final String clientId;

	public GTCmdMessage(int action, String clientId) {
		this.action = action;
		this.clientId = clientId;
	}

	public int getAction() {
		return action;
	}

	public String getClientId() {
		return clientId;
	}

	@Override
	public String toString() {
		return "GTCmdMessage{action=" + action + ", clientId=" + clientId + "}";
	}
}
