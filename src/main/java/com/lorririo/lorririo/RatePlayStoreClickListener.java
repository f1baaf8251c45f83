package com.lorririo.lorririo;

/**
 * The rate dialog's "Rate" button: opens the app's store page to rate it, as "Get Update" does.
 */
class RatePlayStoreClickListener extends GetUpdateClickListener {

    /**
     * All of its behaviour comes from GetUpdateClickListener.
     */
    RatePlayStoreClickListener(ToolbarActivity activity) {
        super(activity);
    }
}
