package com.valdebex.datarecovery.entity;

/**
 * EventBus message: "HomeFragment" redraws the member area, "Wordfrangment" closes the document
 * scan dialog, and a WeChat payment answer carries "success" or "fail".
 */
public class FirstEvent {
    private final String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
