package com.elvano.yad.model;

/**
 * A recharge: currency, virtual currency bought, amount paid and pay method.
 */
public class Pay {
    public String currency_type;
    public Integer virtual_currency;
    public Double amount;
    public String pay_method;
}
