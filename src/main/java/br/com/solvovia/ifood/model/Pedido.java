/*
 * Holds a cart for one restaurant and turns it into the parameter map of a make-order call. Items
 * enter through adicionaItem, which copies the chosen garnishes with quantities scaled by the item
 * count, so the caller's menu objects stay unchanged; the static clone helpers do those copies
 * field by field. Totals are derived on demand: calculaTotalItens sums the items, and
 * calculaTotalPedido adds the delivery fee and subtracts the coupon discount and any credit
 * payments. makeOrderParameter reads all this state at the end, so restaurante and itens must be
 * set before it is called.
 */
package br.com.solvovia.ifood.model;

import android.os.Build;

import com.miretec.webservice.server.CreditCard;
import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;
import com.miretec.webservice.server.GetPlace;
import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.ItemMenu;
import com.miretec.webservice.server.ItemOrder;
import com.miretec.webservice.server.MakeOrderResp;
import com.miretec.webservice.server.Payment;
import com.miretec.webservice.server.PaymentType;
import com.miretec.webservice.server.RestaurantOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe responsável por manter os itens do pedido, order na api
 */
public class Pedido {

    /**
     * Sent as DeliveryPlaceId only when set and its place id is non-zero.
     */
    private GetPlace enderecoEntrega;
    
    private GetRestaurant restaurante;
    
    /**
     * Decides in makeOrderParameter whether a full payment is built from it or a bare "DIN"
     * placeholder.
     */
    private PaymentType tipoPagamento;
    
    /**
     * Becomes the promo code of the payment built for the order.
     */
    private String codigoCampanha;

    /**
     * Payments already on the order: "CRE" entries lower the total, and all of them are sent ahead
     * of the payment makeOrderParameter builds.
     */
    private List<Payment> payments;
    
    /**
     * Sent as LocationId even when null.
     */
    private Integer locationId;

    /**
     * Null until the first item is added; clean and apagaTodosItensdoRestaurante replace it with
     * an empty list rather than clearing it.
     */
    private List<ItemPedido> itens;

    /**
     * Subtracted from the total and sent as the payment discount; null counts as zero, and clean
     * does not reset it.
     */
    private Double descontoCupom;   
    
    /**
     * Added to the total; null counts as zero and leaves the fee out of the request.
     */
    private Double taxaEntrega;

    /**
     * Sent as the payment's change when set and non-zero, otherwise 0 is sent.
     */
    private Double trocoPara;
    
    private String observacoes;
    
    private ItemMenu[] itenMenu;
    
    private ItemMenu item;
    
    public ItemMenu[] getItenMenu() {
		return itenMenu;
	}

	public void setItenMenu(ItemMenu[] itenMenu) {
		this.itenMenu = itenMenu;
	}

	public ItemMenu getItem() {
		return item;
	}

	public void setItem(ItemMenu item) {
		this.item = item;
	}

	/**
	 * Attached to the payment only when the payment type's getType() is "CC".
	 */
	private CreditCard creditCard;
    
    // Objetos Enviados
    
    private MakeOrderResp pedidoEnviado;
    
    // Construtores
    
    public Pedido() {}
    
    /**
     * Constroi uma instancia do carrinho para uma dada filial
     */
    public Pedido(Integer locationId) {
    	this.locationId = locationId;
    	
    }
    
    // Getters e Setters
    
    public GetPlace getEnderecoEntrega() {
		return enderecoEntrega;
	}
    
	public void setEnderecoEntrega(GetPlace enderecoEntrega) {
		this.enderecoEntrega = enderecoEntrega;
	}
	
	public GetRestaurant getRestaurante() {
		return restaurante;
	}

	public void setRestaurante(GetRestaurant restaurante) {
		this.restaurante = restaurante;
	}
	
	public PaymentType getTipoPagamento() {
		return tipoPagamento;
	}
	
	public void setTipoPagamento(PaymentType tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}
	
	public List<Payment> getPayments() {
		
		return payments;
	}
	
	public void setPayments(List<Payment> payment) {
		this.payments = payment;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public List<ItemPedido> getItens() {
		return itens;
	}

	public void setItens(List<ItemPedido> itens) {
		this.itens = itens;
	}

	public Double getTaxaEntrega() {
		return taxaEntrega;
	}

	public void setTaxaEntrega(Double taxaEntrega) {
		this.taxaEntrega = taxaEntrega;
	}

	public String getCodigoCampanha() {
		return codigoCampanha;
	}

	public void setCodigoCampanha(String codigoCampanha) {
		this.codigoCampanha = codigoCampanha;
	}

	public Double getDescontoCupom() {
		return descontoCupom;
	}

	public void setDescontoCupom(Double descontoCupom) {
		this.descontoCupom = descontoCupom;
	}

	public Double getTrocoPara() {
		return trocoPara;
	}

	public void setTrocoPara(Double trocoPara) {
		this.trocoPara = trocoPara;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public MakeOrderResp getPedidoEnviado() {
		return pedidoEnviado;
	}

	public void setPedidoEnviado(MakeOrderResp pedidoEnviado) {
		this.pedidoEnviado = pedidoEnviado;
	}

	// Medodos de negócio
	
	/**
	 * Cria o objeto ItemPedido e acrescenta à lista de itens, sem observação
	 */
	public Boolean adicionaItem(ItemMenu item, int quantidade) {
		// Delegates with an empty observation and returns whatever the three-argument form
		// returns, which is always true.
		return adicionaItem(item, quantidade, "");
	}

	/**
	 * @return the CreditCard
	 */
	public CreditCard getCreditCard() {
		return creditCard;
	}

	/**
	 * @param creditCard the CreditCard to set
	 */
	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}
	
	/**
	 * Copies min, max and order directly and name, type and garnish items only when non-null, so a
	 * null field stays unset in the copy; strings become new String instances.
	 */
	public static Garnish cloneGarnish(Garnish garnish){
		Garnish g = new Garnish();
		g.setMax(garnish.getMax());
		g.setMin(garnish.getMin());
		if(garnish.getName() != null)
			g.setName(new String(garnish.getName()));
		g.setOrder(garnish.getOrder());
		if(garnish.getType() != null)
			g.setType(new String(garnish.getType()));
		if(garnish.getGarnishItens() != null)
			g.setGarnishItens(cloneGarnishItemMenu(garnish.getGarnishItens()));
		return g;		
	}
		
	/**
	 * Builds a same-length array of fresh objects in input order, copying each non-null text field
	 * and rebuilding each non-null number from its doubleValue(); an empty array gives an empty
	 * array.
	 */
	private static GarnishItemMenu[] cloneGarnishItemMenu(GarnishItemMenu[] itens){
		GarnishItemMenu[] resp = new GarnishItemMenu[itens.length];
		int index = 0;
		for (GarnishItemMenu item : itens) {
			GarnishItemMenu i = new GarnishItemMenu();
			if(item.getAddition() != null)
				i.setAddition(new BigDecimal(item.getAddition().doubleValue()));
			if(item.getCampaignCode() != null)
				i.setCampaignCode(new String(item.getCampaignCode()));
			if(item.getCampaignDescription() != null)
				i.setCampaignDescription(new String(item.getCampaignDescription()));
			if(item.getCode() != null)
				i.setCode(new String(item.getCode()));
			if(item.getDescription() != null)
				i.setDescription(new String(item.getDescription()));
			if(item.getDetails() != null)
				i.setDetails(new String(item.getDetails()));
			if(item.getDiscount() != null)
				i.setDiscount(new BigDecimal(item.getDiscount().doubleValue()));
			if(item.getQty() != null)
				i.setQty(new BigDecimal(item.getQty().doubleValue()));
			if(item.getUnitPrice() != null)
				i.setUnitPrice(new BigDecimal(item.getUnitPrice().doubleValue()));
			resp[index] = i;
			index ++;
		}
		return resp;
	}
	
	/**
	 * Each garnish is cloned into the same index; choices stay unset when the source has none, and
	 * text and prices are copied only when non-null.
	 */
	public static ItemMenu cloneItemMenu(ItemMenu item){
		ItemMenu i = new ItemMenu();
		int index = 0;
		//Garnish
		Garnish[] choices = null;
		if(item.getChoices() != null){
			choices = new Garnish[item.getChoices().length];
			for(Garnish g : item.getChoices()){
				choices[index] = cloneGarnish(g);
				index ++;
			}
		}
		if(choices!=null)
			i.setChoices(choices);
		if(item.getCode() != null)
			i.setCode(new String(item.getCode()));
		if(item.getDescription() != null)
			i.setDescription(new String(item.getDescription()));
		if(item.getDetails() != null)
			i.setDetails(new String(item.getDetails()));
		if(item.getLogoUrl() != null)
			i.setLogoUrl(new String(item.getLogoUrl()));
		if(item.getNeedChoices() != null)
			i.setNeedChoices(new String(item.getNeedChoices()));
		if(item.getUnitMinPrice() != null)
			i.setUnitMinPrice(new BigDecimal(item.getUnitMinPrice().doubleValue()));
		if(item.getUnitOriginalPrice() != null)
			i.setUnitOriginalPrice(new BigDecimal(item.getUnitOriginalPrice().doubleValue()));
		if(item.getUnitPrice() != null)
			i.setUnitPrice(new BigDecimal(item.getUnitPrice().doubleValue()));
		return i;
	}
	/**
	 * Cria o objeto ItemPedido e acrescenta à lista de itens
	 */
	public Boolean adicionaItem(ItemMenu itemMenu, int quantidade, String observacao) {

		// Code and description are copied into a new order item, and the item is appended even if
		// an equal one is already listed, so adding the same dish twice gives two entries.
		ItemPedido item = new ItemPedido();
		item.setCodigo(new String(itemMenu.getCode()));
		item.setNome(new String(itemMenu.getDescription()));
		item.setQuantidade(quantidade);
		item.setObservacoes(observacao);

		//Tratando os complementos
		List<Garnish> complementos = new ArrayList<Garnish>();
		// Without choices the item gets no complementos list at all.
		if(itemMenu.getChoices() != null){
			for(Garnish garnish:itemMenu.getChoices()){
				// Mantém só os complementos escolhidos, com a quantidade multiplicada pela do item
				List<GarnishItemMenu> itensComplemento = new ArrayList<GarnishItemMenu>();
				for(GarnishItemMenu garnishItem : garnish.getGarnishItens()){
					// intValue() truncates, so a quantity of 0.5 counts as zero; a garnish with
					// nothing picked is still kept, holding an empty item array.
					if(garnishItem.getQty()!=null && garnishItem.getQty().intValue() > 0){
						// A copy takes the multiplied quantity (qty 2 and quantidade 3 give 6), so
						// the caller's ItemMenu keeps its own and can be added again.
						GarnishItemMenu copia = cloneGarnishItemMenu(new GarnishItemMenu[] {garnishItem})[0];
						copia.setQty(new BigDecimal(garnishItem.getQty().intValue() * quantidade));
						itensComplemento.add(copia);
					}
				}
				Garnish g = cloneGarnish(garnish);
				// The clone keeps the garnish metadata and holds the multiplied copies.
				g.setGarnishItens(itensComplemento.toArray(new GarnishItemMenu[0]));
				complementos.add(g);
			}
			//Complementos
			item.setComplementos(complementos);
	
		}
		// Calculo do preço unitario
		item.setValorUnitario(itemMenu.getUnitPrice().doubleValue());
		
		// Created lazily so a cart built with either constructor can take items.
		if(itens == null)
			itens = new ArrayList<ItemPedido>();
		itens.add(item);
		return true;
	}
	
	/**
	 * Remove todos os itens do pedido; o index não é usado.
	 * @return false se não havia itens
	 */
	public Boolean apagaTodosItensdoRestaurante(int index) {
		Boolean b = true;
		
		// A fresh list is set instead of clearing the old one, so a list obtained earlier through
		// getItens keeps its items.
		if (getItens() == null || getItens().size() == 0) {
			b = false;
		} else {
			ArrayList<ItemPedido> il = new ArrayList<ItemPedido>();
			setItens(il);
		}
		
		return b;
	}
	
	/**
	 * Metodo que calcula o total do itens do pedido.
	 * @return o total dos itens
	 */
	public Double calculaTotalItens() {
		// A null item list gives 0.0; otherwise each item adds its own calculaValor().
		Double total = 0.0;
		
		if (getItens() != null) {
			for (ItemPedido item : getItens()) {
				total = total + item.calculaValor();
			}
		} else {
			return total;
		}
		return total;
	}
	
	/**
	 * Metodo que calcula o total do pdido.
	 * @return o total do pedido
	 */
	public Double calculaTotalPedido() {

		Double total;
		Double totalItens = calculaTotalItens();
		
		Double txEntrega = taxaEntrega != null ? taxaEntrega : 0;
		Double desconto = descontoCupom != null ? descontoCupom : 0;
		Double credito = 0.0;
		
		// Créditos ("CRE") já registrados nos pagamentos; o desconto deles já está em descontoCupom
		if(payments != null && payments.size() > 0){

			for(Payment pagRetorno : payments){
				// Only CRE payments count; other types already in the list do not reduce the
				// total.
				if(pagRetorno.getType().equals("CRE")){
					credito += pagRetorno.getValue().doubleValue();
				}
			}
		}
		// Items 50.0, fee 5.0, coupon 10.0 and a CRE payment of 20.0 give 25.0; with a 60.0 credit
		// the sum would be -15.0, and it is returned as 0.
		total = totalItens + txEntrega - desconto - credito;
						
		return total < 0 ? 0 : total;
	}

	/**
	 * Verifica se o carrinho está vazio
	 */
	public Boolean vazio()
	{
		// True both for a null and for an empty list.
		return itens != null && itens.size() != 0 ? false : true;
	}
	
	/**
	 * Limpa os dados do pedido
	 */
	public void clean() {
		
		// Delivery address, restaurant, coupon discount, credit card and the sent-order response
		// are left as they were.
		tipoPagamento = null;
		payments = null;
		locationId = null;
		itens = new ArrayList<ItemPedido>();
		taxaEntrega = null;
		observacoes = null;
		trocoPara = null;
		codigoCampanha = null;
	}
	
	/**
	 * Cria o pedido par mandar para o servidor
	 * @param companyGroup
	 */
	public HashMap<String, Object> makeOrderParameter(String companyGroup){
		
		// Fixed values first: not to-go, and the company group as DeliveryCompany.
		HashMap<String, Object> resp = new HashMap<String, Object>();
		resp.put("DeliveryIndTogo", false);
		resp.put("DeliveryCompany", companyGroup);
		// The payment built here goes to a copy of the order's payments, so building again (a
		// retry) sends it once.
		if(payments == null)	payments = new ArrayList<Payment>();
		// Existing payments come first in the sent array, and the new one is appended after them.
		List<Payment> pagamentos = new ArrayList<Payment>(payments);
			
		if(tipoPagamento != null && !tipoPagamento.equals("")){
			
			Payment pag = new Payment();
			pag.setType(tipoPagamento.getCode());
			
			// The value is the net total, with the fee already added and coupon and credits
			// subtracted, while fee and discount are also sent on their own.
			pag.setValue(new BigDecimal(calculaTotalPedido()));
			
			pag.setPromoCode(codigoCampanha);
			// An unset fee or coupon discount is left out, as below.
			if(taxaEntrega != null)	pag.setDeliveryFee(new BigDecimal(taxaEntrega));
			if(descontoCupom != null)	pag.setDiscount(new BigDecimal(descontoCupom));
			// Card data is tested against getType(), while the change check below tests getCode()
			// against "DIN".
			if(tipoPagamento.getType().equals("CC")){
				pag.setCreditCard(creditCard);
			}
			// Either branch ends with the change equal to trocoPara when it is set and non-zero,
			// else 0; trocoPara 100.0 with a card payment still sends 100.
			if ((this.trocoPara != null && this.trocoPara != 0) || "DIN".equals(tipoPagamento.getCode())) {
				pag.setChange(new BigDecimal(this.trocoPara != null ? this.trocoPara : 0));
			} else {
				pag.setChange(new BigDecimal(0));
			}
			pagamentos.add(pag);

		} else {
			// With no payment type a placeholder cash payment is sent carrying no value, discount
			// or card, only the promo code when non-empty and the fee when set.
			Payment prePag = new Payment();
			prePag.setType("DIN");

			if(codigoCampanha != null && !codigoCampanha.equals(""))	prePag.setPromoCode(codigoCampanha);
			if(taxaEntrega != null)	prePag.setDeliveryFee(new BigDecimal(taxaEntrega));
			prePag.setChange(new BigDecimal(0));
			pagamentos.add(prePag);
		}
		
		resp.put("DeliveryPayment", pagamentos.toArray(new Payment[pagamentos.size()]));

		if (enderecoEntrega != null && enderecoEntrega.getPlaceId() != 0 ) resp.put("DeliveryPlaceId", enderecoEntrega.getPlaceId());
		
		resp.put("LocationId", locationId);
		
		RestaurantOrder order = new RestaurantOrder();
		// Needs restaurante and itens to be non-null; the whole cart goes as a single restaurant
		// order, each item converted by its own toItemOrder.
		order.setRestaurantId(this.getRestaurante().getRestaurantId());
		
		List<ItemOrder> is = new ArrayList<ItemOrder>();
		for (ItemPedido item: this.itens) {
			is.add(item.toItemOrder());
		}
		
		order.setItens(is.toArray(new ItemOrder[0]));
		
		List<RestaurantOrder> orders = new ArrayList<RestaurantOrder>();
		orders.add(order);
		
		resp.put("DeliveryRestaurants", orders.toArray(new RestaurantOrder[0]));
		
		// The fee goes at top level as a Double as well as inside the payment.
		if(taxaEntrega != null)	resp.put("DeliveryFee", taxaEntrega);
		if(observacoes != null)	resp.put("DeliveryObs", observacoes);
		
		Map<String, String> etc = new HashMap<String, String>();
		// Tags the request as coming from Android, with the OS release taken from Build.VERSION.
		etc.put("BROWSER", "Android "+Build.VERSION.RELEASE);
		etc.put("ORIGEM", "Android");
		resp.put("Etc",etc);
		return resp;

	}
	
}
