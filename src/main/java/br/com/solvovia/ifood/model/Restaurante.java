/*
 * Plain data holder for a restaurant's listing fields: distance and closing info as text, average
 * price and evaluation as BigDecimal, food type, description, delivery time and id. Each setter
 * stores its argument as given and each getter returns it, with no checks or conversion.
 */
package br.com.solvovia.ifood.model;

import com.miretec.webservice.server.FoodType;

import java.math.BigDecimal;

public class Restaurante {

    private String _distance;

    private BigDecimal _avgPrice;

    private String _close;

    private String _name;

    private BigDecimal _evaluation;

    private FoodType _foodType;

    private String _description;

    /**
     * Integer, so an unknown delivery time stays null.
     */
    private Integer _deliveryTime;

    /**
     * Primitive int, so it reads 0 until setRestaurantId is called.
     */
    private int _restaurantId;
    
    public String getDistance() {
        return _distance;
    }

    public void setDistance(String _distance) {
        this._distance = _distance;
    }

    public BigDecimal getAvgPrice() {
        return _avgPrice;
    }

    public void setAvgPrice(BigDecimal avgPrice) {
        this._avgPrice = avgPrice;
    }

    public String getClose() {
        return _close;
    }

    public void setClose(String close) {
        this._close = close;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public BigDecimal getEvaluation() {
        return _evaluation;
    }

    public void setEvaluation(BigDecimal evaluation) {
        this._evaluation = evaluation;
    }

    public FoodType getFoodType() {
        return _foodType;
    }

    public void setFoodType(FoodType type) {
        this._foodType = type;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public Integer getDeliveryTime() {
        return _deliveryTime;
    }

    public void setDeliveryTime(Integer time) {
        this._deliveryTime = time;
    }

    public int getRestaurantId() {
        return _restaurantId;
    }

    public void setRestaurantId(int _restaurantId) {
        this._restaurantId = _restaurantId;
    }
}
