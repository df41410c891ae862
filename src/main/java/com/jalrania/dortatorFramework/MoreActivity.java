/*
 * Hosts the secondary screens and chooses the root fragment from the launching intent: a login
 * fragment when action is "login", a notice board fragment when pushData names the common notice
 * board, and otherwise the main more fragment. Back handling pops the inherited fragment stack
 * first. On the last fragment it closes the activity, except that a notice opened from a push
 * returns to MainActivity, after a full-screen ad when api.mobileAppConfig enables one.
 */
package com.jalrania.dortatorFramework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalrania.platyFramework.ptyFragment;
import com.jalrania.platyFramework.ptyMainActivity;
import com.jalrania.platyFramework.ptyNoticeBoardFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends ptyMainActivity {
    public MoreActivity() {
        ptySetContentViewId(R.layout.more_activity);
    }

    @Override
    public Fragment getRootFragment(int instance) {
        ptyFragment fragment;

        // action takes priority over pushData.
        String action = this.getIntent().getStringExtra("action");
        if ((action != null) && action.equals("login")) {
            fragment = MoreActivityLoginFragment.newInstance(0);
        } else {
            String pushData = this.getIntent().getStringExtra("pushData");
            if (pushData != null) {
                try {
                    // pushData is JSON whose board object carries id, board and tableName. Only
                    // tableName "common" with board "notice" leads to the notice fragment, which
                    // receives those three values under the same board_* keys DetailActivity gets
                    // from the grid.
                    JSONObject jsonBoard = new JSONObject(this.getIntent().getStringExtra("pushData")).getJSONObject("board");
                    if (jsonBoard.optString("tableName").equals("common") &&
                        jsonBoard.optString("board").equals("notice")) {
                        // 공지사항
                        ((MoreActivity)this.getActivity()).ptySetTopTitle("공지사항");

                        Bundle b = new Bundle();
                        b.putString("board_id", jsonBoard.optString("id"));
                        b.putString("board_board", jsonBoard.optString("board"));
                        b.putString("board_tableName", jsonBoard.optString("tableName"));
                        fragment = new ptyNoticeBoardFragment();
                        fragment.setArguments(b);
                        // Returns early. Any other board, or pushData that fails to parse, falls
                        // through to the main more fragment after the stack trace is printed.
                        return fragment;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            fragment = MoreActivityMainFragment.newInstance(0);
        }

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ptySetStatusBarColor("#FF000000");
        this.ptySetTopRight("", 0);
        this.ptyHideBottom();
    }

    @Override
    public void ptyOnLayoutTopLeftClicked(View view) {
        // Top-left acts as back.
        this.ptyBack();
    }

    @Override
    public void ptyBack() {
        // Pops within the activity while more than one fragment is stacked; only the last fragment
        // leads to leaving the activity.
        if (this.ptyFragmentManager.getCurrentStack().size() > 1) {
            this.ptyFragmentManager.popFragment();
        } else {
            this.ptyDebug("begins");

            // 현재 푸시알람에서 실행이 되었다면
            String pushData = this.getIntent().getStringExtra("pushData");
            if (pushData != null) {
                try {
                    JSONObject jsonBoard = new JSONObject(this.getIntent().getStringExtra("pushData")).getJSONObject("board");
                    if (jsonBoard.optString("tableName").equals("common") &&
                            jsonBoard.optString("board").equals("notice")) {

                        // 전면광고상태 체크
                        if ((api.mobileAppConfig.getInt("admob_after_snsboardview_full") == 1) &&
                                (api.mobileAppConfig.get("admob_after_snsboardview_full_adid") != null) &&
                                (api.mobileAppConfig.get("admob_after_snsboardview_full_adid").length() > 0)) {

                            // 광고 보여줌
                            this.ptyShowAdmobFullBanner(api.mobileAppConfig.get("admob_after_snsboardview_full_adid"),
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Intent i = new Intent(MoreActivity.this, MainActivity.class);
                                            MoreActivity.this.startActivity(i);
                                            MoreActivity.this.finish();
                                        }
                                    });
                        } else {
                            // 보여줄 광고가 없으므로 메인화면으로 돌아감.
                            Intent i = new Intent(this, MainActivity.class);
                            this.startActivity(i);
                            this.finish();
                        }
                    } else {
                        // Pushes for any other board, and plain launches, just finish.
                        this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable pushData also finishes the activity.
                    this.finish();
                }
            } else {
                this.finish();
            }
        }
    }
}
