// Stand-in for the Alipay SDK's PayTask, written for this app. Payment is a billing service and is
// not rebuilt: payV2 answers at once, with no UI, with an UNPAID result (resultStatus "6001",
// memo "支付宝不可用（替代件）", empty result).
// The only way to get a paid answer (resultStatus "9000", result holding the orderString) is a
// test's own call to answerPaidForTests(true). No app code calls it, and nothing else (no setting,
// file, date or property) can switch it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes payV2 answer paid, false (the default) unpaid. */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderString, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", orderString);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "支付宝不可用（替代件）");
        }
        return result;
    }
}
