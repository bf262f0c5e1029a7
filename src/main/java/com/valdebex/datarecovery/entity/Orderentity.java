/*
 * Holds the getorder answer as Gson fills it: a status code, a message and info, which is a list
 * of orders. Each order keeps its number, project, service name, contact phone, QQ number, price
 * and creation time as strings, and OederAdapter displays four of them. toString prints only the
 * number, project and service name, leaving out the phone and QQ number.
 */
package com.valdebex.datarecovery.entity;

import java.util.List;

/**
 * The user's orders, as getorder answers them.
 */
public class Orderentity {
    private int code;
    private String msg;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    /**
     * Gson leaves a missing field null, so this is null when the answer has no info.
     */
    public List<InfoBean> getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "Orderentity{code=" + code + ", msg='" + msg + "', info=" + info + "}";
    }

    public static class InfoBean {
        private String orderno;
        private String project;
        private String serviceName;
        private String phone;
        private String qqnum;
        private String price;
        private String createTime;

        public String getOrderno() {
            return orderno;
        }

        public String getProject() {
            return project;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getPhone() {
            return phone;
        }

        public String getQqnum() {
            return qqnum;
        }

        public String getPrice() {
            return price;
        }

        public String getCreateTime() {
            return createTime;
        }

        @Override
        public String toString() {
            return "InfoBean{orderno='" + orderno + "', project='" + project + "', serviceName='" + serviceName + "'}";
        }
    }
}
