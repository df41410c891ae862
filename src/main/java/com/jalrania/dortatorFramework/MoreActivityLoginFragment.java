/*
 * Shows the login screen inside MoreActivity and offers two ways in: a Kakao login, and an id and
 * password login sent through api.user.login. After Kakao signs the user in on the device, its
 * MeV2Response is passed to api.user.loginMobileKakao, and every result of that call, including a
 * cancel, closes the host activity. A password login that succeeds replaces this screen with
 * MoreActivityMainFragment, while one the server refuses stays open and shows the server's
 * alertMsg. Two links reach the sign-up and find-password screens through the activity's fragment
 * manager. When the config flag notUseSignInEmail is 1, the five email-login controls are hidden
 * and only the Kakao row is left.
 */
package com.jalrania.dortatorFramework;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kakao.usermgmt.response.MeV2Response;
import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyFragment;
import com.jalrania.platyFramework.ptyKakaoApi;

import org.json.JSONObject;

public class MoreActivityLoginFragment extends ptyFragment
{
    /**
     * Built once in the constructor and kept for the fragment's lifetime, so every Kakao tap goes
     * through the same helper instance.
     */
    private final ptyKakaoApi kakaoApi;
    private LinearLayout llLoginKakao;
    private TextView     tvSign;
    private TextView     tvFindPassword;
    private Button       btnLogin;

    /**
     * Only records the layout id; the views are looked up later in onViewCreated from the view
     * passed in there.
     */
    public MoreActivityLoginFragment(){
        ptySetContentViewId(R.layout.more_activity_login_fragment);

        kakaoApi = new ptyKakaoApi();
    }

    /**
     * Factory that the other MoreActivity screens call to build this screen.
     */
    public static MoreActivityLoginFragment newInstance(int param) {
        Bundle args = new Bundle();
        MoreActivityLoginFragment fragment = new MoreActivityLoginFragment();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MoreActivity)getActivity()).ptySetTopTitle("로그인");

        llLoginKakao = (LinearLayout)view.findViewById(R.id.llLoginKakao);
        llLoginKakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks further taps so a second Kakao login cannot start while the first is
                // running. It is not re-enabled because every outcome below (error, fail, success,
                // cancel) finishes the activity.
                view.setClickable(false);
                kakaoApi.kakaoLogin(application.getCurrentActivity(), new ptyKakaoApi.OnLogin() {
                    @Override
                    public void OnSuccess(MeV2Response meV2Response) {
                        // Kakao succeeded on the device; this exchanges its profile response for a
                        // server login. Error, fail and success each show a toast and then close
                        // the activity.
                        api.user.loginMobileKakao(meV2Response, new ptyApi.OnResult() {
                            @Override
                            public void onError(JSONObject json) {
                                ptyShowToast("로그인에 실패하였습니다");
                                getActivity().finish();
                            }

                            @Override
                            public void onFail(JSONObject json) {
                                ptyShowToast("로그인에 실패하였습니다");
                                getActivity().finish();
                            }

                            @Override
                            public void onSuccess(JSONObject json) {
                                ptyShowToast("로그인 되었습니다");
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void OnCancel() {
                        // A cancelled Kakao login also closes the activity, but shows no toast.
                        getActivity().finish();
                    }
                });
            }
        });

        tvSign = (TextView)view.findViewById(R.id.tvSign);
        // Sign-up uses replaceFragment, while the find-password link below uses pushFragment.
        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MoreActivity)getActivity()).ptyFragmentManager.replaceFragment(MoreActivitySignFragment.newInstance(0));
            }
        });

        // Declared final so the login listener can capture them; their text is read when the
        // button is tapped, not here.
        final EditText edtUserId = (EditText)view.findViewById(R.id.edtUserId);
        final EditText edtPassword = (EditText)view.findViewById(R.id.edtUserPassword);

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = edtUserId.getText().toString();
                String password = edtPassword.getText().toString();

                // Outcomes differ: an error closes the activity, a fail keeps the screen open so
                // the user can retry, and a success swaps in the main settings screen.
                api.user.login(id, password, new ptyApi.OnResult() {
                    @Override
                    public void onError(JSONObject json) {
                        ptyShowToast("로그인에 실패하였습니다");
                        getActivity().finish();
                    }

                    @Override
                    public void onFail(JSONObject json) {
                        // Hides the keyboard before showing the server's reason, so the toast is
                        // not covered while the user corrects the input.
                        ptyHideKeyboard();
                        ptyShowToast(json.optString("alertMsg"));
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        ptyHideKeyboard();
                        ptyShowToast("로그인 되었습니다");
                        ((MoreActivity)getActivity()).ptyFragmentManager.replaceFragment(MoreActivityMainFragment.newInstance(0));
                    }
                });
            }
        });

        tvFindPassword = (TextView) view.findViewById(R.id.tvFindPassword);
        tvFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MoreActivity)getActivity()).ptyFragmentManager.pushFragment(MoreActivityFindPasswordFragment.newInstance(0));
            }
        });


        // 이메일 로그인을 사용하지 않을 경우 (Kakao 로그인만 필요한 경우)
        if(api.mobileAppConfig.getInt("notUseSignInEmail") == 1){
            // Only the email controls are hidden; the Kakao row stays visible. Any other flag
            // value, such as 0, keeps both ways to log in.
            edtUserId.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
            btnLogin.setVisibility(View.GONE);
            tvSign.setVisibility(View.GONE);
            tvFindPassword.setVisibility(View.GONE);
        }
    }
}
