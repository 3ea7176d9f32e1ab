/*
 * Base for the Gson models, giving subclasses helpers that replace a null string with an empty one
 * and a null list with a new empty list.
 */
package ymst.android.sylalix.api.v2.model;

import java.util.ArrayList;
import java.util.List;

public class AbsGsonModel {

    protected String optString(String string) {
        return string == null ? "" : string;
    }

    protected <E> List<E> optList(List<E> list) {
        return list == null ? new ArrayList<E>() : list;
    }

}
