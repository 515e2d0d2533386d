/*
 * Keeps a String-keyed map of playback records, each holding an id, a user name, a record time and
 * a total time.
 */
package com.iflytek.languagesupport.add.helper;

import java.util.HashMap;
import java.util.Map;

public class VideoRecordBean {
    /**
     * Starts as an empty HashMap, so a new bean can be read without any setup.
     */
    private Map<String,DataBean> mSparseArray = new HashMap<>();

    /**
     * Returns the live map, so changes through it change this bean.
     */
    public Map<String, DataBean> getSparseArray() {
        return mSparseArray;
    }

    /**
     * Replaces the reference with the given map, which may be null, so later getSparseArray calls
     * can return null.
     */
    public void setSparseArray(Map<String, DataBean> sparseArray) {
        mSparseArray = sparseArray;
    }

    public static class DataBean{
        private String id;
        private String username;
        private long recordtime;
        private long totaltime;

        /**
         * Leaves both strings null and both times 0 until the setters are called.
         */
        public DataBean(){}

        public DataBean(String id,String username,long recordtime,long totaltime) {
            this.id= id;
            this.username = username;
            this.recordtime = recordtime;
            this.totaltime = totaltime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public long getRecordtime() {
            return recordtime;
        }

        public void setRecordtime(long recordtime) {
            this.recordtime = recordtime;
        }

        public long getTotaltime() {
            return totaltime;
        }

        public void setTotaltime(long totaltime) {
            this.totaltime = totaltime;
        }
    }
}
