/*
 * Gson fills the fields from the getPrices answer: code tells the outcome, and info lists entries
 * with an id, a price and a member day count, all strings. toString prints every field, including
 * each entry, for logging.
 */
package com.valdebex.datarecovery.entity;

import java.util.List;

/**
 * The price list as getPrices answers it: one entry per goods id.
 */
public class MemberPricessBean {
    private int code;
    private String msg;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "MemberPricessBean{code=" + code + ", msg='" + msg + "', info=" + info + "}";
    }

    public static class InfoBean {
        private String id;
        private String price;
        /**
         * Kept as text as it arrives, so callers must parse it before doing arithmetic.
         */
        private String huiyuanDays;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getHuiyuanDays() {
            return huiyuanDays;
        }

        @Override
        public String toString() {
            return "InfoBean{id='" + id + "', price='" + price + "', huiyuanDays='" + huiyuanDays + "'}";
        }
    }
}
