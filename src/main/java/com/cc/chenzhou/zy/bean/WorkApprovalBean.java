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

        public static class ContentsBean {
            private String title;
            private String applyUserName;
            private String proName;
            private String workLevel;
            private String businessKey;
            private String moduleId;
            private String procInstId;
            private String taskId;
            private String workId;
            private String webLink;

            public String getTitle() {
                return title;
            }

            public String getApplyUserName() {
                return applyUserName;
            }

            public String getProName() {
                return proName;
            }

            public String getWorkLevel() {
                return workLevel;
            }

            public String getBusinessKey() {
                return businessKey;
            }

            public String getModuleId() {
                return moduleId;
            }

            public String getProcInstId() {
                return procInstId;
            }

            public String getTaskId() {
                return taskId;
            }

            public String getWorkId() {
                return workId;
            }

            public String getWebLink() {
                return webLink;
            }
        }
    }
}
