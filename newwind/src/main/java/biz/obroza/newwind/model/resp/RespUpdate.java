/*
 * Describes an installable update: version code and name, change log, download path, int size, an
 * MD5 checksum string and whether the update is forced.
 */
package biz.obroza.newwind.model.resp;

/**
 * 类描述：安装包更新.
 */
public class RespUpdate {

    public int versionCode;
    public String versionName;
    public String updateLog;
    public String downloadPath;
    public int size;
    public String md5sum;
    public boolean forceUpdate;
}
