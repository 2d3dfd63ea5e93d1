/*
 * One news category as the API returns it: id, title and icon. getTinNong builds the default
 * entry; nothing shown here sets the fields of other instances.
 */
package news.info2.baomoi247.DTO;

public class CategoryDTO {
    private String _id;
    private String title;
    private String icon;

    /**
     * The default category, with id "": the API filters nothing by it.
     */
    public static CategoryDTO getTinNong() {
        CategoryDTO result = new CategoryDTO();
        result._id = "";
        result.title = "Tin nóng";
        return result;
    }

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
