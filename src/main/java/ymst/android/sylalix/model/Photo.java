/*
 * Holds one photo's id with its permalink and source Uris as public mutable fields.
 */
package ymst.android.sylalix.model;

import android.net.Uri;

public class Photo {
	
	public String id;
	public Uri permalink;
	public Uri source;

	
	public Photo(String id, Uri permalink, Uri source) {
		this.id = id;
		this.permalink = permalink;
		this.source = source;
	}

}
