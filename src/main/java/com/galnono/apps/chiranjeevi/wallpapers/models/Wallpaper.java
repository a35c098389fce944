package com.galnono.apps.chiranjeevi.wallpapers.models;

import java.io.Serializable;

/**
 * One wallpaper of the list that starts each screen. image_upload is a path on the server
 * ("upload/name.jpg") for "upload" items, image_url a full address for "url" items; size reads as
 * "<number> <unit>", e.g. "2.5 MB" or "850 KB"; tags are comma separated.
 */
public class Wallpaper implements Serializable {

    public String image_id;
    public String image_name;
    public String image_upload = "";
    public String image_url = "";
    public String type = "";
    public String resolution = "";
    public String size = "";
    public String mime = "";
    public long views;
    public long downloads;
    public String category_name = "";
    public String tags = "";
}
