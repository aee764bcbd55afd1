/*
 * Shared URL and file name constants; APP_UPDATE_URL is BASE_URL plus the upgrade path, and
 * AD_IMAGE_NAME matches AdvertisementUtil's image name.
 */
package com.alvanix.cheyouxuan.util;

public class CyxConstants {
    public static final String BASE_URL = "https://api.carshop.example/";

    public static final String AD_IMAGE_PATH_DIR = "001";
    public static final String AD_IMAGE_NAME = "ad_image.jpg";

    public static final String APP_UPDATE_URL = BASE_URL +"v1/version_upgrade/";

    public static final String UPDATE_IMAGE = "v1/car/user/avatar";
}
