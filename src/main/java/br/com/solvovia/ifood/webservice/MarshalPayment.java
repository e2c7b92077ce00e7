/*
 * Serializes a GetDeliveryFeeParameter into a getDeliveryFee XML request for a ksoap2 envelope.
 * register binds the type to this marshal, so the envelope calls writeInstance when it serializes
 * such a value. writeInstance walks the object depth first (restaurants, then their items, garnish
 * groups and garnish items, then payments) and writes one element per field in a fixed order.
 * readInstance reads back only the text of a single element, never an object tree. Every element
 * is written with the empty namespace.
 */
package br.com.solvovia.ifood.webservice;

import android.util.Log;
import android.util.Xml;

import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;
import com.miretec.webservice.server.GetDeliveryFeeParameter;
import com.miretec.webservice.server.ItemOrder;
import com.miretec.webservice.server.Payment;
import com.miretec.webservice.server.RestaurantOrder;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * classe para serialização do objeto GetDeliveryFeeParameter
 */
public class MarshalPayment implements Marshal {

	/**
	 * Returns the element's text as a String, whatever type is expected; nextText requires the
	 * parser to sit on the start tag of a text-only element and throws on nested elements.
	 */
	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		return parser.nextText();
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		// Binds the name getDeliveryFeeParameter in the XML Schema namespace to the
		// GetDeliveryFeeParameter class and this instance, so lookups by either name or class
		// reach this marshal.
		cm.addMapping(cm.xsd, "getDeliveryFeeParameter",  GetDeliveryFeeParameter.class, this);
	}

	/**
	 * Only a GetDeliveryFeeParameter produces output; a HashMap is just logged and any other type
	 * writes nothing. Each list getter is iterated directly, so it must not return null; an empty
	 * list gives an empty wrapper element.
	 */
	@Override
	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {
		if(writer == null){
			writer = Xml.newSerializer();
		}
		
		if(obj instanceof GetDeliveryFeeParameter) {
			Log.d("obj equals getDeliveryFeeParameter",""+(obj instanceof GetDeliveryFeeParameter));
			GetDeliveryFeeParameter ob = (GetDeliveryFeeParameter)obj;
			writer.startTag("","getDeliveryFee");
				writer.startTag("","email");
				writer.text(ob.getEmail());
				writer.endTag("","email");
				writer.startTag("","password");
				writer.text(ob.getPassword());
				writer.endTag("","password");
				writer.startTag("","companyGroup");
				writer.text(ob.getCompanyGroup());
				writer.endTag("","companyGroup");
				writer.startTag("","indTogo");
				// indTogo is converted with toString, so a null indTogo throws
				// NullPointerException before any restaurant is written.
				writer.text(ob.getIndTogo().toString());
				writer.endTag("","indTogo");
				writer.startTag("","restaurants");
				for(RestaurantOrder re : ob.getRestaurants()){
					writer.startTag("","restaurantOrder");
						writer.startTag("","restaurantId");
						// Numbers become text by string concatenation in Java's default format,
						// for example an int 2 gives 2 and a double 2.0 gives 2.0.
						writer.text(""+re.getRestaurantId());
						writer.endTag("","restaurantId");
						writer.startTag("","itens");
						for(ItemOrder it : re.getItens()){
							writer.startTag("","itemOrder");
								writer.startTag("","code");
								writer.text(it.getCode());
								writer.endTag("","code");
								writer.startTag("","obs");
								writer.text(it.getObs());
								writer.endTag("","obs");
								writer.startTag("","campaignCode");
								writer.text(it.getCampaignCode());
								writer.endTag("","campaignCode");
								writer.startTag("","campaignDescription");
								writer.text(it.getCampaignDescription());
								writer.endTag("","campaignDescription");
								writer.startTag("","checkCampanha");
								writer.text(it.getCheckCampanha());
								writer.endTag("","checkCampanha");
								writer.startTag("","qty");
								writer.text(""+it.getQty());
								writer.endTag("","qty");
								writer.startTag("","unitPrice");
								writer.text(""+it.getUnitPrice());
								writer.endTag("","unitPrice");
								writer.startTag("","choices");
								// Each item's choices hold garnish groups, and each group lists
								// its garnishItemMenu entries; list order is kept in the output.
								for(Garnish gn : it.getChoices()){
									writer.startTag("","garnish");
										writer.startTag("","type");
										writer.text(gn.getType());
										writer.endTag("","type");
										writer.startTag("","min");
										writer.text(""+gn.getMin());
										writer.endTag("","min");
										writer.startTag("","max");
										writer.text(""+gn.getMax());
										writer.endTag("","max");
										writer.startTag("","order");
										writer.text(""+gn.getOrder());
										writer.endTag("","order");
										writer.startTag("","garnishItens");
										for(GarnishItemMenu gi : gn.getGarnishItens()){
											writer.startTag("","garnishItemMenu");
												writer.startTag("","code");
												writer.text(gi.getCode());
												writer.endTag("","code");
												writer.startTag("","description");
												writer.text(gi.getDescription());
												writer.endTag("","description");
												writer.startTag("","details");
												writer.text(gi.getDetails());
												writer.endTag("","details");
												writer.startTag("","unitPrice");
												writer.text(""+gi.getUnitPrice());
												writer.endTag("","unitPrice");
												writer.startTag("","qty");
												writer.text(""+gi.getQty());
												writer.endTag("","qty");
												writer.startTag("","campaignCode");
												writer.text(gi.getCampaignCode());
												writer.endTag("","campaignCode");
												writer.startTag("","campaignDescription");
												writer.text(gi.getCampaignDescription());
												writer.endTag("","campaignDescription");
												writer.startTag("","discount");
												writer.text(""+gi.getDiscount());
												writer.endTag("","discount");
												writer.startTag("","addition");
												writer.text(""+gi.getAddition());
												writer.endTag("","addition");
											writer.endTag("","garnishItemMenu");
										}
										writer.endTag("","garnishItens");
									writer.endTag("","garnish");
								}
								writer.endTag("","choices");
								// An item's discount and addition are written after its choices,
								// not with its other scalar fields.
								writer.startTag("","discount");
								writer.text(""+it.getDiscount());
								writer.endTag("","discount");
								writer.startTag("","addition");
								writer.text(""+it.getAddition());
								writer.endTag("","addition");
							writer.endTag("","itemOrder");
						}
						writer.endTag("","itens");
					writer.endTag("","restaurantOrder");
				}
				writer.endTag("","restaurants");
				// The wrapper and each entry inside it are both named payment, so the output nests
				// payment elements inside a payment element.
				writer.startTag("","payment");
				for(Payment p : ob.getPayment()){
					writer.startTag("","payment");
						writer.startTag("","type");
						writer.text(p.getType());
						writer.endTag("","type");
						writer.startTag("","value");
						writer.text(""+p.getValue());
						writer.endTag("","value");
						writer.startTag("","change");
						writer.text(""+p.getChange());
						writer.endTag("","change");
						writer.startTag("","deliveryFee");
						writer.text(""+p.getDeliveryFee());
						writer.endTag("","deliveryFee");
						writer.startTag("","discount");
						writer.text(""+p.getDiscount());
						writer.endTag("","discount");
						writer.startTag("","promoCode");
						writer.text(p.getPromoCode());
						writer.endTag("","promoCode");
					writer.endTag("","payment");
				}
				writer.endTag("","payment");
				// etc is always written with empty text.
				writer.startTag("","etc");
				writer.text("");
				writer.endTag("","etc");
			writer.endTag("","getDeliveryFee");
			Log.d(">> XML",writer.toString());
		} else if(obj instanceof HashMap ){
			Log.d("obj equals HashMap<String, Object>",""+(obj instanceof HashMap ));
		}
		// Runs on every call, whichever branch was taken; a null obj skips both branches and
		// throws NullPointerException here at getClass.
		Log.d("obj equals ???",""+obj.getClass().getCanonicalName()+" "+obj.getClass().getName()+" "+obj.getClass().getSimpleName());
	}
}
