/*
 * Wraps a list of UnReadNotice, each pairing an app code with its count.
 */
package com.cc.chenzhou.zy.bean;

import java.util.List;

public class UnReadNoticeData {
    private List<UnReadNotice> result;

    public List<UnReadNotice> getResult() {
        return result;
    }
}
