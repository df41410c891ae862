// Stand-in for the Kakao SDK's ResponseCallback.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<R> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(R result);
}
