/*
 * Carries one login flag, set to true by the no-argument constructor.
 */
package biz.obroza.newwind.model.event;

public class LoginEvent {
    public boolean isLogin;

    public LoginEvent() {
        isLogin = true;
    }

    public LoginEvent(boolean login) {
        isLogin = login;
    }
}
