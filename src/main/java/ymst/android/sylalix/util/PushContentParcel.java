/*
 * Immutable holder of a push dialog's content, which Android flattens into a Parcel to carry it in
 * an Intent. writeToParcel writes the seven fields in a fixed order, and the Parcel constructor
 * reads them back in that same order through CREATOR.
 */
package ymst.android.sylalix.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The dialog an information push opens, carried in the notification's intent under
 * "push_dialog". Type 1 has only a close button; type 2 also has an action button with a label
 * and a link.
 */
public class PushContentParcel implements Parcelable {
	/**
	 * Android uses this static field to rebuild instances from a Parcel; the class can't be
	 * unparcelled without it.
	 */
	public static final Parcelable.Creator<PushContentParcel> CREATOR = new PushContentParcelCreator();

	private final int type;
	private final String issueLabel;
	private final String title;
	private final String text;
	private final String imageUrl;
	private final String actionUri;
	private final String actionLabel;

	/**
	 * The type-1 form: action URI and label are left null.
	 */
	public PushContentParcel(int type, String issueLabel, String title, String text, String imageUrl) {
		this(type, issueLabel, title, text, imageUrl, null, null);
	}

	public PushContentParcel(int type, String issueLabel, String title, String text, String imageUrl,
			String actionUri, String actionLabel) {
		this.type = type;
		this.issueLabel = issueLabel;
		this.title = title;
		this.text = text;
		this.imageUrl = imageUrl;
		this.actionUri = actionUri;
		this.actionLabel = actionLabel;
	}

	/**
	 * Java evaluates the arguments left to right, so the int followed by six reads lines up with
	 * the write order: type, issueLabel, title, text, imageUrl, actionUri, actionLabel.
	 */
	PushContentParcel(Parcel source) {
		this(source.readInt(), source.readString(), source.readString(), source.readString(),
				source.readString(), source.readString(), source.readString());
	}

	public int getType() {
		return type;
	}

	/**
	 * The information id, which analytics also take as the campaign.
	 */
	public String getIssueLabel() {
		return issueLabel;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getActionUri() {
		return actionUri;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	@Override
	public int describeContents() {
		// 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as the Parcel constructor reads
		dest.writeInt(type);
		dest.writeString(issueLabel);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(imageUrl);
		dest.writeString(actionUri);
		dest.writeString(actionLabel);
	}
}
