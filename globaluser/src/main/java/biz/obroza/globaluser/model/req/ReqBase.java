/*
 * Base for signed API requests, where each request carries appID, the current userToken and a
 * timestamp offset. Subclass constructors set their fields and then call createSign().
 * createSign() joins appID, the sorted name-value string from getSortStr() and a key, hashes the
 * result and stores it in sign. Fields changed after createSign() are not covered by the
 * signature.
 */
package biz.obroza.globaluser.model.req;

import biz.obroza.globaluser.ui.MyApplication;

import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

public class ReqBase {

    /** appid */
    public String appID = "id:YOUR_APP_ID";

    /** 签名
     * 由 appID + 按字段名字母顺序排序的参数串 + key 拼接后生成，
     * 值为 null 的参数不参与签名
     */
    public String sign;

    /**
     * Field initializers run before the subclass constructor body, so the token and timestamp are
     * captured when the request is built, ahead of createSign().
     */
    public String userToken = MyApplication.token;
    public long timestamp = System.currentTimeMillis() - MyApplication.lastTimestamp;

    // 是否需要 token 参与签名，transient 不参与序列化
    public transient boolean isNeedToken = true;

    /**生成签名 **/
    public void createSign() {
        //权限校验签名
        String signStr = appID + getSortStr() + "key:YOUR_APP_KEY";
        try {
            sign = EncryptUtils.hash(signStr);
            LogUtils.debug("sign hex:" + sign);
        } catch (Exception e) {
        }
    }

    /**
     * 获取通过反射获取成员变量并按首字母排序的字符串
     *
     * @return 对象的所有非 static 成员变量按字母排序输出格式为: "key1实际值1key2实际值2..."
     * 属性值是 null 的不加到字符串中
     */
    protected String getSortStr() {

        // Only fields declared by the runtime class are read; userToken and timestamp are looked
        // up on the direct superclass, so a request must extend ReqBase directly.
        Class<? extends ReqBase> aClass = this.getClass();
        Field[] declaredFields = aClass.getDeclaredFields();
        try {
            int length = declaredFields.length;
            if (isNeedToken) {
                // 需要 token 时 userToken 参与签名
                declaredFields = Arrays.copyOf(declaredFields, length + 2);
                Field tokenField = aClass.getSuperclass().getDeclaredField("userToken");
                declaredFields[length++] = tokenField;
            } else {
                declaredFields = Arrays.copyOf(declaredFields, length + 1);
                // Nulling the token here lets the null check below leave it out of the string.
                this.userToken = null;
            }
            Field timeField = aClass.getSuperclass().getDeclaredField("timestamp");
            declaredFields[length] = timeField;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // 按字母排序
        Arrays.sort(declaredFields, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                String left = lhs.getName();
                String right = rhs.getName();
                return left.compareTo(right);
            }
        });

        StringBuilder sb = new StringBuilder();
        // Example: deviceSN "A1", timestamp 5 and userToken "t" sort to deviceSN, timestamp,
        // userToken and give "deviceSNA1timestamp5userTokent"; static fields and null values are
        // skipped.
        for (Field declaredField : declaredFields) {
            int modifiers = declaredField.getModifiers();
            if (Modifier.isStatic(modifiers)) { // 排除静态变量
                continue;
            }
            declaredField.setAccessible(true);
            String fieldName = declaredField.getName();

            Object fieldValue;
            try {
                fieldValue = declaredField.get(this);
                if (fieldValue != null) {
                    sb.append(fieldName + fieldValue);
                }
            } catch (IllegalAccessException e) {
                LogUtils.debug(e.getMessage());
            }
        }
        return sb.toString();
    }
}
