/*
 * Password-reset screen: the user enters a nickname and an email, and the button sends both to
 * api.user.resetPasswordAndSendEmail. The server's alertMsg is shown in a dialog on success and on
 * failure, while onError shows nothing. The title is set through a cast to MoreActivity, so the
 * fragment must be hosted there.
 */
package com.jalrania.dortatorFramework;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyFragment;

import org.json.JSONObject;

public class MoreActivityFindPasswordFragment extends ptyFragment {

    private EditText edtEmail;
    private EditText edtNickName;

    private boolean agreeTerms;
    private ImageView ivAgreeTerms;
    private TextView  tvAgreeTerms;
    private TextView  ivGoTerms;
    private Button btnSign;
    private Button btnFindPassword;

    private EditText edtUserPassword1;
    private EditText edtUserPassword2;

    public MoreActivityFindPasswordFragment() {
        ptySetContentViewId(R.layout.more_activity_findpassword_fragment);
    }

    public static MoreActivityFindPasswordFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        MoreActivityFindPasswordFragment fragment = new MoreActivityFindPasswordFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MoreActivity)this.getActivity()).ptySetTopTitle("비밀번호 재설정");

        // Both fields are read at click time, exactly as typed.
        this.edtNickName = (EditText)view.findViewById((R.id.edtNickName));
        this.edtEmail = (EditText)view.findViewById((R.id.edtEmail));

        this.btnFindPassword = (Button)view.findViewById(R.id.btnFindPassword);
        this.btnFindPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                api.user.resetPasswordAndSendEmail(
                        edtNickName.getText().toString(),
                        edtEmail.getText().toString(),
                        new ptyApi.OnResult() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                // Success and failure both display the alertMsg text from the
                                // response.
                                ptyShowDialog(json.optString("alertMsg"));
                            }

                            @Override
                            public void onError(JSONObject json) {

                            }

                            @Override
                            public void onFail(JSONObject json) {
                                ptyShowDialog(json.optString("alertMsg"));
                            }
                        });
            }
        });
    }
}
