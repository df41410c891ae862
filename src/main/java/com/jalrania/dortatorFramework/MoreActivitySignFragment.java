/*
 * Sign-up screen shown inside MoreActivity. It binds the form fields and keeps a terms-agreement
 * flag that the checkbox image and its label both toggle. When the sign button is pressed, it
 * sends the form through the inherited API object. Success replaces this fragment with the main
 * fragment; a failure shows the server's alertMsg, and a transport error shows a fixed retry
 * message. The flag is a field so the click listeners can read and write it after onViewCreated
 * returns.
 */
package com.jalrania.dortatorFramework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyFragment;

import org.json.JSONObject;

public class MoreActivitySignFragment extends ptyFragment {

    public MoreActivitySignFragment() {
        // Registers the layout with the base fragment; every view ID looked up in onViewCreated
        // must exist in it.
        ptySetContentViewId(R.layout.more_activity_sign_fragment);
    }

    public static MoreActivitySignFragment newInstance(int instance) {
        Bundle args = new Bundle();

        MoreActivitySignFragment fragment = new MoreActivitySignFragment();
        return fragment;
    }

    private EditText edtEmail;
    private EditText edtNickName;
    private EditText edtUserPassword1;
    private EditText edtUserPassword2;
    private ImageView ivAgreeTerms;
    private TextView tvAgreeTerms;
    private TextView ivGoTerms;

    private Button btnSign;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The code after this casts the host to MoreActivity, so this fragment must be attached to
        // that activity or a ClassCastException follows.
        super.onViewCreated(view, savedInstanceState);

        ((MoreActivity) getActivity()).ptySetTopTitle("회원 가입");

        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtNickName = (EditText) view.findViewById(R.id.edtNickName);
        edtUserPassword1 = (EditText) view.findViewById(R.id.edtUserPassword1);
        edtUserPassword2 = (EditText) view.findViewById(R.id.edtUserPassword2);
        ivAgreeTerms = (ImageView) view.findViewById(R.id.ivAgreeTerms);
        tvAgreeTerms = (TextView) view.findViewById(R.id.tvAgreeTerms);
        ivGoTerms = (TextView) view.findViewById(R.id.ivGoTerms);

        // Shared by the checkbox image and its label, so tapping either one flips agreeTerms and
        // swaps the drawable to match the new state.
        View.OnClickListener AgreeTermsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeTerms) {
                    ivAgreeTerms.setImageResource(R.drawable.pty_checkbox_blue_off);
                    agreeTerms = false;
                } else {
                    ivAgreeTerms.setImageResource(R.drawable.pty_checkbox_blue_on);
                    agreeTerms = true;
                }
            }
        };

        tvAgreeTerms.setOnClickListener(AgreeTermsClick);

        // Starts as agreed, so the first tap switches to the off drawable and blocks sign-up until
        // the box is tapped again.
        agreeTerms = true;
        ivAgreeTerms.setOnClickListener(AgreeTermsClick);

        ivGoTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page under the API base URL in whichever app handles
                // ACTION_VIEW, such as a browser.
                Intent TermsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(api.apiUrl + "/app/terms/"));
                startActivity(TermsIntent);
            }
        });

        btnSign = (Button) view.findViewById(R.id.btnSign);
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before any network call, so a user who has not agreed only sees a
                // dialog.
                if (!agreeTerms) {
                    ptyShowDialog("약관에 동의하셔야 합니다");
                    return;
                }
                // Sends the field text as typed, with no local checks; the server's reply selects
                // one of the three callbacks below.
                api.user.sign(edtEmail.getText().toString(),edtEmail.getText().toString(), edtNickName.getText().toString(), edtUserPassword1.getText().toString(), edtUserPassword2.getText().toString(), new ptyApi.OnResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Shows the dialog, then swaps to the main fragment inside the same
                        // MoreActivity.
                        ptyShowDialog("회원 가입을 축하드립니다");

                        ((MoreActivity) getActivity()).ptyFragmentManager.replaceFragment(MoreActivityMainFragment.newInstance(0));

                    }

                    @Override
                    public void onFail(JSONObject result) {
                        // optString returns an empty string when alertMsg is absent, so the dialog
                        // can be blank.
                        ptyShowDialog(result.optString("alertMsg"));
                    }

                    @Override
                    public void onError(JSONObject result) {
                        ptyShowDialog("현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.");
                    }

                });
            }
        });
    }

    /**
     * Reset to true each time the view is created; it holds only the on-screen choice.
     */
    private boolean agreeTerms;
}
