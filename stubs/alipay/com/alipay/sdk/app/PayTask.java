// Stand-in for the Alipay SDK's PayTask (billing, not available here): payV2 never takes money.
// It answers that the user did not pay (resultStatus "6001" with a memo) unless a test sets
// nextResultStatus itself.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String UNPAID_STATUS = "6001";

    /** The resultStatus payV2 answers with; only a test's own call should change it. */
    public static volatile String nextResultStatus = UNPAID_STATUS;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus;
        HashMap<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", UNPAID_STATUS.equals(status) ? "user did not pay" : "");
        result.put("result", "");
        return result;
    }
}
