/*
 * Holds one news channel's list of articles. channelId has a setter while data has none, so code
 * can tag a parsed list with its channel afterwards.
 */
package com.cc.chenzhou.zy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One news channel's list (data of /creatorCMS/docManage/remotePubDocList.page).
 */
public class HomeNewsBean {
    private String channelId;
    private List<DataBean> data;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Implements Serializable so one article can be put into an Intent extra or a Bundle. Its six
     * string fields are read-only, and imageUrls is a single string.
     */
    public static class DataBean implements Serializable {
        private String title;
        private String author;
        private String time;
        private String docSource;
        private String imageUrls;
        private String detailUrl;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getTime() {
            return time;
        }

        public String getDocSource() {
            return docSource;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
