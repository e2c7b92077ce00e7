/*
 * Read-only holder of a promotion's description, discount value and code, all kept as strings,
 * with getters and no setters.
 */
package br.com.solvovia.ifood.model;

/**
 * Campanha promocional: descrição, valor do desconto e código.
 */
public class Campanha {
	private String descricao;
	private String valor;
	private String codigo;

	public String getDescricao() {
		return descricao;
	}

	public String getValor() {
		return valor;
	}

	public String getCodigo() {
		return codigo;
	}
}
