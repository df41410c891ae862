/*
 * Callback interfaces for JSON results: onJsonResult carries error, fail and success outcomes,
 * while OnFail and OnSuccess each carry a single outcome.
 */
package com.jalrania.platyFramework;

import org.json.JSONObject;

public interface ptyInterface
{
    public interface onJsonResult
    {
        public void onError(JSONObject result);
        public void onFail(JSONObject result);
        public void onSuccess(JSONObject result);
    }

    public interface OnFail
    {
        public void onFail(JSONObject result);
    }

    public interface OnSuccess
    {
        public void onSuccess(JSONObject result);
    }
}
