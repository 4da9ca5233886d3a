/*
 * Request for a range of devices from start to end; both are ints, so they always appear in the
 * signed string.
 */
package biz.obroza.globaluser.model.req;

/**
 * 获取所有设备列表
 */

public class ReqDeviceList extends ReqBase {

    /**
     * 开始位置
     */
    public int start;

    /**
     * 结束位置
     */
    public int end;


    public ReqDeviceList(int start, int end) {
        this.start = start;
        this.end = end;
        createSign();
    }

    public ReqDeviceList() {}
}
