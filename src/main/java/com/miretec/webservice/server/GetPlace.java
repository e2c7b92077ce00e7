/*
 * Mutable bean for a saved delivery place: two ids, street address and number, district, city,
 * state, zip code, alias and reference.
 */
package com.miretec.webservice.server;

/**
 * A delivery place of the user.
 */
public class GetPlace {

	/**
	 * placeId is a primitive long and reads 0 when unset, while placeIdDelivery is a nullable
	 * Long.
	 */
	private long placeId;
	private Long placeIdDelivery;
	private String address;
	private Integer number;
	private String district;
	private String city;
	/**
	 * Like placeIdDelivery, state has a setter but no getter, so both can only be written through
	 * this class.
	 */
	private String state;
	/**
	 * The zip code is a Long, so a code that starts with zero loses that digit when printed.
	 */
	private Long zipeCode;
	private String alias;
	private String referencia;

	public long getPlaceId() {
		return placeId;
	}

	public void setPlaceId(long placeId) {
		this.placeId = placeId;
	}

	public void setPlaceIdDelivery(Long placeIdDelivery) {
		this.placeIdDelivery = placeIdDelivery;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Long getZipeCode() {
		return zipeCode;
	}

	public void setZipeCode(Long zipeCode) {
		this.zipeCode = zipeCode;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
}
