package com.garvarex.app;

/**
 * One row of a playlist: the video's title, its view count and its link.
 */
public class LinkView {
    private String title;
    private String views;
    private String link;

    public LinkView(String title, String views, String link) {
        this.title = title;
        this.views = views;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getViews() {
        return views;
    }

    public String getLink() {
        return link;
    }
}
