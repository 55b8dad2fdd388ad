// Stand-in for the APICloud engine's module base class (the engine is a host, not served).
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {
    protected final Activity mContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UZModule(UZWebView webView) {
        mContext = webView.getActivity();
    }

    public Context getContext() {
        return mContext;
    }

    public void post(Runnable action) {
        mainHandler.post(action);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        mainHandler.postDelayed(action, delayMillis);
    }

    /** An fs:// or cache:// path of the app becomes a file path; others stay as they are. */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return new File(mContext.getFilesDir(), path.substring(5)).getPath();
        } else if (path.startsWith("cache://")) {
            return new File(mContext.getCacheDir(), path.substring(8)).getPath();
        }
        return path;
    }

    /** The host calls this when the page that holds the module goes away. */
    protected void onClean() {
    }
}
