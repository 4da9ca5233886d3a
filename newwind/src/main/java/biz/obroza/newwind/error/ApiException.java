/*
 * Checked I/O exception whose constructor stores a numeric error code and message in public
 * fields.
 */
package biz.obroza.newwind.error;

import java.io.IOException;

public class ApiException extends IOException {
    public int code;    //  错误代码
    public String message;  //  错误信息

    public ApiException(int errorCode, String error) {
        code = errorCode;
        message = error;
    }
}
