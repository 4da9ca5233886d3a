// Stand-in for umeng push's com.umeng.message.IUmengRegisterCallback: how PushAgent.register answers.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
