/*
 * Shows and edits the signed-in user's profile inside MoreActivity: the photo, user id, nickname
 * and, for non-Kakao accounts, a password change. Every step reads api.user.userItem, so a
 * signed-in user is required. A user id containing KAKAO_ marks a Kakao account, which blocks
 * photo changes, hides the password fields and leaves the password keys out of the update. A
 * chosen gallery image is uploaded, shown cropped to a circle, and followed by a reload of the
 * user info. A successful update that included a new password stores that password in appConfig
 * under userPassword.
 */
package com.jalrania.dortatorFramework;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrania.platyFramework.ptyActivity;
import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyFragment;
import com.jalrania.platyFramework.ptyInterface;
import com.jalrania.platyFramework.ptyUtils;

import org.json.JSONObject;

public class MoreActivityProfileFragment extends ptyFragment
{
    private ImageView ivProfile;
    private ImageView ivTakePhoto;
    private TextView tvUserId;
    private EditText edtNickName;
    private Button btnUpdate;
    private LinearLayout llPassword;
    private TextView tvPassword;
    private TextView edtOldPassword;
    private TextView edtPassword1;
    private TextView edtPassword2;

    public MoreActivityProfileFragment(){
        ptySetContentViewId(R.layout.more_activity_profile_fragment);
    }

    public static MoreActivityProfileFragment newInstance(int param) {
        Bundle args = new Bundle();
        MoreActivityProfileFragment fragment = new MoreActivityProfileFragment();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MoreActivity)getActivity()).ptySetTopTitle("프로필 설정");

        ivProfile = view.findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the tap to ivTakePhoto so both views share one handler. ivTakePhoto is
                // assigned just below, before any tap can arrive.
                ivTakePhoto.performClick();
            }
        });

        ivTakePhoto = view.findViewById(R.id.ivTakePhoto);
        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contains() matches KAKAO_ anywhere in the id, not only at its start.
                if(api.user.userItem.getUserId().contains("KAKAO_")){
                    ptyShowToast("카카오톡 로그인은 프로필 사진을 변경할 수 없습니다");
                }else{
                    ((MoreActivity)getActivity()).ptyGetGalleryImage(ivProfile, new ptyActivity.OnAttachImageSuccess() {
                        @Override
                        public void onSuccess(View view, Bitmap bitmapImage, Bitmap original) {
                            api.user.userItem.updateProfileImage(bitmapImage, new ptyInterface.OnSuccess() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    ptyShowToast(json.optString("alertMsg"));

                                    // Sets the circular crop locally so the new photo appears
                                    // right away; the results of the reload below are ignored.
                                    ivProfile.setImageBitmap(ptyUtils.getCircularBitmap(bitmapImage));

                                    api.user.userItem.getUserInfo(new ptyApi.OnResult() {
                                        @Override
                                        public void onError(JSONObject json) {
                                        }

                                        @Override
                                        public void onFail(JSONObject json) {
                                        }

                                        @Override
                                        public void onSuccess(JSONObject json) {
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        });

        // Loads the initial photo from the profileImageUrl stored on userItem, cropped to a
        // circle.
        ptyUtils.setCircularImageFromUrl(getActivity(), api.user.userItem.get("profileImageUrl"), ivProfile);

        tvUserId = view.findViewById(R.id.tvUserId);
        tvUserId.setText(api.user.userItem.getUserId());

        edtNickName = view.findViewById(R.id.edtNickName);
        edtNickName.setText(api.user.userItem.getNickName());

        btnUpdate = view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("nickName", edtNickName.getText().toString());

                // The password keys are added only for non-Kakao accounts. If the three fields are
                // left blank, they are still sent as empty strings.
                if(!api.user.userItem.getUserId().contains("KAKAO_")){
                    params.putString("oldPassword", edtOldPassword.getText().toString());
                    params.putString("newPassword1", edtPassword1.getText().toString());
                    params.putString("newPassword2", edtPassword2.getText().toString());
                }

                api.user.userItem.updateSomething(params, new ptyApi.OnResult() {
                    @Override
                    public void onError(JSONObject json) {
                        // Error toast for a failed request; a fail instead shows the server's
                        // alertMsg, and so does a success.
                        ptyShowToast("현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.");
                    }

                    @Override
                    public void onFail(JSONObject json) {
                        ptyShowToast(json.optString("alertMsg"));
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        ptyShowToast(json.optString("alertMsg"));

                        if(!api.user.userItem.getUserId().contains("KAKAO_")){
                            // A blank new-password field leaves the saved userPassword unchanged;
                            // otherwise the first new-password field is saved.
                            if(edtPassword1.getText().toString().length() > 0){
                                application.appConfig.set("userPassword", edtPassword1.getText().toString());
                            }
                        }
                    }
                });
            }
        });

        // Looked up after the update listener is attached; that is enough because the listener
        // reads these fields only when tapped.
        tvPassword = view.findViewById(R.id.tvPassword);
        llPassword = view.findViewById(R.id.llPassword);
        edtOldPassword = view.findViewById(R.id.edtOldPassword);
        edtPassword1 = view.findViewById(R.id.edtPassword1);
        edtPassword2 = view.findViewById(R.id.edtPassword2);

        // Kakao accounts hide both the password label and the password block.
        if(api.user.userItem.getUserId().contains("KAKAO_")){
            tvPassword.setVisibility(View.GONE);
            llPassword.setVisibility(View.GONE);
        }
    }

}
