/*
 * Holds a name together with a string-to-string map, as given.
 */
package ymst.android.sylalix.util;

import java.util.Map;

public class Provider {
	String name;
	Map<String, String> map;

	public Provider(String name, Map<String, String> map) {
		this.name = name;
		this.map = map;
	}

}
