/*
 * One news item as the API returns it, with getters only, plus ads and typeAds, which have setters
 * because the list's ad rows are built in code as NewsDTO instances. In HomeTest, ads false gives
 * a news row, and ad rows with typeAds 0 and 1 give ITEM_ADS and ITEM_ADS_GG.
 */
package news.info2.baomoi247.DTO;

public class NewsDTO {
    private String _id;
    private String title;
    private String description;
    private String imageLink;
    private String sourceLink;
    private String crawlerDate;
    private long crawlerDateL;
    /**
     * An ad row that HomeActivity puts into the list; typeAds 0 is Facebook, others Google.
     */
    private boolean ads;
    private int typeAds;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getCrawlerDate() {
        return crawlerDate;
    }

    public long getCrawlerDateL() {
        return crawlerDateL;
    }

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public int getTypeAds() {
        return typeAds;
    }

    public void setTypeAds(int typeAds) {
        this.typeAds = typeAds;
    }
}
