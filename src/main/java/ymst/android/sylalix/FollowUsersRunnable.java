/*
 * Loads the signed-in user's friends from one social provider and sends a FOLLOW action for each
 * of them. It blocks on each loadFriends future: the first call fetches a page of 20, and a second
 * call fetches whatever the reported total says is left. The users are then read back from the
 * shared meRequest to build one Relationships batch.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.RelationshipAction;
import com.sylalix.social.api.Relationships;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.User;

import java.util.concurrent.ExecutionException;

import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.util.AppLog;

class FollowUsersRunnable implements Runnable {
	final SocialConfigureActivity activity;
	final SocialProvider2 provider;
	final MeRequest meRequest;
	final AuthProvider authProvider;

	FollowUsersRunnable(SocialConfigureActivity activity, SocialProvider2 provider, MeRequest meRequest,
			AuthProvider authProvider) {
		this.activity = activity;
		this.provider = provider;
		this.meRequest = meRequest;
		this.authProvider = authProvider;
	}

	@Override
	public void run() {
		int offset = 0;
		int limit = 20;
		try {
			SocialAccount account = activity.accounts.getAccount(provider);
			// With no linked account for this provider, nothing is requested or followed.
			if (account == null) {
				AppLog.logWarning("account is null. provider : " + provider.toString());
				return;
			}
			meRequest.loadFriends(activity.getApplicationContext(), activity.socialServiceId, account.getId(),
					offset, limit, authProvider, false, meRequest, null).get();
			if (meRequest.getUserCount() <= 0) {
				AppLog.logInfo("No users to follow");
				return;
			}
			// fetch the rest of the users in a second request
			long remaining = meRequest.getTotalCount() - meRequest.getUserCount();
			// Example: a total of 45 with 20 loaded leaves 25, so the second call asks for offset
			// 20 and limit 25.
			if (remaining > 0) {
				offset = (int)meRequest.getUserCount();
				limit = (int)remaining;
				meRequest.loadFriends(activity.getApplicationContext(), activity.socialServiceId,
						account.getId(), offset, limit, authProvider, false, meRequest, null).get();
			}
		} catch (InterruptedException e) {
			// An interrupted or failed load is only logged; any users meRequest already holds are
			// still followed below.
			AppLog.logError(e);
		} catch (ExecutionException e) {
			AppLog.logError(e);
		}
		if (meRequest.getTotalCount() != meRequest.getUserCount()) {
			AppLog.logWarning(meRequest.getTotalCount() + " does not match to " + meRequest.getUserCount());
		}
		Relationships relationships = new Relationships();
		for (User user : meRequest.getUsers()) {
			relationships.putAction(user.getUserId(), RelationshipAction.FOLLOW);
		}
		if (relationships.getRelationshipCount() > 0) {
			boolean publishToFacebook = activity.prefs.getBoolean("publish_facebook_timeline_enable", true);
			// The Facebook auth goes with the request only when all of these hold: the provider is
			// Facebook, publish permission is held, and the publish_facebook_timeline_enable
			// preference (default true) is on.
			if (provider == SocialProvider2.FACEBOOK && activity.facebookAuth != null
					&& activity.facebookAuth.hasPublishPermission() && publishToFacebook) {
				relationships.loadRelationships(activity.getApplicationContext(), activity.facebookAuth, null);
			} else {
				relationships.loadRelationships(activity.getApplicationContext(), null);
			}
		}
	}
}
