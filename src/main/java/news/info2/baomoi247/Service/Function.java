/*
 * Holds the relative REST paths that callers add to the host to reach the news, category and page
 * endpoints.
 */
package news.info2.baomoi247.Service;

public class Function {
    // News
    public static final String GET_LIST_NEWS = "api/New?";
    public static final String GET_NEWS_DETAIL = "api/New/";

    // CATEGORY
    public static final String GET_CATEGORY = "api/Category";
    public static final String GET_PAPER = "api/Page";
}
