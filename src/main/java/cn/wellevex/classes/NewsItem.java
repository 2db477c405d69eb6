package cn.wellevex.classes;

/**
 * One news entry of news_list. Every field starts as "", so none is null unless a null is
 * assigned later.
 */
public class NewsItem {

    public String title = "";
    /** "视频" for a video entry (one big picture), anything else for an article. */
    public String kind = "";
    public String abstracts = "";
    public String url = "";
    public String imageurl1 = "";
    public String imageurl2 = "";
    public String imageurl3 = "";
    public String source = "";
    public String insertdate = "";
}
