/*
 * Groups the ActivityLogType values by the screen that lists them.
 */
package com.sylalix.social.api;

/**
 * The screen an activity log belongs to: the activity and notification lists, or the timeline.
 */
public enum ActivityLogCategory {
	SOCIAL_ACTIVITY,
	SOCIAL_TIMELINE,
}
