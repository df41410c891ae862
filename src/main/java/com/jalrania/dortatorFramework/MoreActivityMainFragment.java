/*
 * Builds the settings screen of MoreActivity, choosing its layout and title from
 * application.language. Whether api.user.userItem is null or a guest decides whether the login row
 * or the profile and logout rows are shown. Logging out signs the device back in as a guest whose
 * id and password are both "GUEST_" plus the device UUID; these are stored in appConfig before
 * that guest login runs. The push button flips the server-side pushReceived flag, reloads the user
 * info and then redraws itself through updateView. The other rows open the store page, a
 * configured ask URL, the notice board or the terms page.
 */
package com.jalrania.dortatorFramework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyDeviceUuidFactory;
import com.jalrania.platyFramework.ptyFragment;
import com.jalrania.platyFramework.ptyNoticeBoardFragment;

import org.json.JSONObject;

public class MoreActivityMainFragment extends ptyFragment
{
    private int titleClickCount = 0;
    private LinearLayout layoutLogin;
    private LinearLayout llLogout;
    private LinearLayout llProfile;
    private LinearLayout llVersion;
    private LinearLayout llAsk;
    private TextView tvAppVersion;
    private LinearLayout llNotice;
    private LinearLayout llTerms;

    private Button btnPush;

    /**
     * Only "korean" and "vietnam" choose a layout here; any other language sets none in this
     * constructor.
     */
    public MoreActivityMainFragment(){
        // Default Constructor
        if(application.language.equals("korean")){
            ptySetContentViewId(R.layout.more_activity_main_fragment);
        }else if(application.language.equals("vietnam")){
            ptySetContentViewId(R.layout.more_activity_main_vietnam_fragment);
        }
    }

    public static MoreActivityMainFragment newInstance(int param) {
        Bundle args = new Bundle();
        MoreActivityMainFragment fragment = new MoreActivityMainFragment();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Korean and Vietnamese get their own titles, and every other language falls back to the
        // English title.
        if(application.language.equals("korean")){
            ((MoreActivity)getActivity()).ptySetTopTitle("설정");
        }else if(application.language.equals("vietnam")){
            ((MoreActivity)getActivity()).ptySetTopTitle("Cài đặt");
        }else{
            ((MoreActivity)getActivity()).ptySetTopTitle("Settings");
        }

        layoutLogin = (LinearLayout)view.findViewById(R.id.layoutLogin);
        llProfile = (LinearLayout)view.findViewById(R.id.llProfile);
        llProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MoreActivity)getActivity()).ptyFragmentManager.pushFragment(MoreActivityProfileFragment.newInstance(0));
            }
        });

        llLogout = (LinearLayout) view.findViewById(R.id.llLogout);
        llLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Server logout comes first, and the guest login runs only after it succeeds. An
                // error or fail leaves the screen unchanged with no message.
                api.user.logout(new ptyApi.OnResult() {
                    @Override
                    public void onError(JSONObject json) {

                    }

                    @Override
                    public void onFail(JSONObject json) {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        ptyDeviceUuidFactory uuidApi = new ptyDeviceUuidFactory(application);
                        // For example, a device UUID u becomes the id GUEST_u, which is used as
                        // both the user id and the password.
                        String deviceUUID = "GUEST_" + uuidApi.getDeviceUuid().toString();

                        // Saved before the login call, so appConfig holds the guest credentials
                        // even if the guest login that follows fails.
                        appConfig.set("userId", deviceUUID);
                        appConfig.set("userPassword", deviceUUID);

                        api.user.login(deviceUUID, deviceUUID, new ptyApi.OnResult() {
                            @Override
                            public void onError(JSONObject json) {

                            }

                            @Override
                            public void onFail(JSONObject json) {

                            }

                            @Override
                            public void onSuccess(JSONObject json) {
                                // Written as "korean".equals(...), so this check also works if
                                // language is null. Only Korean gets the Korean message;
                                // Vietnamese and English both get the English one.
                                if("korean".equals(application.language)){
                                    ptyShowToast("로그아웃 되었습니다");
                                }else{
                                    ptyShowToast("signed out");
                                }

                                // The activity is closed only after the guest login succeeds; if
                                // that login errors or fails, the user stays on this screen.
                                getActivity().finish();
                            }
                        });
                    }
                });
            }
        });

        layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MoreActivity)getActivity()).ptyFragmentManager.pushFragment(MoreActivityLoginFragment.newInstance(0));
            }
        });

        // A null userItem is treated the same as a guest: only the login row is shown.
        if(api.user.userItem == null || api.user.userItem.isGuest()){
            layoutLogin.setVisibility(View.VISIBLE);
            llProfile.setVisibility(View.GONE);
            llLogout.setVisibility(View.GONE);
        }else{
            layoutLogin.setVisibility(View.GONE);
            llProfile.setVisibility(View.VISIBLE);
            llLogout.setVisibility(View.VISIBLE);
        }

        llVersion = (LinearLayout) view.findViewById(R.id.llVersion);
        llVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getApplication().getPackageName()));
                startActivity(intent);
            }
        });

        llAsk = (LinearLayout) view.findViewById(R.id.llAsk);
        llAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptyDebug("askUrl = " + api.mobileAppConfig.get("askUrl"));
                ptyDebug("askUrl length = " + api.mobileAppConfig.get("askUrl").length());
                // A null or empty askUrl shows a not-ready toast and opens nothing.
                if(api.mobileAppConfig.get("askUrl") == null || api.mobileAppConfig.get("askUrl").length() <= 0){
                    ptyShowToast("준비중입니다");
                    return;
                }

                ptyDebug("askUrl = " + api.mobileAppConfig.get("askUrl"));

                // Opened with ACTION_VIEW, so any installed app that handles the URL can open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(api.mobileAppConfig.get("askUrl")));
                startActivity(intent);
            }
        });

        tvAppVersion = (TextView) view.findViewById(R.id.tvAppVersion);
        // Only Korean gets the Korean prefix; Vietnamese and English both get "Current : ".
        if(application.language.equals("korean")){
            tvAppVersion.setText(String.format("현재 : %s", getApplication().getAppVersion()));
        }else{
            tvAppVersion.setText(String.format("Current : %s", getApplication().getAppVersion()));
        }

        llNotice = (LinearLayout) view.findViewById(R.id.llNotice);
        llNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is set before the push. A language outside these three leaves the
                // current title unchanged.
                if(application.language.equals("korean")){
                    ((MoreActivity)getActivity()).ptySetTopTitle("공지사항");
                }else if(application.language.equals("english")){
                    ((MoreActivity)getActivity()).ptySetTopTitle("Notifications");
                }else if(application.language.equals("vietnam")) {
                    ((MoreActivity) getActivity()).ptySetTopTitle("Thông báo");
                }

                ((MoreActivity)getActivity()).ptyFragmentManager.pushFragment(new ptyNoticeBoardFragment());
            }
        });

        llTerms = (LinearLayout) view.findViewById(R.id.llTerms);
        llTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The path is appended directly to api.apiUrl with no separator handling, so the
                // two are simply concatenated.
                intent.setData(Uri.parse(api.apiUrl + "/app/terms/"));
                startActivity(intent);
            }
        });

        btnPush = (Button) view.findViewById(R.id.btnPush);
        // Must run after btnPush is assigned because it writes to the button. It returns early
        // while userItem is null.
        updateView();

        btnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(api.user.userItem == null) return;
                // Requests the opposite of the current state: a pushReceived of 1 sends false, and
                // any other value, such as 0, sends true.
                boolean b = (api.user.userItem.getPushReceived() != 1);
                api.user.userItem.updatePushReceived(b, new ptyApi.OnResult() {
                    @Override
                    public void onError(JSONObject json) {
                    }

                    @Override
                    public void onFail(JSONObject json) {
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // The redraw waits until the update succeeds and a fresh getUserInfo also
                        // succeeds. If either call errors or fails, the button keeps its old look.
                        api.user.userItem.getUserInfo(new ptyApi.OnResult() {
                            @Override
                            public void onError(JSONObject json) {
                            }

                            @Override
                            public void onFail(JSONObject json) {
                            }

                            @Override
                            public void onSuccess(JSONObject json) {
                                updateView();
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Paints btnPush from userItem's pushReceived: 1 gives the blue ON style and any other value
     * gives the dark-blue OFF style. It is called once from onViewCreated and again after each
     * successful toggle.
     */
    public void updateView(){
        ptyDebug("updateView");
        if(api.user.userItem == null) return;
        ptyDebug(api.user.userItem.json.toString());
        if (api.user.userItem.getPushReceived() == 1) {
            btnPush.setBackgroundResource(R.drawable.pty_bg_blue1);
            btnPush.setText("ON");
        } else {
            btnPush.setBackgroundResource(R.drawable.pty_bg_darkblue1);
            btnPush.setText("OFF");
        }
    }

}
