/*
 * Maps server error codes and request failures to user-facing text from string resources.
 * fromThrowable unwraps an ApiException into fromResponse. The special codes post their events on
 * the default EventBus there, so calls through fromThrowable or show trigger those events as well.
 * Every other exception maps only to a message by its class.
 */
package biz.obroza.newwind.utils;

import android.widget.Toast;

import biz.obroza.newwind.R;
import biz.obroza.newwind.error.ApiException;
import biz.obroza.newwind.model.event.TimeOutEvent;
import biz.obroza.newwind.model.event.UserTokenEvent;
import biz.obroza.newwind.model.event.VersionEvent;
import biz.obroza.newwind.ui.MyApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把服务器错误码或请求异常转成提示文字; 请求时间超出范围、登录过期、版本过低时发出对应事件
 */
public class ErrorMessages {
    public static final int CODE_TIME_OUT = 1002;   // 请求时间超出范围, 需同步服务器时间
    public static final int CODE_TOKEN = 1003;      // 登录过期
    public static final int CODE_VERSION = 1004;    // 版本过低

    /**
     * 服务器返回的错误提示
     */
    public static String fromResponse(String msg, int code) {
        // Only these three codes post an event; any other code just returns text. A null msg falls
        // back to the unknown_error string.
        if (code == CODE_TIME_OUT) {
            EventBus.getDefault().post(new TimeOutEvent());
        } else if (code == CODE_TOKEN) {
            EventBus.getDefault().post(new UserTokenEvent());
        } else if (code == CODE_VERSION) {
            EventBus.getDefault().post(new VersionEvent());
        }
        return msg != null ? msg : MyApplication.applicationContext.getString(R.string.unknown_error);
    }

    /**
     * 请求异常的提示
     */
    public static String fromThrowable(Throwable e) {
        if (e instanceof ApiException) {
            return fromResponse(((ApiException) e).message, ((ApiException) e).code);
        }
        int res;
        // Order matters here. SocketTimeoutException, UnknownHostException and ConnectException
        // are all IOException subclasses, so they must be tested before the IOException branch;
        // otherwise they would get the server-error text.
        if (e instanceof SocketTimeoutException) {
            res = R.string.net_retry;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            res = R.string.net_unconnected;
        } else if (e instanceof IOException || e instanceof HttpException) {
            res = R.string.net_server_error;
        } else {
            res = R.string.unknown_error;
        }
        return MyApplication.applicationContext.getString(res);
    }

    /**
     * 直接提示服务器返回的错误
     */
    public static void show(String msg, int code) {
        // Goes through fromResponse, so a special code posts its event before the toast appears.
        // It uses the application context, so no activity is needed.
        Toast.makeText(MyApplication.applicationContext, fromResponse(msg, code), Toast.LENGTH_SHORT).show();
    }
}
