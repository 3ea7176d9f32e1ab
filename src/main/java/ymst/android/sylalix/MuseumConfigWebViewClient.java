package ymst.android.sylalix;

/**
 * MuseumWebViewClient for the settings pages, which stand on the museum site's host.
 */
class MuseumConfigWebViewClient extends MuseumWebViewClient {

    MuseumConfigWebViewClient(MuseumConfig activity) {
        super(activity, activity.host);
    }
}
