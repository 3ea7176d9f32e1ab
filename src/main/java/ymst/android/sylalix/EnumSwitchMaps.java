/*
 * Lookup tables that turn enum constants into small case numbers. Each array is indexed by a
 * constant's ordinal() and sized to its enum's values().length. A constant listed here maps to 1,
 * 2, 3 or 4. Any constant not listed keeps the default 0, so a switch over these numbers falls to
 * its default branch for it. All four tables are filled once, in the static initializer, when the
 * class is first used.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.ActivityLogType;
import com.sylalix.social.api.PostType;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.error.ApiErrorType;

class EnumSwitchMaps {
    /**
     * Only CONNECTED_USER_START_USING_SYLALIX gets a case number (1); every other ActivityLogType
     * reads 0.
     */
    static final int[] $SwitchMap$com$sylalix$social$api$model$NewsType = new int[ActivityLogType.values().length];
    static final int[] $SwitchMap$com$sylalix$social$api$model$SocialNetwork;
    static final int[] $SwitchMap$com$sylalix$social$api$model$error$ErrorType;
    static final int[] $SwitchMap$com$sylalix$social$api$model$PostType;

    static {
        try {
            // NoSuchFieldError is caught so that if the enum loaded at run time lacks this
            // constant, the table is still built and the entry simply stays 0.
            $SwitchMap$com$sylalix$social$api$model$NewsType[ActivityLogType.CONNECTED_USER_START_USING_SYLALIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        // Case numbers are FACEBOOK 1, TWITTER 2, GOOGLE 3 and UNKNOWN 4. For example, looking up
        // GOOGLE.ordinal() gives 3.
        $SwitchMap$com$sylalix$social$api$model$SocialNetwork = new int[SocialProvider2.values().length];

        try {
            $SwitchMap$com$sylalix$social$api$model$SocialNetwork[SocialProvider2.FACEBOOK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$sylalix$social$api$model$SocialNetwork[SocialProvider2.TWITTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$sylalix$social$api$model$SocialNetwork[SocialProvider2.GOOGLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$sylalix$social$api$model$SocialNetwork[SocialProvider2.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        // Only HTTP_ERROR_RESPONSE maps to 1; any other ApiErrorType reads 0.
        $SwitchMap$com$sylalix$social$api$model$error$ErrorType = new int[ApiErrorType.values().length];

        try {
            $SwitchMap$com$sylalix$social$api$model$error$ErrorType[ApiErrorType.HTTP_ERROR_RESPONSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        // REPOST maps to 1, AD to 2 and NORMAL to 3; any other PostType reads 0.
        $SwitchMap$com$sylalix$social$api$model$PostType = new int[PostType.values().length];

        try {
            $SwitchMap$com$sylalix$social$api$model$PostType[PostType.REPOST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$sylalix$social$api$model$PostType[PostType.AD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$sylalix$social$api$model$PostType[PostType.NORMAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
