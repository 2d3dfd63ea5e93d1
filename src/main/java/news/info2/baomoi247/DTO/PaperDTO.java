/*
 * One newspaper as the API returns it, or the built-in all-papers entry. local marks that entry,
 * whose picture is the drawable in drawableId rather than imageLink. PaperTest expects each paper
 * tab to begin with its title, TỔNG HỢP.
 */
package news.info2.baomoi247.DTO;

import news.info2.baomoi247.R;

public class PaperDTO {
    private String _id;
    private String title;
    private String imageLink;
    private String _PageTypeId;
    private boolean local;
    private int drawableId;

    /**
     * The built-in all-papers entry, id "", shown from a drawable.
     */
    public static PaperDTO getBaoMoi24h() {
        PaperDTO result = new PaperDTO();
        result._id = "";
        result.title = "TỔNG HỢP";
        result.local = true;
        result.drawableId = R.drawable.img_all_papers;
        return result;
    }

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String get_PageTypeId() {
        return _PageTypeId;
    }

    public boolean isLocal() {
        return local;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
