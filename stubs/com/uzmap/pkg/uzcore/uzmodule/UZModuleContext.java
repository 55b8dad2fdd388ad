// Stand-in for the APICloud engine's context of one JS call (the engine is a host, not served):
// the call's JSON params, and the JS caller's callback that success and error answer.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {
    private final JsCallback callback;

    public UZModuleContext(String params, JsCallback callback) throws JSONException {
        super(params);
        this.callback = callback;
    }

    public void success(JSONObject ret, boolean deleteJs) {
        callback.answer(ret, null, deleteJs);
    }

    public void error(JSONObject ret, JSONObject err, boolean deleteJs) {
        callback.answer(ret, err, deleteJs);
    }

    /** The JS caller's callback; deleteJs true means no further answer is awaited. */
    public interface JsCallback {
        void answer(JSONObject ret, JSONObject err, boolean deleteJs);
    }
}
