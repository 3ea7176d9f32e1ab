package ymst.android.sylalix;

import com.sylalix.social.api.LastSeenType;

// Maps LastSeenType ordinals to switch case numbers
class AccountTypeSwitchMap {

    /**
     * Slots default to 0 for types with no case. FOLLOWING maps to 1 and ME to 2.
     */
    static final int[] FEED_TYPE_SWITCH_MAP = new int[LastSeenType.values().length];

    static {
        // NoSuchFieldError is caught so a LastSeenType lacking a constant leaves its slot 0 instead of
        // failing class init.
        try {
            FEED_TYPE_SWITCH_MAP[LastSeenType.FOLLOWING.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            FEED_TYPE_SWITCH_MAP[LastSeenType.ME.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
    }

}
