/*
 * Plain holder for a picture's id, type, title and image URL, each empty by default.
 */
package cn.wellevex.classes;

public class MMPicItem {

    public String id = "";
    public String type = "";
    public String title = "";
    public String imgurl = "";
}
