/*
 * Holds the login and user info answers as Gson fills them: a code, a message, and info with the
 * user id, phone number, member due time, a member state number and a member flag. If the answer
 * has no info, getInfo returns null, so callers must check it before reading the id.
 */
package com.valdebex.datarecovery.entity;

/**
 * A user as login and user info answer it: the id and the member state.
 */
public class Userentity {
    private int code;
    private String msg;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String userID;
        private String phonenumber;
        private String membershipduetime;
        private int memberstate;
        private boolean ismember;

        public String getUserID() {
            return userID;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public String getMembershipduetime() {
            return membershipduetime;
        }

        public int getMemberstate() {
            return memberstate;
        }

        public boolean isIsmember() {
            return ismember;
        }
    }
}
