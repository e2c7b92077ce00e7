/*
 * Stand-in for ksoap2's SoapObject: a small working replacement written for this project.
 * A named element with its properties in order; a name may repeat.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private String namespace;
	private String name;
	private List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns void here; ksoap2's addProperty returns this SoapObject so that calls can be
	 * chained.
	 */
	public void addProperty(String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.name = name;
		property.value = value;
		properties.add(property);
	}

	/** Adds the object as a property named after the object itself. */
	public void addSoapObject(SoapObject soapObject) {
		addProperty(soapObject.getName(), soapObject);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first property with this name. */
	public Object getProperty(String name) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(name)) {
				return property.value;
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public void getPropertyInfo(int index, PropertyInfo info) {
		PropertyInfo property = properties.get(index);
		info.name = property.name;
		info.value = property.value;
	}
}
