/*
 * Maps tag category names to the button layouts used for shared photos. Each constant's lowercase
 * name is the lookup key, and unknown names fall back to a generic button layout.
 */
package ymst.android.sylalix.util;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum TagCategory {
    OUTDOOR(R.layout.social_shared_photo_tag_button_outdoor, R.layout.social_discover_tag_button_outdoor),
    TRAVEL(R.layout.social_shared_photo_tag_button_travel, R.layout.social_discover_tag_button_travel),
    FOOD(R.layout.social_shared_photo_tag_button_food, R.layout.social_discover_tag_button_food),
    FASHION(R.layout.social_shared_photo_tag_button_fashion, R.layout.social_discover_tag_button_fashion),
    ANIMAL(R.layout.social_shared_photo_tag_button_animal, R.layout.social_discover_tag_button_animal),
    NATURE(R.layout.social_shared_photo_tag_button_nature, R.layout.social_discover_tag_button_nature),
    HOLIDAY(R.layout.social_shared_photo_tag_button_holiday, R.layout.social_discover_tag_button_holiday),
    ART(R.layout.social_shared_photo_tag_button_art, R.layout.social_discover_tag_button_art),
    FOLLOWME(R.layout.social_shared_photo_tag_button_me, R.layout.social_discover_tag_button_me), ;

    private String lowerName;
    private int sharedLayoutId;
    private int discoverLayoutId;

    /**
     * Lowercasing with Locale.US keeps the key fixed whatever the device locale; for example,
     * FOLLOWME becomes "followme".
     */
    TagCategory(int sharedLayoutId, int discoverLayoutId) {
        this.sharedLayoutId = sharedLayoutId;
        this.discoverLayoutId = discoverLayoutId;
        this.lowerName = this.name().toLowerCase(Locale.US);
    }

    /**
     * A linear, case-sensitive scan: "food" returns FOOD's shared layout, while "Food" or null
     * match nothing and fall back to the generic layout.
     */
    public static int getLayoutByName(String name) {
        for (TagCategory tag : TagCategory.values()) {
            if (tag.getName().equals(name)) {
                return tag.getSharedLayoutId();
            }
        }

        return R.layout.social_shared_photo_tag_button;
    }

    public String getName() {
        return lowerName;
    }

    public int getSharedLayoutId() {
        return sharedLayoutId;
    }
}
