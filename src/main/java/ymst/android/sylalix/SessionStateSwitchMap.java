package ymst.android.sylalix;

import ymst.android.sylalix.facebook.FacebookSessionState;

/**
 * Maps each FacebookSessionState ordinal to a case number from 1 to 4. Statuses not listed stay
 * 0.
 */
class SessionStateSwitchMap {
	static final int[] $SwitchMap$ymst$android$sylalix$facebook$FacebookSessionStatus = new int[FacebookSessionState
			.values().length];

	static {
		// Each entry is guarded on its own, so a constant missing at run time leaves only its slot
		// at 0.
		try {
			$SwitchMap$ymst$android$sylalix$facebook$FacebookSessionStatus[FacebookSessionState.SESSION_OPENED
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// empty block
		}
		try {
			$SwitchMap$ymst$android$sylalix$facebook$FacebookSessionStatus[FacebookSessionState.NO_SESSION
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// empty block
		}
		try {
			$SwitchMap$ymst$android$sylalix$facebook$FacebookSessionStatus[FacebookSessionState.SESSION_CACHED
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// empty block
		}
		try {
			$SwitchMap$ymst$android$sylalix$facebook$FacebookSessionStatus[FacebookSessionState.SESSION_OPENING
					.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			// empty block
		}
	}
}
