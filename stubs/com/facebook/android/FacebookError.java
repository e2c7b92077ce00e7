/*
 * Stand-in for the Facebook Android SDK's FacebookError: a plain stand-in written for this
 * project. What the stand-in Facebook reports when a request cannot be answered.
 */
package com.facebook.android;

/**
 * Only a message, unlike the SDK's, which also carries an error type and code.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
