/*
 * Builds a signed parameter map. The constructor seeds a sorted map with the timestamp, and
 * callers add their own entries with addParam. buildParams then adds the token and computes sign
 * over every entry present so far. It adds appID and sign only after that, so neither is part of
 * the signed text, and because the map is a TreeMap the signed string always lists keys in
 * ascending order.
 */
package biz.obroza.newwind.model.req;

import biz.obroza.newwind.ui.MyApplication;

import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;

import java.util.Map;
import java.util.TreeMap;

public class GetReq {
    public final String appID = "id:YOUR_APP_ID";
    public String userToken;
    public long timestamp;
    public String sign;
    public boolean isNeedToken = true;
    Map<String, String> params;

    public GetReq() {

        params = new TreeMap<>();
        userToken = MyApplication.userToken;
        // The local clock minus MyApplication.timeOff; for example, 1000000 with an offset of 500
        // gives 999500, which is stored both as the field and as the timestamp parameter.
        timestamp = System.currentTimeMillis() - MyApplication.timeOff;
        params.put("timestamp", timestamp + "");
    }

    private void signRequest() {
        String temparam = buildSignString();
        String encryptKey = "id:YOUR_APP_ID";
        String encry = encryptKey + temparam + "key:YOUR_APP_KEY";
        try {
            sign = EncryptUtils.hash(encry);
            LogUtils.debug("sign hex:" + sign);
        } catch (Exception ignored) {

        }


    }

    // Concatenates the sorted parameters as keyvalue pairs
    private String buildSignString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : params.entrySet()) {
            sb.append(entry.getKey() + (String) entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Call this after all addParam calls, since entries added later are not covered by sign.
     */
    public Map<String, String> buildParams() {
        if (isNeedToken && userToken != null) {
            this.params.put("userToken", userToken);
        }
        signRequest();
        this.params.put("appID", appID);
        this.params.put("sign", sign);

        return this.params;
    }

    public void addParam(String key, String val) {
        params.put(key, val);
    }
}
