// Stand-in for the GeTui push SDK's GTTransmitMessage (com.igexin.sdk.message, not served by any registry).
package com.igexin.sdk.message;

/** A transmitted (pass-through) message: the payload the server pushed. */
public class GTTransmitMessage {

	private final byte[] payload;

	public GTTransmitMessage(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
