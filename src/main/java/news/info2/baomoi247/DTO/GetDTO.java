/*
 * Generic over T, so one reply shape serves every item type; nothing shown here sets its fields.
 */
package news.info2.baomoi247.DTO;

import java.util.List;

/**
 * The API's answer: an error flag and the items.
 */
public class GetDTO<T> {
    private boolean _Error;
    private List<T> source;

    public boolean is_Error() {
        return _Error;
    }

    public List<T> getSource() {
        return source;
    }
}
