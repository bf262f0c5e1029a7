/*
 * Holds a price list built through its constructor: success and enabled flags plus a list of
 * PersonalvipBean entries. Each entry has an id, a WeChat price, a second price and a day count,
 * all kept as strings. Every field is final and only the list has a getter, so the flags cannot be
 * read from outside.
 */
package com.valdebex.datarecovery.entity;

import java.util.List;

/**
 * The prices a purchase screen shows: one PersonalvipBean per service, with both payment ways.
 */
public class MemberPricesBean {
    private final boolean success;
    private final boolean enabled;
    private final List<PersonalvipBean> personalvip;

    public MemberPricesBean(boolean success, boolean enabled, List<PersonalvipBean> personalvip) {
        this.success = success;
        this.enabled = enabled;
        this.personalvip = personalvip;
    }

    public List<PersonalvipBean> getPersonalvip() {
        return personalvip;
    }

    public static class PersonalvipBean {
        private final String id;
        private final String wxprice;
        private final String price;
        private final String day;

        public PersonalvipBean(String id, String wxprice, String price, String day) {
            this.id = id;
            this.wxprice = wxprice;
            this.price = price;
            this.day = day;
        }

        public String getId() {
            return id;
        }

        public String getWxprice() {
            return wxprice;
        }

        public String getPrice() {
            return price;
        }

        public String getDay() {
            return day;
        }
    }
}
