package com.galtenix.sdk.bean;

/**
 * The game's order: amount in yuan, goods name and the game's own order id.
 */
public class UserPayData {

    private double money;
    private String goodsName;
    private String orderId;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
