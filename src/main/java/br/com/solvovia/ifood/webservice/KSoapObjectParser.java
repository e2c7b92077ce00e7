/*
 * Builds a kSOAP request object from the first map passed in, named after the class and with an
 * empty namespace. For most parameter classes each map entry becomes one property, and an "etc"
 * string map becomes nested key/value entries. The two order-style parameter classes walk Payment
 * and RestaurantOrder arrays by reflection instead. Each declared field becomes a property named
 * after the field with underscores removed, with credit cards, items, choices and garnish items
 * nested as child objects.
 */
package br.com.solvovia.ifood.webservice;

import com.miretec.webservice.server.CreditCard;
import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;
import com.miretec.webservice.server.ItemOrder;
import com.miretec.webservice.server.Payment;
import com.miretec.webservice.server.RestaurantOrder;

import java.lang.reflect.Field;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class KSoapObjectParser {
	public static SoapObject parseBusinessObject(Class<?> clazz, Map<String, Object> ... params)
	throws NumberFormatException, IllegalArgumentException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		// Only params[0] is read: any further maps are ignored, and a call with no map throws
		// ArrayIndexOutOfBoundsException.
		Map<String, Object> object = params[0];
		SoapObject parameters = new SoapObject("", clazz.getName());
		// This is a substring test on the fully qualified name, so any class whose name contains
		// either text takes the reflective branch below.
		if (!clazz.getName().contains("GetDeliveryFeeParameter") &&
				!clazz.getName().contains("MakeOrderParameter")) {
			// Properties are added in the map's own iteration order, one per key.
			for (String key : object.keySet()) {
				if ("etc".equals(key)) {
					Map<String, String> etc = (Map<String, String>) object.get(key);
					SoapObject etcObject = new SoapObject("", "etc");
					for (String k : etc.keySet()) {
						String v = etc.get(k);
						// Here each entry child is named "anyType", while the same conversion in
						// the else branch names it "entry"; either way it sits under etc as a
						// property called "entry".
						SoapObject entry = new SoapObject("", "anyType");
						entry.addProperty("key", k);
						entry.addProperty("value", v);
						etcObject.addProperty("entry", entry);
					}
					parameters.addProperty("etc", etcObject);
				} else {
					parameters.addProperty(key, object.get(key));
				}
			}
		} else {
			for (String key : object.keySet()) {
				// The map key is not used as an element name for these arrays: each Payment or
				// RestaurantOrder becomes its own child of parameters, named "payment" or
				// "restaurants".
				if (object.get(key) instanceof Payment []) {
					SoapObject payment = null;
					
					for (Payment p : (Payment[])object.get(key)) {
						payment = new SoapObject("", "payment");
						
						// Null fields are skipped and underscores are stripped from names, so a
						// field "_amount" is sent as "amount".
						for (Field f : Payment.class.getDeclaredFields()) {
							f.setAccessible(true);
							if (f.get(p) != null) {
								if (f.getName().contains("creditCard")) {
									SoapObject creditCard = new SoapObject("", "creditCard");
									for (Field creditCardField : CreditCard.class.getDeclaredFields()) {
										creditCardField.setAccessible(true);
										// Only non-null card fields are copied, but a non-null
										// card with every field null still yields an empty
										// creditCard child.
										if (creditCardField.get(f.get(p)) != null) {
											creditCard.addProperty(creditCardField.getName().replace("_", ""), creditCardField.get(f.get(p)));
										}
									}
									payment.addProperty(f.getName().replace("_", ""), creditCard);
								} else {
									payment.addProperty(f.getName().replace("_", ""), f.get(p));
								}
							}
						}
						parameters.addSoapObject(payment);
					}
				} else if (object.get(key) instanceof RestaurantOrder []) {
					for (RestaurantOrder o : (RestaurantOrder []) object.get(key)) {
						SoapObject orderList = new SoapObject("", "restaurants");
						
						for (Field f : RestaurantOrder.class.getDeclaredFields()) {
							f.setAccessible(true);
							// Array fields other than ItemOrder[] produce nothing, while non-array
							// order fields are copied even when null.
							if (f.getType().isArray()) {
								if (f.get(o) instanceof ItemOrder []) {
									for (ItemOrder it : (ItemOrder[])f.get(o)) {
										SoapObject itemList = new SoapObject("", "itens");
										
										for (Field itemField : ItemOrder.class.getDeclaredFields()) {
											itemField.setAccessible(true);
											if (itemField.getType().isArray()) {
												if (itemField.get(it) instanceof Garnish []) {
													for (Garnish g : (Garnish[])itemField.get(it)) {
														SoapObject garnishList = new SoapObject("", "choices");
														for (Field garnishField : Garnish.class.getDeclaredFields()) {
															garnishField.setAccessible(true);
															if (garnishField.getType().isArray()) {
																if (garnishField.get(g) instanceof GarnishItemMenu []) {													
																	SoapObject garnishItemList = new SoapObject("", "garnishItens");
																	// used records whether any garnish item had a
																	// non-null field. All items of one array are
																	// flattened into a single garnishItens child, which
																	// is left out when nothing was copied. For example,
																	// two items each with a non-null "_id" give one
																	// garnishItens holding two "id" properties.
																	boolean used = false;
																	
																	for (GarnishItemMenu gi: (GarnishItemMenu[])garnishField.get(g)) {
																		for (Field garnishItemField : GarnishItemMenu.class.getDeclaredFields()) {
																			garnishItemField.setAccessible(true);
																			if (garnishItemField.get(gi) != null) {
																				garnishItemList.addProperty(garnishItemField.getName().replace("_", ""), garnishItemField.get(gi));
																				used = true;
																			}
																		}
																	}
																	
																	if (used) {
																		garnishList.addSoapObject(garnishItemList);
																	}
																}
															} else {
																if (garnishField.get(g) != null) {
																	garnishList.addProperty(garnishField.getName().replace("_", ""), garnishField.get(g));
																}
															}
														}
														// Each Garnish becomes one "choices" child of its
														// item, even when none of its fields were copied.
														itemList.addSoapObject(garnishList);
													}
												}
											} else {
												if (itemField.get(it) != null) {
													itemList.addProperty(itemField.getName().replace("_", ""), itemField.get(it));
												}
											}
										}
										
										orderList.addSoapObject(itemList);
									}
								}
							} else {
								orderList.addProperty(f.getName().replace("_", ""), f.get(o));
							}
						}
						
						parameters.addSoapObject(orderList);
					}
				} else {
					if ("etc".equals(key)) {
						Map<String, String> etc = (Map<String, String>) object.get(key);
						SoapObject etcObject = new SoapObject("", "etc");
						for (String k : etc.keySet()) {
							String v = etc.get(k);
							SoapObject entry = new SoapObject("", "entry");
							entry.addProperty("key", k);
							entry.addProperty("value", v);
							etcObject.addProperty("entry", entry);
						}
						parameters.addProperty("etc", etcObject);
					} else {
						parameters.addProperty(key, object.get(key));
					}
				}
			}
		}
		return parameters;
	}
}
