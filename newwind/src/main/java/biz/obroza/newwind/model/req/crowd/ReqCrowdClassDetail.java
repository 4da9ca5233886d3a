/*
 * Holds one classServiceId; with no constructor, sign stays unset until updateSign runs.
 */
package biz.obroza.newwind.model.req.crowd;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqCrowdClassDetail extends ReqBase {
    public String classServiceId;//课程ID
}
