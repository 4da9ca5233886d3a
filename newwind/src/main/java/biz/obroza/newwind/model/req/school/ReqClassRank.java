/*
 * Request holding one int rank, which is 0 unless the caller sets it.
 */
package biz.obroza.newwind.model.req.school;

import biz.obroza.newwind.model.req.ReqBase;

/**
 * 类描述：班级排名
 */
public class ReqClassRank extends ReqBase {
    public int rank;
}
