/*
 * Base for signed request bodies. A subclass sets its own public fields in its constructor and
 * then calls updateSign. That method reflects over those fields plus the inherited userToken and
 * timestamp, sorts them by name and concatenates name and value pairs. It wraps the result between
 * appID and a key string and hashes it into sign. Field values must not change after updateSign,
 * or sign no longer matches them.
 */
package biz.obroza.newwind.model.req;

import biz.obroza.newwind.ui.MyApplication;

import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ReqBase {
    public String appID = "id:YOUR_APP_ID";
    public String userToken;
    public long timestamp;
    public String sign;

    /**
     * This flag is transient, so Gson leaves it out, and it lives in ReqBase rather than the
     * subclass, so it is never signed.
     */
    public transient boolean isNeedToken = true;


    public ReqBase() {
        userToken = MyApplication.userToken;
        timestamp = System.currentTimeMillis() - MyApplication.timeOff;
    }


    // Builds the string to sign from the subclass fields plus userToken and timestamp, sorted by name
    protected String buildSignContent() {


        // getDeclaredFields returns only the runtime subclass's own fields, so the needed ReqBase
        // fields are appended by hand below.
        Class clz = this.getClass();
        Field[] fields = clz.getDeclaredFields();


        try {
            int len = fields.length;
            if (isNeedToken) {
                // The array grows by two slots, for userToken and timestamp; without a token it
                // grows by one, and userToken is also set to null.
                fields = Arrays.copyOf(fields, len + 2);

                Field tokenField = clz.getSuperclass().getDeclaredField("userToken");
                fields[len++] = tokenField;
            } else {
                fields = Arrays.copyOf(fields, len + 1);
                this.userToken = null;
            }

            Field timeField = clz.getSuperclass().getDeclaredField("timestamp");


            fields[len++] = timeField;


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }


        // Sorting by name fixes the order; for example, deviceSN, timestamp and userToken sign in
        // exactly that sequence.
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field o1, Field o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers))
                continue;
            field.setAccessible(true);
            String key = field.getName();
            try {
                Object val = field.get(this);
                // A null field leaves out its name as well, and List values are signed as their
                // Gson JSON text.
                if (val != null) {
                    if (val instanceof List) {

                        sb.append(key).append(new Gson().toJson(val));
                    } else {
                        sb.append(key).append(val);
                    }
                }
            } catch (IllegalAccessException e) {
                LogUtils.debug(e.getMessage());
            }

        }

        return sb.toString();

    }


    public void updateSign() {

        String tempParam = buildSignContent();
        String encryptKey = appID;
        // The signed text is appID, then the pairs, then the key string; if hashing throws, sign
        // is left unchanged.
        String encry = encryptKey + tempParam + "key:YOUR_APP_KEY";
        try {
            sign = EncryptUtils.hash(encry);
            LogUtils.debug("sign hex:" + sign);
        } catch (Exception ignored) {

        }

    }
}
