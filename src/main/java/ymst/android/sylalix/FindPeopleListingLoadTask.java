/*
 * Background task that reads the device contacts' phone numbers and email addresses off the UI
 * thread. On the UI thread it then stores both sets on SocialFindPeopleListingActivity and starts
 * the first page load with loadPage(true, false).
 */
package ymst.android.sylalix;

import android.os.AsyncTask;

import com.sylalix.social.api.ContactsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class FindPeopleListingLoadTask extends AsyncTask<Void, Void, List<Set<String>>> {
    final SocialFindPeopleListingActivity activity;
    FindPeopleListingLoadTask(SocialFindPeopleListingActivity activity){
        this.activity = activity;
    }

	protected List<Set<String>> doInBackground(Void... params) {
		List<Set<String>> result = new ArrayList<Set<String>>(2);

		Set<String> tels = ContactsHelper.getPhoneNumbers(activity.getApplicationContext());
		if (tels != null) {
			result.add(tels);
		}

		Set<String> emails = ContactsHelper.getEmailAddresses(activity.getApplicationContext());
		if (emails != null) {
			result.add(emails);
		}

		return result;
	}

	@Override
	protected void onPostExecute(List<Set<String>> result) {
		// Each set is added only when non-null, so a size of 2 means both reads succeeded, with
		// phones at index 0 and emails at index 1. If either read returned null, nothing is stored
		// and no page is loaded.
		if (result != null && result.size() == 2) {
			activity.addressBookPhones = result.get(0);
			activity.addressBookEmails = result.get(1);
			activity.loadPage(true, false);
		}
	}
}
