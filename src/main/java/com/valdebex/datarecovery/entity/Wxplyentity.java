/*
 * Mirrors the nested JSON of the WeChat order answer: info holds an error message and
 * responseData, whose app_response carries appid, partnerid, prepayid, noncestr, timestamp and
 * sign. Reaching the payment fields takes getInfo().getResponseData().getApp_response(), and any
 * level can be null if the answer left it out. out_trade_no sits at the top level beside code and
 * msg.
 */
package com.valdebex.datarecovery.entity;

/**
 * A WeChat order made by the server, with the fields of WeChat's PayReq.
 */
public class Wxplyentity {
    private int code;
    private String msg;
    private String out_trade_no;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Leaves out info, so a logged answer shows none of the payment fields.
     */
    @Override
    public String toString() {
        return "Wxplyentity{code=" + code + ", msg='" + msg + "', out_trade_no='" + out_trade_no + "'}";
    }

    public static class InfoBean {
        private String errorMsg;
        private ResponseDataBean responseData;

        public String getErrorMsg() {
            return errorMsg;
        }

        public ResponseDataBean getResponseData() {
            return responseData;
        }
    }

    public static class ResponseDataBean {
        private AppResponseBean app_response;

        public AppResponseBean getApp_response() {
            return app_response;
        }
    }

    public static class AppResponseBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * The only numeric payment field; the rest are strings.
         */
        private long timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
