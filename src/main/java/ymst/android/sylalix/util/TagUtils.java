/*
 * Maps photo tag names to the layout used to draw each tag button, in the shared-photo and
 * discover screens. Nine preset tags carry their own pair of layouts. Lookups compare lower-case
 * names and fall back to a generic layout for any other tag.
 */
package ymst.android.sylalix.util;

import java.util.Locale;

import ymst.android.sylalix.R;

public final class TagUtils {

	private TagUtils() { }

	public enum PresetTag {
		OUTDOOR(R.layout.social_shared_photo_tag_button_outdoor, R.layout.social_discover_tag_button_outdoor),
		TRAVEL(R.layout.social_shared_photo_tag_button_travel, R.layout.social_discover_tag_button_travel),
		FOOD(R.layout.social_shared_photo_tag_button_food, R.layout.social_discover_tag_button_food),
		FASHION(R.layout.social_shared_photo_tag_button_fashion, R.layout.social_discover_tag_button_fashion),
		ANIMAL(R.layout.social_shared_photo_tag_button_animal, R.layout.social_discover_tag_button_animal),
		NATURE(R.layout.social_shared_photo_tag_button_nature, R.layout.social_discover_tag_button_nature),
		HOLIDAY(R.layout.social_shared_photo_tag_button_holiday, R.layout.social_discover_tag_button_holiday),
		ART(R.layout.social_shared_photo_tag_button_art, R.layout.social_discover_tag_button_art),
		FOLLOWME(R.layout.social_shared_photo_tag_button_me, R.layout.social_discover_tag_button_me);

		/**
		 * Lower-cased once with Locale.US, so comparisons do not depend on the device locale.
		 */
		private String mLowerCaseName;
		private int mLayoutResourceId;
		private int mDiscoverLayoutResourceId;

		PresetTag(int layoutResourceId, int discoverLayoutResourceId) {
			mLayoutResourceId = layoutResourceId;
			mDiscoverLayoutResourceId = discoverLayoutResourceId;
			mLowerCaseName = name().toLowerCase(Locale.US);
		}

		public String getName() {
			return mLowerCaseName;
		}

		public int getLayoutResourceId() {
			return mLayoutResourceId;
		}

		public int getDiscoverLayoutResourceId() {
			return mDiscoverLayoutResourceId;
		}

		/**
		 * Lower-cases the input first, so "Food" and "FOOD" both return FOOD's layout, while an
		 * unknown name such as "beach" returns the generic button layout. A null name throws
		 * NullPointerException.
		 */
		public static int getLayoutResourceId(String name) {
			final String targetName = name.toLowerCase(Locale.US);

			for (PresetTag tag : PresetTag.values()) {
				if (tag.getName().equals(targetName)) {
					return tag.getLayoutResourceId();
				}
			}

			return R.layout.social_shared_photo_tag_button;
		}

		/**
		 * Compares the name as given, so the caller must pass lower case; "Food" here falls back
		 * to the generic layout.
		 */
		public static int getLayoutResourceIdWithoutCaseCheck(String name) {
			for (PresetTag tag : PresetTag.values()) {
				if (tag.getName().equals(name)) {
					return tag.getLayoutResourceId();
				}
			}
			return R.layout.social_shared_photo_tag_button;
		}


		/**
		 * Same lookup as getLayoutResourceId(String), but returns the discover layouts and has its
		 * own generic fallback.
		 */
		public static int getDiscoverLayoutResourceId(String name) {
			final String targetName = name.toLowerCase(Locale.US);

			for (PresetTag tag : PresetTag.values()) {
				if (tag.getName().equals(targetName)) {
					return tag.getDiscoverLayoutResourceId();
				}
			}

			return R.layout.social_discover_tag_button;
		}
	}


}
