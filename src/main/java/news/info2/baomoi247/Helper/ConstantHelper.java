/*
 * Holds the API base address; it is mutable, and the tests repoint it.
 */
package news.info2.baomoi247.Helper;

public class ConstantHelper {
    /**
     * The news API's address, ending in "/". The system property api.host overrides it.
     */
    public static String host = System.getProperty("api.host", "http://203.0.113.10:2471/");
}
