package com.valdebex.datarecovery.entity;

/**
 * An Alipay order made by the server: the order string handed to PayTask and its trade number.
 */
public class Alipayentity {
    private int code;
    private String msg;
    private String orderString;
    private String out_trade_no;

    public int getCode() {
        return code;
    }

    public String getOrderString() {
        return orderString;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    @Override
    public String toString() {
        return "Alipayentity{code=" + code + ", msg='" + msg + "', out_trade_no='" + out_trade_no + "'}";
    }
}
