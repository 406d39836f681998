package com.cc.chenzhou.zy.bean;

import java.util.List;

/**
 * A page of approvals (the whole answer of /app/v1/examineworks).
 */
public class WorkApprovalBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private double total;
        private List<ContentsBean> contents;

        public double getTotal() {
            return total;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }

        /**
         * An approval has the fields of a to-do.
         */
        public static class ContentsBean extends TydbCardBean {
        }
    }
}
