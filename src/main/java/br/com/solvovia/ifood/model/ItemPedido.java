/*
 * An order line item that is converted from and back to the web service ItemOrder. It holds a
 * quantity, a unit price and a list of Garnish choices. atualizaQuantidade keeps the quantities of
 * the selected garnish items in step with the item quantity, and the three calculation methods
 * apply those quantities in different ways.
 */
package br.com.solvovia.ifood.model;

import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;
import com.miretec.webservice.server.ItemOrder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class ItemPedido {

    private String codigo;
    private String nome;
    private Integer quantidade;
    private Double valorUnitario;
    private List<Garnish> complementos;
    private String observacoes;
    
    public ItemPedido() {}
    
    /**
     * Expects a non-null quantity, unit price and choices array from itemOrder; the list is a
     * fixed-size view over that array, so it holds the same Garnish objects.
     */
    public ItemPedido(ItemOrder itemOrder, String nome) {
    	this.codigo = itemOrder.getCode();
    	this.nome = nome;
    	this.quantidade = itemOrder.getQty().intValue();
    	this.valorUnitario = itemOrder.getUnitPrice().doubleValue();
    	this.complementos = Arrays.asList(itemOrder.getChoices());
    	this.observacoes = itemOrder.getObs();
    }
    
    /**
     * A null complement list is sent as null choices; quantidade and valorUnitario must be set, or
     * unboxing them throws.
     */
    public ItemOrder toItemOrder() {
    	ItemOrder itemOrder = new ItemOrder();
    	itemOrder.setObs(this.observacoes);
    	itemOrder.setQty(BigDecimal.valueOf(this.quantidade));
    	itemOrder.setUnitPrice(BigDecimal.valueOf(this.valorUnitario));
    	itemOrder.setCode(this.codigo);
    	itemOrder.setChoices((this.complementos != null) ?this.complementos.toArray(new Garnish[0]) : null);
    	return itemOrder;
    }
    
    /**
     * Only garnish items with a positive quantity are treated as selected and get the new
     * quantity; after a change from 1 to 3, an item at 1 becomes 3 and an item at 0 stays 0.
     */
    public void atualizaQuantidade(int qtde) {
        if (complementos != null) {
            for (Garnish garnish : complementos) {
                for (GarnishItemMenu garnishItem : garnish.getGarnishItens()) {
                    if (garnishItem.getQty() != null && garnishItem.getQty().intValue() > 0) {
                        garnishItem.setQty(new BigDecimal(qtde));
                    }
                }
            }
        }
        this.quantidade = qtde;
    }
    
    /**
     * Adds each garnish item's price and addition once, ignoring both garnish and item quantities;
     * with a unit price of 10 and one garnish item of 2 + 1, the result is 13.
     */
    public Double calculaValorItemForRow() {
        Double valorItem = valorUnitario;
        if (complementos != null) {
            for (Garnish garnish : complementos) {
                for (GarnishItemMenu garnishItem : garnish.getGarnishItens()) {
                    valorItem += (garnishItem.getUnitPrice() != null ? garnishItem.getUnitPrice().doubleValue() : 0.0d)+
                                 (garnishItem.getAddition() != null ? garnishItem.getAddition().doubleValue() : 0.0d);
                }
            }
        }
        return valorItem;
    }

    /**
     * Computes (unit + sum of (price + addition) × garnish qty) × quantidade; with unit 10, a
     * garnish item of 2 + 1 at qty 2 and quantidade 2, the result is (10 + 6) × 2 = 32. Every
     * garnish item must have a non-null quantity.
     */
    public Double calculaValorItem() {
        Double valorItem = valorUnitario;
        if (complementos != null) {
            for (Garnish garnish : complementos) {
                for (GarnishItemMenu garnishItem : garnish.getGarnishItens()) {
                    valorItem += ((garnishItem.getUnitPrice() != null ? garnishItem.getUnitPrice().doubleValue() : 0.0d)+
                                 (garnishItem.getAddition() != null ? garnishItem.getAddition().doubleValue() : 0.0d)) * garnishItem.getQty().doubleValue();
                }
            }
        }
        return valorItem * quantidade.intValue();
    }

    /**
     * Multiplies only the unit price by quantidade and adds the garnish totals once; the same
     * example gives 20 + 6 = 26.
     */
    public Double calculaValor() {
        Double valorItem = valorUnitario * quantidade.intValue();
        if (complementos != null) {
            for (Garnish g : complementos) {
                for (GarnishItemMenu im : g.getGarnishItens()) {
                    valorItem += (getValueOrZero(im.getUnitPrice()) + getValueOrZero(im.getAddition())) * im.getQty().doubleValue();
                }
            }
        }
        return valorItem;
    }

    /**
     * A null price or addition counts as zero.
     */
    private Double getValueOrZero(BigDecimal b) {
        return b != null ? b.doubleValue() : 0.0d;
    }

	public String getCodigo() {
		return this.codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getQuantidade() {
		return this.quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

	public Double getValorUnitario() {
		return this.valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	/**
	 * Returns a new array on each call, but its elements are the same Garnish objects held in the
	 * list.
	 */
	public Garnish[] getComplementos() {
		return (this.complementos != null) ? this.complementos.toArray(new Garnish[0]) : null;
	}

	/**
	 * Unlike the List overload, a null array throws here instead of clearing the complements.
	 */
	public void setComplementos(Garnish[] complementos) {
		this.complementos = Arrays.asList(complementos);
	}

	public void setComplementos(List<Garnish> complementos) {
		this.complementos = complementos;
	}

	public String getObservacoes() {
		return this.observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}
}
