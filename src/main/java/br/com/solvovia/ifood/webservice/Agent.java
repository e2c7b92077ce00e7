/*
 * Sends requests to a SOAP web service in the background and hands each parsed reply to a single
 * delegate. Each public method fills a map whose keys match the service's request fields.
 * Credentials and company group come from Aplicacao or from a caller's map, and the method then
 * starts a new SOAPCall naming the operation, the request class and the reply class. SOAPCall
 * shows the agent's shared progress dialog, converts the map with KSoapObjectParser, posts it,
 * fills a new reply object with KSoapResultParser, then reads its status and message to decide
 * whether to show an alert. A silentError value set before a call applies only to that next call,
 * and the delegate must be an Android Context because it backs both dialogs.
 */
package br.com.solvovia.ifood.webservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import br.com.solvovia.ifood.Aplicacao;

import com.miretec.webservice.server.AccountCreationParameter;
import com.miretec.webservice.server.AccountCreationResp;
import com.miretec.webservice.server.CreatePlaceParameter;
import com.miretec.webservice.server.CreatePlaceResp;
import com.miretec.webservice.server.GetDeliveryFeeParameter;
import com.miretec.webservice.server.GetDeliveryFeeResp;
import com.miretec.webservice.server.GetMenuParameter;
import com.miretec.webservice.server.GetMenuResp;
import com.miretec.webservice.server.GetPlacesParameter;
import com.miretec.webservice.server.GetPlacesResp;
import com.miretec.webservice.server.GetPromoParameter;
import com.miretec.webservice.server.GetPromoResp;
import com.miretec.webservice.server.GetRestaurantsParameter;
import com.miretec.webservice.server.GetRestaurantsResp;
import com.miretec.webservice.server.LoginParameter;
import com.miretec.webservice.server.LoginResp;
import com.miretec.webservice.server.MakeOrderParameter;
import com.miretec.webservice.server.MakeOrderResp;
import com.miretec.webservice.server.PendingOrderParameter;
import com.miretec.webservice.server.PendingOrderResp;
import com.miretec.webservice.server.SearchLocationParameter;
import com.miretec.webservice.server.SearchLocationResp;
import com.miretec.webservice.server.VersionParameter;
import com.miretec.webservice.server.VersionResp;

import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Agent {

	private static final String NAMESPACE = "http://server.webservice.miretec.com/";
    /**
     * Read once when the class loads, from the ifood.ws.url system property with a built-in
     * default; setting the property later changes nothing for the running process.
     */
    public static final String URL = System.getProperty("ifood.ws.url", "http://ws.example/ws-v2/WebService");

	public static final String L3UserName = "UserName";
	public static final String L3UserEMail = "UserEMail";
	public static final String L3UserPassword = "UserPassword";
	/**
	 * Keys starting with PH are looked up in the maps callers pass to createPlaceWithLocation,
	 * getDeliveryFee and makeOrder; a key that is missing sends its field as null.
	 * PHDeliveryCompany is also read from aplicacao.user().
	 */
	public static final String PHDeliveryPlaceId = "DeliveryPlaceId"; //identifica o endereço
	public static final String PHLocationId = "LocationId";
	public static final String PHLocationAlias = "LocationAlias";
	public static final String PHLocationReference = "LocationReference";
	public static final String PHAddressStreet = "AddressStreet";
	public static final String PHAddressStreetNumber = "AddressStreetNumber";
	public static final String PHAddressZipCode = "AddressZipCode";
	public static final String PHDeliveryFee = "DeliveryFee";
	public static final String PHDeliveryPayment = "DeliveryPayment";
	public static final String PHDeliveryIndTogo = "DeliveryIndTogo";
	public static final String PHDeliveryRestaurants = "DeliveryRestaurants";
	public static final String PHDeliveryCompany = "DeliveryCompany";
	public static final String PHDeliveryObs = "DeliveryObs"; //usado para passar uma messagem sobre este pedido para aloja
	public static final String PHEtc = "Etc"; //usado para passar um map parametros nao previstos
	/**
	 * Keys starting with UD are read from aplicacao.user() to get the credentials sent by
	 * getPlaces, createPlaceWithLocation, getDeliveryFee, makeOrder and getOrdersStatus.
	 */
	public static final String UDLoggedUser = "LoggedUser";
	public static final String UDLoggedUserEmail = "LoggedUserEmail";
	public static final String UDLoggedUserPassword = "LoggedUserPassword";

	private static final String SOAP_ACTION = "";
	public static final String MSG_CADASTROU = "CADASTRADO";
	public static final String MSG_LOGOU = "LOGADO";

	/**
	 * Receives every reply through receiveResponse on the UI thread, including null when the call
	 * failed.
	 */
	private WebServiceDelegate delegate;
	/**
	 * One dialog per agent, shared by every call it starts.
	 */
	private ProgressDialog progress;
	private Aplicacao aplicacao;
	/**
	 * Read and cleared by the next SOAPCall constructor, so a value set here affects exactly one
	 * call.
	 */
	private Boolean silentError = false;
	

	public Boolean getSilentError() {
		return silentError;
	}

	public void setSilentError(Boolean silentError) {
		this.silentError = silentError;
	}

	/**
	 * delegate is cast to Context here and again when an alert is built, so it must be a Context
	 * such as an Activity; the non-cancelable dialog keeps the user from dismissing it while a
	 * call runs.
	 */
	public Agent(WebServiceDelegate delegate, Aplicacao aplicacao) {
		this.delegate = delegate;
		this.aplicacao = aplicacao;

		progress = new ProgressDialog((Context) delegate);
		progress.setCancelable(false);
		progress.setMessage("Aguarde. Carregando...");
	}

	/**
	 * The result is not returned here; it arrives later through the delegate once the background
	 * call finishes.
	 */
	public void login(String email, String password) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("email", email);
		parameters.put("password", password);
		parameters.put("companyGroup", aplicacao.getCompanyGroup());

		SOAPCall call = new SOAPCall(
				"login",
				LoginParameter.class,
				LoginResp.class);
		call.execute(parameters);
	}
	
	/**
	 * A non-null, non-empty token adds the etc entry token=true; the token text itself is never
	 * sent, and null or "" gives the same request as the two-argument overload.
	 */
	public void login(String email, String password, String token) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		if ((token != null) && !(token.equals(""))) {
			Map<String, String> etc = new HashMap<String, String>();
			etc.put("token", "true");

			parameters.put("etc", etc);
		}

		parameters.put("email", email);
		parameters.put("password", password);
		parameters.put("companyGroup", aplicacao.getCompanyGroup());

		SOAPCall call = new SOAPCall(
				"login",
				LoginParameter.class,
				LoginResp.class);
		call.execute(parameters);
	}

	public void signUpWithName(String name, String email, String pass, String areaCode,
			String phone) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("email", email);
		parameters.put("password", pass);
		parameters.put("companyGroup", aplicacao.getCompanyGroup());
		parameters.put("name", name);
		// Parsed on the caller's thread before any request starts, so a null, empty or non-numeric
		// area code throws NumberFormatException here and no call is made.
		parameters.put("areaCode", Long.parseLong(areaCode));
		parameters.put("phone", phone);

		SOAPCall call = new SOAPCall(
				"accountCreation",
				AccountCreationParameter.class,
				AccountCreationResp.class);
		call.execute(parameters);
	}

	/**
	 * Credentials come from aplicacao.getEmail() and getPassword(), not from the user map the
	 * place and order methods use. Null ids are left out instead of sent as null, and others go as
	 * decimal text, e.g. 42L becomes "42".
	 */
	public void getRestaurants(String companyGroup, Long locationId, Long addressId) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("email", aplicacao.getEmail());
		parameters.put("password", aplicacao.getPassword());
		parameters.put("companyGroup", companyGroup);

		if (locationId != null) {
			parameters.put("locationId", locationId.toString());
		}
		if (addressId != null) {
			parameters.put("placeId", addressId.toString());
		}

		SOAPCall call = new SOAPCall(
				"getRestaurants",
				GetRestaurantsParameter.class,
				GetRestaurantsResp.class);
		call.execute(parameters);
	}
	
	/**
	 * Same request as getRestaurants plus etc PAGINACAO holding the page number as text, e.g. page
	 * 2 gives "2"; page must not be null or toString throws before the call starts.
	 */
	public void getRestaurantsByPage(String companyGroup, Long locationId, Long addressId, Integer page) {
		Map<String, String> etc = new HashMap<String, String>();
		etc.put("PAGINACAO", page.toString());

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("etc", etc);
		parameters.put("email", aplicacao.getEmail());
		parameters.put("password", aplicacao.getPassword());
		parameters.put("companyGroup", companyGroup);

		if (locationId != null) {
			parameters.put("locationId", locationId.toString());
		}
		if (addressId != null) {
			parameters.put("placeId", addressId.toString());
		}

		SOAPCall call = new SOAPCall("getRestaurants", GetRestaurantsParameter.class, GetRestaurantsResp.class);
		call.execute(parameters);
	}

	/**
	 * LEAD is always put in etc as "true" or "false", so the server gets an explicit value,
	 * whereas the four-argument overload leaves it out.
	 */
	public void getRestaurantsByPage(String companyGroup, Long locationId, Long addressId, Integer page, boolean lead) {
		Map<String, String> etc = new HashMap<String, String>();
		etc.put("PAGINACAO", page.toString());

		if (lead) {
			etc.put("LEAD", "true");
		} else {
			etc.put("LEAD", "false");
		}

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("etc", etc);
		parameters.put("email", aplicacao.getEmail());
		parameters.put("password", aplicacao.getPassword());
		parameters.put("companyGroup", companyGroup);

		if (locationId != null) {
			parameters.put("locationId", locationId.toString());
		}
		if (addressId != null) {
			parameters.put("placeId", addressId.toString());
		}

		SOAPCall call = new SOAPCall("getRestaurants", GetRestaurantsParameter.class, GetRestaurantsResp.class);
		call.execute(parameters);
	}

	public void getMenu(Long restaurantId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// A null id still puts the key, with a null value, instead of omitting it as
		// getRestaurants does.
		parameters.put("restaurantId",
				(restaurantId == null ? null : restaurantId.toString()));

		SOAPCall call = new SOAPCall(
				"getMenu",
				GetMenuParameter.class,
				GetMenuResp.class);
		call.execute(parameters);
	}

	public void getPlaces() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("email", aplicacao.user().get(UDLoggedUserEmail));
		parameters.put("password", aplicacao.user().get(UDLoggedUserPassword));
		// companyGroup comes from the stored user map here, while login, signUpWithName and
		// validateVersion use aplicacao.getCompanyGroup().
		parameters.put("companyGroup", aplicacao.user().get(PHDeliveryCompany));

		SOAPCall call = new SOAPCall(
				"getAddressCompl",
				GetPlacesParameter.class,
				GetPlacesResp.class);
		call.execute(parameters);
	}

	/**
	 * Values are copied from the raw map unchanged and without any type check, so the caller
	 * decides their types; any missing key is sent as null. Email and password still come from the
	 * stored user.
	 */
	public void createPlaceWithLocation(Map params) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("email", aplicacao.user().get(UDLoggedUserEmail));
		parameters.put("password", aplicacao.user().get(UDLoggedUserPassword));
		parameters.put("locationId", params.get(PHLocationId));
		parameters.put("streetNumber", params.get(PHAddressStreetNumber));
		parameters.put("alias", params.get(PHLocationAlias));
		parameters.put("referencia", params.get(PHLocationReference));
		parameters.put("companyGroup", params.get(PHDeliveryCompany));

		SOAPCall call = new SOAPCall(
				"createPlace",
				CreatePlaceParameter.class,
				CreatePlaceResp.class);
		call.execute(parameters);
	}

	public void validateVersion(String version) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("companyGroup", aplicacao.getCompanyGroup());
		parameters.put("version", version);
		// Fixed value sent with every version check.
		parameters.put("indApplication", "A");

		SOAPCall call = new SOAPCall("version", VersionParameter.class, VersionResp.class);
		call.execute(parameters);
	}

	/**
	 * Reads the caller's map by the PH constants; makeOrder reads the same keys for indTogo,
	 * payment, place, restaurants and company, so one map can serve both calls once PHDeliveryFee,
	 * PHDeliveryObs and PHEtc are added for the order.
	 */
	public void getDeliveryFee(HashMap<String, Object> params) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("email", aplicacao.user().get(UDLoggedUserEmail));
		parameters.put("password", aplicacao.user().get(UDLoggedUserPassword));
		parameters.put("indTogo", params.get(PHDeliveryIndTogo));
		parameters.put("payment", params.get(PHDeliveryPayment));
		parameters.put("placeId", params.get(PHDeliveryPlaceId));
		parameters.put("locationId", params.get(PHLocationId));
		parameters.put("restaurants", params.get(PHDeliveryRestaurants));
		parameters.put("companyGroup", params.get(PHDeliveryCompany));

		SOAPCall call = new SOAPCall("getDeliveryFee", GetDeliveryFeeParameter.class, GetDeliveryFeeResp.class);
		call.execute(parameters);
	}

	/**
	 * Only null arguments are left out; an empty string is still sent, unlike the four-argument
	 * overload.
	 */
	public void getAddressDetails(String logradouro, String cep, String number) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		if (logradouro != null) {
			parameter.put("logradouro", logradouro);
		}
		if (cep != null) {
			parameter.put("zipCode", cep);
		}
		if (number != null) {
			parameter.put("streetNumber", number);
		}

		SOAPCall call = new SOAPCall("getAddressDetails", SearchLocationParameter.class, SearchLocationResp.class);
		call.execute(parameter);
	}

	/**
	 * Street and number go in top-level fields, city and state in etc; null or empty values are
	 * skipped, and etc is attached even when empty, e.g. only a city given yields etc with the
	 * single entry cidade.
	 */
	public void getAddressDetails(String cidade, String estado, String number, String logradouro) {

		Map<String, Object> parameter = new HashMap<String, Object>();

		Map<String, String> etc = new HashMap<String, String>();

		if ((logradouro != null) && !(logradouro.equals(""))) {
			parameter.put("logradouro", logradouro);
		}
		if ((number != null) && !(number.equals(""))) {
			parameter.put("streetNumber", number);
		}
		if ((cidade != null) && !(cidade.equals(""))) {
			etc.put("cidade", cidade);
		}
		if ((estado != null) && !(estado.equals(""))) {
			etc.put("estado", estado);
		}

		parameter.put("etc", etc);

		SOAPCall call = new SOAPCall("getAddressDetails", SearchLocationParameter.class, SearchLocationResp.class);
		call.execute(parameter);
	}

	public void getAddressDetailsByCoordinates(double latitude, double longitude) {
		Map<String, Object> parameter = new HashMap<String, Object>();

		// Both keys are present with null values, unlike the other overloads, which omit fields
		// they do not have.
		parameter.put("logradouro", null);
		parameter.put("zipCode", null);

		Map<String, String> etc = new HashMap<String, String>();
		// Longitude goes to coordx and latitude to coordy, the reverse of the argument order; both
		// are sent as Double.toString text, e.g. -23.5 becomes "-23.5".
		etc.put("coordx", Double.toString(longitude));
		etc.put("coordy", Double.toString(latitude));

		parameter.put("etc", etc);

		SOAPCall call = new SOAPCall("getAddressDetails", SearchLocationParameter.class, SearchLocationResp.class);
		call.execute(parameter);
	}

	public void makeOrder(HashMap<String, Object> params) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("email", aplicacao.user().get(UDLoggedUserEmail));
		parameters.put("password", aplicacao.user().get(UDLoggedUserPassword));
		parameters.put("indTogo", params.get(PHDeliveryIndTogo));
		parameters.put("payment", params.get(PHDeliveryPayment));
		parameters.put("placeId", params.get(PHDeliveryPlaceId));
		parameters.put("restaurants", params.get(PHDeliveryRestaurants));
		parameters.put("deliveryFee", params.get(PHDeliveryFee));
		parameters.put("companyGroup", params.get(PHDeliveryCompany));
		parameters.put("obsPdd", params.get(PHDeliveryObs));
		// Whatever object the caller stored under PHEtc is passed through as is, so extra order
		// fields can be sent without changing this method.
		parameters.put("etc", params.get(PHEtc));

		SOAPCall call = new SOAPCall("makeOrder", MakeOrderParameter.class, MakeOrderResp.class);
		call.execute(parameters);
	}

	/**
	 * The only request in this class that sends no credentials.
	 */
	public void getPromoCodes() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("companyGroup", aplicacao.user().get(PHDeliveryCompany));

		SOAPCall call = new SOAPCall("getPromo", GetPromoParameter.class, GetPromoResp.class);
		call.execute(parameters);
	}

	public void getOrdersStatus() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("email", aplicacao.user().get(UDLoggedUserEmail));
		parameters.put("password", aplicacao.user().get(UDLoggedUserPassword));
		parameters.put("companyGroup", aplicacao.user().get(PHDeliveryCompany));

		SOAPCall call = new SOAPCall("pendingOrder", PendingOrderParameter.class, PendingOrderResp.class);
		call.execute(parameters);
	}

	/**
	 * An AsyncTask can be executed only once, so every public method creates a new instance.
	 * doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the UI thread,
	 * where the dialogs and the delegate are touched.
	 */
	class SOAPCall extends AsyncTask<Map<String, Object>, Void, Object> {
		private String method;
		private Class<?> parameterClass;
		private Class<?> respClass;

		private String error;
		// The agent's flag when the call is made: it silences this call only.
		private Boolean silent = silentError;

		public SOAPCall(String method, Class<?> parameterClass, Class<?> respClass) {
			this.method = method;
			this.parameterClass = parameterClass;
			this.respClass = respClass;
			// Field initializers run before the constructor body, so silent has already captured
			// the agent's value by the time it is cleared here.
			silentError = false;
		}

		@Override
		protected void onPreExecute() {
			// Shown only when not already up, because overlapping calls share the one dialog.
			if (delegate != null && (!progress.isShowing())) {
				progress.show();
			}
		}

		@Override
		protected Object doInBackground(Map<String, Object>... param) {
			SoapObject parameters = null;
			try {
				// The whole varargs array is handed over, though every caller passes a single map.
				// Any listed exception leaves parameters null, so the task returns null without
				// touching the network and onPostExecute reports a failure.
				parameters = KSoapObjectParser.parseBusinessObject(this.parameterClass, param);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			if (parameters == null) {
				return null;
			}
			SoapObject request = new SoapObject(NAMESPACE, this.method);
			// The converted request becomes the single property arg0 of an element named after the
			// operation in NAMESPACE.
			request.addProperty("arg0", parameters);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			MarshalDouble md = new MarshalDouble();
			MarshalBigDecimal mbd = new MarshalBigDecimal();

			mbd.register(envelope);
			md.register(envelope);

			// Maps the reply class's own name in NAMESPACE to that class on this envelope.
			envelope.addMapping(NAMESPACE, this.respClass.getName(), this.respClass);

			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(URL, 15000);
			transport.debug = true;
			SoapObject resposta = null;

			// The transport timeout is 15000 ms. An unresolvable host sets error to the connection
			// text shown later; any other exception is only logged, leaving resposta null so the
			// generic message appears.
			try {
				transport.call(SOAP_ACTION, envelope);
				// The cast expects the reply to be a SoapObject; if it is not, the
				// ClassCastException lands in the generic catch and resposta stays null.
				resposta = (SoapObject) envelope.getResponse();
			} catch (UnknownHostException e) {
				Log.e(getClass().getName(), "ERROR:" + e.getClass().getName() + ": "
						+ e.getMessage());
				error = "Servidor não encontrado!\nVerifique sua conexão com a internet.";
			} catch (Exception e) {
				Log.e(getClass().getName(), "ERROR:" + e.getClass().getName() + ": "
						+ e.getMessage());
				e.printStackTrace();
			}

			Object parsedObject = null;

			// parse
			if (resposta != null) {
				try {
					// respClass needs an accessible no-argument constructor; if creation or
					// KSoapResultParser fails, the result becomes null, so a reply that arrived
					// but could not be parsed is reported like a network failure.
					parsedObject = this.respClass.newInstance();
					KSoapResultParser.parseBusinessObject(resposta, parsedObject);
				} catch (Exception e) {
					e.printStackTrace();
					parsedObject = null;
				}
			}

			return parsedObject;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			int status = 1;
			String message = null;
			if (result != null) {
				try {
					// Reply classes are expected to have getStatus returning Integer and
					// getMessage returning String; if getStatus is missing, status keeps its
					// default of 1, and if only getMessage is missing, message stays null.
					status = (Integer) result.getClass()
							.getMethod("getStatus", (Class[]) null)
							.invoke(result, (Object[]) null);
					message = (String) result.getClass()
							.getMethod("getMessage", (Class[]) null)
							.invoke(result, (Object[]) null);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			// status 1 (also the default when there is no result) means failure
			if (result == null || (result != null && (status == 1))) {
				// Message priority: the generic text first, replaced by the unknown-host text when
				// error is set, then by the server message, which wins over both.
				AlertDialog alertDialog = new AlertDialog.Builder(
						(Context) Agent.this.delegate).create();
				alertDialog.setTitle("Falha");
				alertDialog.setMessage("Ocorreu um problema na conexão com o servidor.");

				if (error != null) {
					alertDialog.setMessage(error);
				}

				if (message != null) {
					// Splits only at the first colon: "Erro:Senha:x" gives title "Erro" and body
					// "Senha:x"; a message with no colon keeps the default title.
					String[] m = message.split(":", 2);
					if (m.length > 1) {
						alertDialog.setTitle(m[0]);
						alertDialog.setMessage(m[1]);
					} else {
						alertDialog.setMessage(message);
					}
				}

				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// The progress dialog is dismissed in both branches before the delegate is called;
				// a silenced call still builds the alert but never shows it.
				progress.dismiss();
				if (!silent) {
					alertDialog.show();
				}
			} else {
				progress.dismiss();
			}
			// Runs on success and failure alike, so the delegate must handle a null result as well
			// as replies whose status is 1.
			delegate.receiveResponse(result);
		}
	}
};
