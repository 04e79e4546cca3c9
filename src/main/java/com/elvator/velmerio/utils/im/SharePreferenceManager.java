package com.elvator.velmerio.utils.im;

import com.elvator.velmerio.common.Preference;

/**
 * Chat settings kept in the app preferences.
 */
public class SharePreferenceManager {

    private static final String KEY_CACHED_KEYBOARD_HEIGHT = "cached_keyboard_height";

    /**
     * The soft keyboard height last cached, in pixels; 0 or less when none is cached.
     */
    public static int getCachedKeyboardHeight() {
        return Preference.getInt(KEY_CACHED_KEYBOARD_HEIGHT);
    }
}
