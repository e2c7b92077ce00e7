/*
 * Stand-in for the Facebook Android SDK's DialogError: a plain stand-in written for this project.
 * The stand-in shows no dialog, so it never raises one; the listeners only name the type.
 */
package com.facebook.android;

/**
 * Unlike the SDK's, it has no error code or failing URL.
 */
public class DialogError extends Throwable {
}
