// Stand-in for the maker's own map library garralin.tdtlibrary.util (not published): date texts.
package garralin.tdtlibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** The current local time as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }
}
