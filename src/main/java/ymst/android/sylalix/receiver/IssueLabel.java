/*
 * Each constant fixes a whole reminder, so posting one only reads its getters;
 * ISSUE_LABEL_EXPLORE_SYLALIX and ISSUE_LABEL_WAITING_FOR_YOU share one link and differ only in
 * label and strings.
 */
package ymst.android.sylalix.receiver;

import ymst.android.sylalix.R;

/**
 * The reminders that AlarmReceiver posts. Each has the label sent as the notification's
 * issue_label, the link the notification opens and its title, ticker and body strings.
 */
enum IssueLabel {
	/** One-shot alarm, linked user not active today: opens the camera. */
	ISSUE_LABEL_GIVE_IT_A_TRY("give_it_a_try", "sylalix://TakePictureMain?internal=true",
			R.string.reminder_give_it_a_try_title, R.string.reminder_give_it_a_try_ticker,
			R.string.reminder_give_it_a_try_body),
	/** One-shot alarm, no linked account: opens the top screen, which leads to sign-in. */
	ISSUE_LABEL_EXPLORE_SYLALIX("explore_sylalix", "sylalix://SylaLixTop?internal=true",
			R.string.reminder_explore_sylalix_title, R.string.reminder_explore_sylalix_ticker,
			R.string.reminder_explore_sylalix_body),
	/** Weekly alarm, linked user away for a week: opens the top screen, which leads to the timeline. */
	ISSUE_LABEL_WAITING_FOR_YOU("waiting_for_you", "sylalix://SylaLixTop?internal=true",
			R.string.reminder_waiting_for_you_title, R.string.reminder_waiting_for_you_ticker,
			R.string.reminder_waiting_for_you_body);

	/**
	 * The label ties a posted notification back to one constant; all three labels differ.
	 */
	private final String label;
	private final String actionUrl;
	/**
	 * Resource ids rather than text, so each reminder's wording follows the device language when
	 * resolved.
	 */
	private final int titleResId;
	private final int tickerResId;
	private final int bodyResId;

	private IssueLabel(String label, String actionUrl, int titleResId, int tickerResId, int bodyResId) {
		this.label = label;
		this.actionUrl = actionUrl;
		this.titleResId = titleResId;
		this.tickerResId = tickerResId;
		this.bodyResId = bodyResId;
	}

	String getLabel() {
		return label;
	}

	String getActionUrl() {
		return actionUrl;
	}

	int getTitleResId() {
		return titleResId;
	}

	int getTickerResId() {
		return tickerResId;
	}

	int getBodyResId() {
		return bodyResId;
	}
}
