/*
 * Holds a city's advertisement data as plain fields with getters and setters: a numeric code, the
 * city's code and name, and a list of AdvsBean entries.
 */
package com.alvanix.cheyouxuan.bean;

import java.util.List;

/**
 * 城市广告信息
 */
public class AdvertisementInfo {
    private int code;
    private String city_code;
    private String city_name;
    /**
     * Null rather than an empty list until setAdvs is called, so readers must check before
     * iterating.
     */
    private List<AdvsBean> advs;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public List<AdvsBean> getAdvs() {
        return advs;
    }

    public void setAdvs(List<AdvsBean> advs) {
        this.advs = advs;
    }

    /**
     * One list entry holding the two strings img_url and img_link, each null until its setter
     * runs.
     */
    public static class AdvsBean {
        private String img_url;
        private String img_link;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getImg_link() {
            return img_link;
        }

        public void setImg_link(String img_link) {
            this.img_link = img_link;
        }
    }
}
