/*
 * Newest release returned by checkUpdate; Gson fills the public fields.
 */
package biz.obroza.globaluser.model.resp;

/**
 * 最新版本的安装包
 */
public class RespUpdate {
    public int versionCode;
    public String versionName;
    public String updateLog;
    public String downloadPath;
}
