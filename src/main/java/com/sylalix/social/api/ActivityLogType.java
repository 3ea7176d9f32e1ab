/*
 * Lists the kinds of activity log, each tied to a category and a priority number. parse and
 * toString share the lower-case form of the constant name, so parse reads back what toString
 * writes.
 */
package com.sylalix.social.api;

import java.util.Locale;

/**
 * Kind of an activity log. The wire form is the lower-case name, e.g. "myself_followed". The
 * priority doubles as the id of the type's notification.
 */
public enum ActivityLogType {
	MYSELF_FOLLOWED(ActivityLogCategory.SOCIAL_ACTIVITY, 1),
	MY_PHOTO_FAVORITED(ActivityLogCategory.SOCIAL_ACTIVITY, 2),
	MY_PHOTO_COMMENTED(ActivityLogCategory.SOCIAL_ACTIVITY, 3),
	MYSELF_REPOSTED(ActivityLogCategory.SOCIAL_ACTIVITY, 4),
	MYSELF_REPLYIED(ActivityLogCategory.SOCIAL_ACTIVITY, 5),
	MYSELF_PHOTO_BECOME_POPULAR(ActivityLogCategory.SOCIAL_ACTIVITY, 6),
	CONNECTED_USER_START_USING_SYLALIX(ActivityLogCategory.SOCIAL_ACTIVITY, 7),
	SYLALIX_INFORMATION(ActivityLogCategory.SOCIAL_ACTIVITY, 8),
	FOLLOWINGS_FAVORITES_PHOTO(ActivityLogCategory.SOCIAL_ACTIVITY, 9),
	FOLLOWINGS_COMMENTS_PHOTO(ActivityLogCategory.SOCIAL_ACTIVITY, 10),
	FOLLOWINGS_PHOTO_BECOME_POPULAR(ActivityLogCategory.SOCIAL_ACTIVITY, 11),
	FOLLOWINGS_ADD_PHOTO_TO_PROFILE_BOARD(ActivityLogCategory.SOCIAL_ACTIVITY, 12),
	FOLLOWINGS_FOLLOWS(ActivityLogCategory.SOCIAL_ACTIVITY, 13),
	FOLLOWINGS_POSTS_PHOTO(ActivityLogCategory.SOCIAL_TIMELINE, 14),
	FOLLOWINGS_REPOST(ActivityLogCategory.SOCIAL_TIMELINE, 15),
	;

	/**
	 * SOCIAL_TIMELINE applies only to FOLLOWINGS_POSTS_PHOTO and FOLLOWINGS_REPOST; every other
	 * constant is SOCIAL_ACTIVITY.
	 */
	private final ActivityLogCategory category;
	private final int priority;

	private ActivityLogType(ActivityLogCategory category, int priority) {
		this.category = category;
		this.priority = priority;
	}

	public ActivityLogCategory getCategory() {
		return category;
	}

	/**
	 * Distinct for each constant, running from 1 to 15 in declaration order.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Case-insensitive; null or an unknown name gives null.
	 */
	public static ActivityLogType parse(String name) {
		if (name != null) {
			// A linear scan of all 15 constants; comparing toString while ignoring case means
			// "MYSELF_FOLLOWED" and "myself_followed" both match.
			for (ActivityLogType type : values()) {
				if (type.toString().equalsIgnoreCase(name)) {
					return type;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
