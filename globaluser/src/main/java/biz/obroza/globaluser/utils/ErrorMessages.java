/*
 * Turns failures into user-facing text. Server error codes pass their message through, and two of
 * them also post a bus event (time out of range, login expired). Request exceptions map to one of
 * four string resources.
 */
package biz.obroza.globaluser.utils;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.TimeOutEvent;
import biz.obroza.globaluser.model.event.UserTokenEvent;
import biz.obroza.globaluser.ui.MyApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把服务器错误码或请求异常转成提示文字; 请求时间超出范围、登录过期时发出对应事件
 */
public class ErrorMessages {
    public static final int CODE_TIME_OUT = 1002;   // 请求时间超出范围, 需同步服务器时间
    public static final int CODE_TOKEN = 1003;      // 登录过期

    /**
     * 服务器返回的错误提示
     */
    public static String getMessage(String msg, int code) {
        // The events are side effects only. The message is still returned, and any other code
        // posts nothing.
        if (code == CODE_TIME_OUT) {
            EventBus.getDefault().post(new TimeOutEvent());
        } else if (code == CODE_TOKEN) {
            EventBus.getDefault().post(new UserTokenEvent());
        }
        // A null server message falls back to the unknown-error text.
        return msg != null ? msg : MyApplication.appContext.getString(R.string.unknown_error);
    }

    /**
     * 请求异常的提示
     */
    public static String getMessage(Throwable e) {
        int res;
        // Order matters. Timeouts, unknown hosts and refused connections are all IOExceptions, so
        // they must be checked before the generic IOException branch. For example, a
        // ConnectException yields the unconnected text, not the server-error text. A null
        // throwable matches no branch and yields unknown error.
        if (e instanceof SocketTimeoutException) {
            res = R.string.net_retry;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            res = R.string.net_unconnected;
        } else if (e instanceof IOException || e instanceof HttpException) {
            res = R.string.net_server_error;
        } else {
            res = R.string.unknown_error;
        }
        return MyApplication.appContext.getString(res);
    }
}
