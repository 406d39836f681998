/*
 * Holds the repair count inside result. goodRepair_zs_2 is a boxed Integer that stays null when
 * unset, so callers must check it before unboxing.
 */
package com.cc.chenzhou.zy.bean;

/**
 * The unread repair count.
 */
public class UnreadGoodRepair {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private Integer goodRepair_zs_2;

        public Integer getGoodRepair_zs_2() {
            return goodRepair_zs_2;
        }
    }
}
