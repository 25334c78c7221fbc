package com.velrilia.minasat3sk.models;

/**
 * One item of a list: a card, a series, an episode or a favorite. The fourth string is a card's
 * details, or a favorite's type ("tv" or "ep").
 */
public class SingleItemModel {

    private String title;
    private String url;
    private String imageUrl;
    private String description;
    private boolean favorite;
    private boolean tvSerie;

    public SingleItemModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public SingleItemModel(String title, String url, String imageUrl, String description) {
        this(title, url);
        this.imageUrl = imageUrl;
        this.description = description;
    }

    public SingleItemModel(String title, String url, String imageUrl, boolean favorite) {
        this(title, url);
        this.imageUrl = imageUrl;
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isTvSerie() {
        return tvSerie;
    }

    public void setTvSerie(boolean tvSerie) {
        this.tvSerie = tvSerie;
    }
}
