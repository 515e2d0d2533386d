/*
 * Read-only holder for a parsed video list. It has no setters, and data stays null unless
 * something fills the field, so check it before iterating.
 */
package com.iflytek.languagesupport.add.helper;

import java.util.List;

/**
 * 视频列表接口的返回：{"data":[{name, imgUrl, videoUrl, desc}]}
 */
public class VideoItemBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Static nested class, so it can be created without an outer VideoItemBean instance.
     */
    public static class DataBean {
        private String name;
        private String imgUrl;
        private String videoUrl;
        private String desc;

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getDesc() {
            return desc;
        }
    }
}
