/*
 * Wraps the notice list as result, which holds records, a list of RecordsBean. A caller must go
 * through both levels to reach the notices.
 */
package com.cc.chenzhou.zy.bean;

import java.util.List;

/**
 * The notice list (data of /project/v1/tzgg/jsrxx/list).
 */
public class TyntCardBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }
    }
}
