/*
 * Callback types for JSON results: OnResult splits an outcome into success, fail and error, while
 * OnSuccess and OnFail each carry a single case.
 */
package com.jalrania.platyFramework;

import org.json.JSONObject;

public interface apiInterface {
    public interface OnResult {
        void onSuccess(JSONObject data);
        void onFail(JSONObject data);
        void onError(JSONObject data);
    }

    public interface OnSuccess {
        void onSuccess(JSONObject data);
    }


    public interface OnFail{
        void onFail(JSONObject data);
    }
}
