/*
 * Write-only card data for a payment: setters fill the number, the expiry, codigoCartaoCredito and
 * the security code, and no getters exist.
 */
package com.miretec.webservice.server;

/**
 * Credit card data sent with a payment.
 */
public class CreditCard {

	/**
	 * The number is a Long, so any leading zeros cannot be kept.
	 */
	private Long numero;
	private String validade;
	private String codigoCartaoCredito;
	private String codigoSeguranca;

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public void setValidade(String validade) {
		this.validade = validade;
	}

	public void setCodigoCartaoCredito(String codigoCartaoCredito) {
		this.codigoCartaoCredito = codigoCartaoCredito;
	}

	public void setCodigoSeguranca(String codigoSeguranca) {
		this.codigoSeguranca = codigoSeguranca;
	}
}
