/*
 * Stand-in for ksoap2's SoapPrimitive: a small working replacement written for this project.
 * An element of a reply that holds only text; toString() gives that text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private String value;

	/**
	 * ksoap2's SoapPrimitive also keeps a namespace and name, given to its public constructor.
	 */
	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
