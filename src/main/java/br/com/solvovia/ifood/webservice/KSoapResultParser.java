/*
 * Fills an existing object's declared fields from a kSOAP response by matching each property name
 * to a field name with underscores removed. Nested SoapObjects are parsed recursively into new
 * instances. Repeated properties for array and one-argument generic fields are collected per field
 * during the scan and assigned only after it, while key/value children fill a map. Scalar text is
 * converted for String, int, long, BigDecimal, Date and Calendar fields; other types are reported
 * on stderr, and fields with no matching property keep their prior values.
 */
package br.com.solvovia.ifood.webservice;

import com.miretec.webservice.server.OpeningHour;
import com.miretec.webservice.server.PaymentType;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("unchecked")
public class KSoapResultParser {
	public static void parseBusinessObject(SoapObject input, Object output)
	throws NumberFormatException, IllegalArgumentException, IllegalAccessException,
	InstantiationException, ClassNotFoundException {
		// Mantém a lista dos valores para array de cada field
		// Key(field.name) Value(Map: key(field), Value(list of values))
		Map<String,Map<Field,List<Object>>> arrayHash = new HashMap<String,Map<Field,List<Object>>>();
		// Mantém a lista dos valores para mapa
		// Key(field.name) Value(Map: key(field), Value(Map))
		Map<String,Map<Field,Map>> mapHash = new HashMap<String, Map<Field,Map>>();
		// Mantém a lista dos valores para list
		// Key(field.name) Value(Map: key(field), Value(List))
		Map<String,Map<Field,List<Object>>> listHash = new HashMap<String,Map<Field,List<Object>>>();
		
		// getDeclaredFields returns only the output class's own fields, so inherited fields are
		// never filled.
		Class theClass = output.getClass();
		Field [] fields = theClass.getDeclaredFields();
				
		// Every property is compared with every field using an exact, case-sensitive name match. A
		// property name that repeats is therefore handled once per occurrence: "_price" matches
		// "price", but not "Price".
		for (int i = 0; i < input.getPropertyCount(); i++) {
			for (int fieldCount = 0; fieldCount < fields.length; fieldCount++) {
				String propertyName = fields[fieldCount].getName().replace("_", "");
				PropertyInfo propertyInfo = new PropertyInfo();
				input.getPropertyInfo(i, propertyInfo);
					
				if (propertyInfo.getName().equals(propertyName)) {
					Class<?> type = fields[fieldCount].getType();
					Object propertyInput = input.getProperty(i);

					fields[fieldCount].setAccessible(true);
					// SoapObject values are routed in this order: an array type, then a generic
					// type with two or more arguments (a map), then one with a single argument (a
					// list). Anything else becomes a nested object built with the field type's
					// no-arg constructor.
					if (propertyInput instanceof SoapObject) {
						if (type.isArray()) {
							// The inner map is created once per property name and holds one field.
							// Later occurrences of the same property append to the list it holds.
							if (arrayHash.get(propertyName) == null) {
								Map<Field, List<Object>> fieldArrayHash = new HashMap<Field, List<Object>>();
								fieldArrayHash.put(fields[fieldCount], new ArrayList<Object>());
								arrayHash.put(propertyName, fieldArrayHash);
							}
							
							// For an object array type, getName gives "[Lpkg.Item;". Dropping the
							// first two characters and the trailing semicolon yields "pkg.Item",
							// the element class loaded next.
							String genericClassName = type.getName().substring(2, type.getName().length()-1);
							Class<?> objectClass = type.getClassLoader().loadClass(genericClassName);
							
							List<Object> elements = arrayHash.get(propertyName).get(fields[fieldCount]);
							Object propertyOutput;
							// An "etc" property holds several child objects, each parsed into its
							// own element. Any other array property adds exactly one element per
							// occurrence, so three repeated "item" properties give three elements.
							if (propertyName.equals("etc")) {
								for (int k = 0; k < ((SoapObject)propertyInput).getPropertyCount(); k++) {
									propertyOutput = objectClass.newInstance();
									parseBusinessObject((SoapObject)((SoapObject) propertyInput).getProperty(k), propertyOutput);
									elements.add(propertyOutput);
								}
							} else {
								propertyOutput = objectClass.newInstance();
								parseBusinessObject((SoapObject)propertyInput, propertyOutput);
								elements.add(propertyOutput);
							}
						} else if (isMap(fields[fieldCount])) {
							if (mapHash.get(propertyName) == null) {
								Map<Field, Map> fieldMapHash = new HashMap<Field, Map>();
								fieldMapHash.put(fields[fieldCount], new HashMap<Object, Object>());
								mapHash.put(propertyName, fieldMapHash);
							}
							
							// Each child must be a SoapObject with "key" and "value" properties.
							// Both are stored through toString, so the map holds strings whatever
							// the declared type arguments, and a repeated key keeps the last
							// value.
							SoapObject map = (SoapObject) propertyInput;
							for (int j = 0; j < map.getPropertyCount(); j++) {
								SoapObject entry = (SoapObject) map.getProperty(j);
								String key = entry.getProperty("key").toString();
								String value = entry.getProperty("value").toString();
								Map elements = mapHash.get(propertyName).get(fields[fieldCount]);
								elements.put(key, value);
							}
						} else if (isList(fields[fieldCount])) {
							if (listHash.get(propertyName) == null) {
								Map<Field, List<Object>> fieldListHash = new HashMap<Field, List<Object>>();
								fieldListHash.put(fields[fieldCount], new ArrayList<Object>());
								listHash.put(propertyName, fieldListHash);
							}
							
							// PaymentType and OpeningHour are found by testing whether their own
							// "class ..." text contains the name, and are constructed directly.
							// Any other name is loaded through the output class's loader and must
							// have a no-arg constructor.
							String genericClassName = getGenericListParameterizedClass(fields[fieldCount]);
							
							Object o;
							if (PaymentType.class.toString().contains(genericClassName)) {
								o = new PaymentType();
							} else if (OpeningHour.class.toString().contains(genericClassName)) {
								o = new OpeningHour();							
							} else {
								Class<?> objectClass = theClass.getClassLoader().loadClass(genericClassName);
								o = objectClass.newInstance();
							}
							parseBusinessObject((SoapObject)propertyInput, o);
							List<Object> elements = listHash.get(propertyName).get(fields[fieldCount]);
							elements.add(o);
						} else {
							Object propertyOutput = type.newInstance();
							parseBusinessObject((SoapObject)propertyInput, propertyOutput);
							fields[fieldCount].set(output, propertyOutput);
						}
					} else if (type.equals(String.class)) {
						fields[fieldCount].set(output, propertyInput.toString());
					} else if (type.equals(int.class) || type.equals(Integer.class)) {
						// Non-numeric or empty text throws NumberFormatException out of the
						// method, and fields already set stay set.
						fields[fieldCount].set(output, new Integer(propertyInput.toString()));
					} else if (type.equals(BigDecimal.class)) {
						BigDecimal bd = new BigDecimal(propertyInput.toString());
						fields[fieldCount].set(output, bd);
					} else if (type.equals(Long.class) || type.equals(long.class)) {
						fields[fieldCount].set(output, new Long(propertyInput.toString()));
					} else if (type.equals(Date.class)) {
						// In this pattern '-', ':' and the digits of "-03:00" are literal text, so
						// the input must end in exactly that suffix. The offset is not applied;
						// the result is read in the JVM default time zone. The replace turns the
						// xsd 'T' separator into the space the pattern expects. Text that does not
						// fit is swallowed by the empty catch, which leaves the field unchanged.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss-03:00");
						try {
							fields[fieldCount].set(output, df.parse(propertyInput.toString().replace("T", " ")));
						} catch (ParseException e) {}
					} else if (type.equals(Calendar.class)) {
						// Parsing is the same as for Date, and the result is wrapped in a
						// GregorianCalendar of the default zone.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss-03:00");
						try {
							Calendar cal = new GregorianCalendar();
							cal.setTime(df.parse(propertyInput.toString().replace("T", " ")));
							fields[fieldCount].set(output, cal);
						} catch (ParseException e) {}							
					} else {
						System.err.println("No type parsed: " + type);
					}
				}
			}
		}
		
		// Each inner map holds exactly the one field entry created on first sight, so its first
		// key and value are that field and its collected elements. An empty collection is skipped,
		// so the field keeps its prior value.
		for (Map<Field, List<Object>> e: arrayHash.values()) {
			Field f = e.keySet().iterator().next();
			List<Object> values = e.values().iterator().next();
			
			if (e.size() > 0 && values.size() > 0) {
				String genericClassName = f.getType().getName().substring(2, f.getType().getName().length()-1);
				Class objectClass = f.getType().getClassLoader().loadClass(genericClassName);
				// Array.newInstance makes an array of the element type, such as Item[] rather than
				// Object[], which Field.set needs to match the field type.
				Object arrayObj = Array.newInstance(objectClass, values.size());
				
				Object [] array = (Object [])arrayObj;
				int i = 0;
				for (Object o : values) {
					array[i] = o;
					i++;
				}
				
				f.set(output, array);
			}
		}
		
		for (Map<Field, List<Object>> e: listHash.values()) {
			Field f = e.keySet().iterator().next();
			List<Object> values = e.values().iterator().next();
			
			if (e.size() > 0 && values.size() > 0) {
				// The collected ArrayList itself is assigned, so the field's type must accept an
				// ArrayList.
				f.set(output, values);
			}
		}
		
		for (Map<Field, Map> e: mapHash.values()) {
			Field f = e.keySet().iterator().next();
			Map map = e.values().iterator().next();
			
			if (map.size() > 0) {
				f.set(output, map);
			}
		}
	}

	/**
	 * This returns true for any field whose generic type has exactly one type argument, not only
	 * List. Raw and non-generic types give false.
	 */
	private static boolean isList(Field f) {
		boolean result = true;
		
		Type genericFieldType = f.getGenericType();
		if(genericFieldType instanceof ParameterizedType){
		    ParameterizedType aType = (ParameterizedType) genericFieldType;
		    Type[] fieldArgTypes = aType.getActualTypeArguments();
		    if (fieldArgTypes == null || fieldArgTypes.length != 1) {
		    	result = false;
		    }
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * The toString of a Class is "class pkg.Item", so the part after the space is the class name;
	 * this assumes the first type argument is a class.
	 */
	private static String getGenericListParameterizedClass(Field f) {
		Type genericFieldType = f.getGenericType();
		ParameterizedType aType = (ParameterizedType) genericFieldType;
		return aType.getActualTypeArguments()[0].toString().split(" ")[1];
	}

	private static Class getGenericClass(Field f) {
		Class c = null;
		
		Type genericFieldType = f.getGenericType();
		if(genericFieldType instanceof ParameterizedType){
		    ParameterizedType a = (ParameterizedType) genericFieldType;
		    if (a.getActualTypeArguments().length > 0) {
		    	c = a.getActualTypeArguments()[0].getClass();
		    }
		}
		
		return c;
	}
	
	/**
	 * This returns true when the generic type has two or more type arguments, such as
	 * Map<String,String>.
	 */
	public static boolean isMap(Field f) {
		boolean result = true;
		
		Type genericFieldType = f.getGenericType();
		if(genericFieldType instanceof ParameterizedType){
		    ParameterizedType aType = (ParameterizedType) genericFieldType;
		    Type[] fieldArgTypes = aType.getActualTypeArguments();
		    if (fieldArgTypes == null || fieldArgTypes.length <= 1) {
		    	result = false;
		    }
		} else {
			result = false;
		}
		
		return result;
	}
}
