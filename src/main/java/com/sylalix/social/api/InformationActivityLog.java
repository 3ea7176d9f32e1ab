/*
 * Holds a server-sent information entry and how to present it: notification texts, an action with
 * an optional location, and either dialog or feed content chosen by display_type. parseJson reads
 * the common fields and then only the fields of the chosen display type, so the other type's
 * fields stay null. trackRequest copies every field from another entry of the same class.
 */
package com.sylalix.social.api;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivityLog extends ActivityLog {

	private String				issueLabel;

	private DisplayType			displayType;
	private ActionType			actionType;
	private String				location;
	private String				notificationTicker;
	private String				notificationTitle;
	private String				notificationBody;
	private String				dialogTitle;
	private String				dialogBody;
	private String				dialogImageUrl;
	private DialogType			dialogType;
	private String				dialogActionButtonLabel;
	private String				messageBody;
	private String				messageImageUrl;

	public InformationActivityLog() {}

	public InformationActivityLog(final JSONObject object) throws JSONException {
		super(object);
	}

	public String getIssueLabel() {
		return this.issueLabel;
	}

	/**
	 * The cast throws ClassCastException if log is any other ActivityLog subclass.
	 */
	@Override
	protected void trackRequest(final ActivityLog log) {
		super.trackRequest(log);

		final InformationActivityLog request = (InformationActivityLog) log;

		this.issueLabel = request.getIssueLabel();
		this.displayType = request.getDisplayType();
		this.actionType = request.getActionType();
		this.location = request.getLocation();
		this.notificationTicker = request.getNotificationTicker();
		this.notificationTitle = request.getNotificationTitle();
		this.notificationBody = request.getNotificationBody();
		this.dialogTitle = request.getDialogTitle();
		this.dialogBody = request.getDialogBody();
		this.dialogImageUrl = request.getDialogImageUrl();
		this.dialogType = request.getDialogType();
		this.dialogActionButtonLabel = request.getDialogActionButtonLabel();
		this.messageBody = request.getMessageBody();
		this.messageImageUrl = request.getMessageImageUrl();
	}

	@Override
	protected void parseJson(final JSONObject object) throws JSONException {
		super.parseJson(object);

		// issue_label and display_type are required: getString throws JSONException when a key is
		// absent, and valueOf throws IllegalArgumentException for a name with no matching
		// constant, e.g. "feed" becomes FEED but "banner" fails.
		this.issueLabel = object.getString("issue_label");
		this.displayType = DisplayType.valueOf(object.getString("display_type").toUpperCase(Locale.US));
		// isNull is true both for a missing key and for JSON null, so either case gives NOOP.
		if (!object.isNull("action_type")) {
			this.actionType = ActionType.valueOf(object.getString("action_type").toUpperCase(Locale.US));
		} else {
			this.actionType = ActionType.NOOP;
		}
		// location stays null unless the key is present and non-null.
		if (!object.isNull("location")) {
			this.location = object.optString("location");
		}
		// optString yields an empty string, not null, for a missing notification key.
		this.notificationTicker = object.optString("notification_ticker");
		this.notificationTitle = object.optString("notification_title");
		this.notificationBody = object.optString("notification_body");

		switch (this.displayType) {
			case DIALOG:
				// Dialogs require a title and dialog_type, and dialog_body must exist as a key,
				// though its value may be null; "<br/>" markers become newlines, e.g.
				// "Hi<br/>there" turns into two lines.
				this.dialogTitle = object.getString("dialog_title");
				if (!object.has("dialog_body")) {
					throw new JSONException("key dialog_body not found");
				}
				if (!object.isNull("dialog_body")) {
					this.dialogBody = object.getString("dialog_body").replaceAll("<br/>", "\n");
				}
				if (!object.isNull("dialog_image_url")) {
					this.dialogImageUrl = object.optString("dialog_image_url");
				}
				this.dialogType = DialogType.valueOf(object.getString("dialog_type").toUpperCase(Locale.US));
				// A missing button label becomes an empty string.
				this.dialogActionButtonLabel = object.optString("dialog_action_button_label");
				break;
			case FEED:
				// Feed entries need the message_body key; a null value is allowed and leaves
				// messageBody null. The image URL is optional.
				if (!object.has("message_body")) {
					throw new JSONException("key message_bodynot found");
				}
				if (!object.isNull("message_body")) {
					this.messageBody = object.getString("message_body").replaceAll("<br/>", "\n");
				}
				if (!object.isNull("message_image_url")) {
					this.messageImageUrl = object.optString("message_image_url");
				}
				break;
		}
	}

	/**
	 * @return the displayType
	 */
	public DisplayType getDisplayType() {
		return this.displayType;
	}

	/**
	 * @return the actionType
	 */
	public ActionType getActionType() {
		return this.actionType;
	}

	public String getLocation() {
		return this.location;
	}

	/**
	 * @return the notificationTicker
	 */
	public String getNotificationTicker() {
		return this.notificationTicker;
	}

	/**
	 * @return the notificationTitle
	 */
	public String getNotificationTitle() {
		return this.notificationTitle;
	}

	/**
	 * @return the notificationBody
	 */
	public String getNotificationBody() {
		return this.notificationBody;
	}

	/**
	 * @return the dialogTitle
	 */
	public String getDialogTitle() {
		return this.dialogTitle;
	}

	/**
	 * @return the dialogBody
	 */
	public String getDialogBody() {
		return this.dialogBody;
	}

	/**
	 * @return the dialogImageUrl
	 */
	public String getDialogImageUrl() {
		return this.dialogImageUrl;
	}

	/**
	 * @return the dialogType
	 */
	public DialogType getDialogType() {
		return this.dialogType;
	}

	/**
	 * @return the dialogActionButtonLabel
	 */
	public String getDialogActionButtonLabel() {
		return this.dialogActionButtonLabel;
	}

	/**
	 * @return the messageBody
	 */
	public String getMessageBody() {
		return this.messageBody;
	}

	/**
	 * @return the messageImageUrl
	 */
	public String getMessageImageUrl() {
		return this.messageImageUrl;
	}
}
