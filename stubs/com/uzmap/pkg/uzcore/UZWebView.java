// Stand-in for the APICloud engine's web view (the engine is a host, not served): shows no page,
// it only carries the Activity that the modules of one page run in.
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
