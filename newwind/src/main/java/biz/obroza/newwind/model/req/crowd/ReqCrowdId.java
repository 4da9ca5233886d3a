/*
 * Signed request carrying a single crowdOrderId, signed as soon as it is built.
 */
package biz.obroza.newwind.model.req.crowd;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqCrowdId extends ReqBase {

    public String crowdOrderId;//订单ID

    public ReqCrowdId(String crowdOrderId) {
        this.crowdOrderId = crowdOrderId;
        updateSign();
    }
}
