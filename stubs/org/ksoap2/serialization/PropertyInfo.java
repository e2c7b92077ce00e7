/*
 * Stand-in for ksoap2's PropertyInfo: a small working replacement written for this project.
 * The name and value of one property of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	String name;
	Object value;

	public String getName() {
		return name;
	}
}
