/*
 * Turns any object's fields into multi-line text using Commons Lang reflection.
 */
package com.miretec.webservice.util;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Stringer {
	
	public static String toString(Object target){		
		// Fields are read reflectively, so no per-class toString code is needed.
		return ToStringBuilder.reflectionToString(target, ToStringStyle.MULTI_LINE_STYLE);
	}

}
