// Stand-in for the MobFox SDK (no ad server can be reached here): a failed banner request.
package com.mobfox.sdk;

public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}
}
