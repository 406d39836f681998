/*
 * Holds one to-do item: display fields such as the title, applicant, process name and level, plus
 * the keys and link used to open it. WorkApprovalBean.ContentsBean extends this class, so any
 * field added or renamed here also changes how approvals are read.
 */
package com.cc.chenzhou.zy.bean;

/**
 * A to-do of the to-do card.
 */
public class TydbCardBean {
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
