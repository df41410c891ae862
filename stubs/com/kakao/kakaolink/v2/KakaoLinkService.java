// Stand-in for the Kakao SDK's KakaoLinkService: hands the template to KakaoTalk as a kakaolink:// view
// intent, or fails when KakaoTalk is not installed.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final String TALK = "com.kakao.talk";
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        try {
            context.getPackageManager().getPackageInfo(TALK, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onFailure(new ErrorResult("KakaoTalk is not installed"));
            return;
        }
        Uri uri = new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("template_json", template.toJSONObject().toString()).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(TALK));
        // Succeeds at once with an empty response, whereas the SDK first checks the template with
        // Kakao's server and fills the response from its answer.
        callback.onSuccess(new KakaoLinkResponse());
    }
}
