package com.valdebex.datarecovery.entity;

/**
 * The server's plain answer: code 1 is success, msg is shown to the user.
 */
public class Codeentity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "Codeentity{code=" + code + ", msg='" + msg + "'}";
    }
}
