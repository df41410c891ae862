package com.jalrania.dortatorFramework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalrania.platyFramework.ptyMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends ptyMainActivity {

    /**
     * Written by getRootFragment: true for the URI and push paths, false for plain extras, and
     * left at its prior value when the push JSON fails to parse.
     */
    public boolean showAdMobAtFinish=false;

    @Override
    public Fragment getRootFragment(int index){
        Bundle args = new Bundle();

        Uri intentdata = DetailActivity.this.getIntent().getData();

        if(intentdata!= null && intentdata.toString().contains("pfw://")){
            ptyDebug("uri = "+ intentdata.toString());

            String board = intentdata.getQueryParameter("board");
            String id    = intentdata.getQueryParameter("id");

            ptyDebug("board = "+ board);
            ptyDebug("id = "+ id);

            args.putString("board_id", id);
            args.putString("board_board", board);
            args.putString("board_tableName", "");

            args.putBoolean("showAdMob", true);
            showAdMobAtFinish = true;
        }else {
            String pushData = getIntent().getStringExtra("pushData");
            if (pushData != null) {
                try {
                    // getJSONObject throws if "board" is absent, leaving args empty. Inside
                    // "board", optString turns missing keys into "".
                    JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("pushData"));
                    JSONObject jsonBoard = jsonObject.getJSONObject("board");

                    args.putString("board_id", jsonBoard.optString("id"));
                    args.putString("board_board", jsonBoard.optString("board"));
                    args.putString("board_tableName", jsonBoard.optString("tableName"));

                    showAdMobAtFinish = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Missing extras are stored as null arguments.
                args.putString("board_id", getIntent().getStringExtra("board_id"));
                args.putString("board_board", getIntent().getStringExtra("board_board"));
                args.putString("board_tableName", getIntent().getStringExtra("board_tableName"));

                showAdMobAtFinish = false;
            }
        }

        DetailActivityMainFragment rootFragment = new DetailActivityMainFragment();

        rootFragment.setArguments(args);

        return rootFragment;
    }

    public DetailActivity() {
        this.ptySetContentViewId(R.layout.more_activity);
    }

    @Override
    public void onBackPressed() {
        ptyDebug("begins");

        // The ad plays on back only when the screen came from a URI or a push, the remote flag is
        // 1, and the ad id is non-empty. The listener then starts MainActivity and finishes, so
        // navigation waits for the ad.
        if(showAdMobAtFinish && api.mobileAppConfig.getInt("admob_after_snsboardview_full") == 1 && api.mobileAppConfig.get("admob_after_snsboardview_full_adid") != null && api.mobileAppConfig.get("admob_after_snsboardview_full_adid").length() > 0) {
            ptyShowAdmobFullBanner(api.mobileAppConfig.get("admob_after_snsboardview_full_adid"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DetailActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        } else {

            ptyDebug("admob_show_full_fix = " + this.api.mobileAppConfig.getInt("admob_show_full_fix"));

            // A counter persisted in appConfig adds an ad on every third back press when the fix
            // flag is 1. Presses one and two move the count from 0 to 1 and from 1 to 2. The third
            // press finds 2, resets it to 0 and shows the ad. The return lets the ad listener do
            // the navigation.
            if(this.api.mobileAppConfig.getInt("admob_show_full_fix") == 1){
                int cnt = this.appConfig.getInt("admob_show_full_fix_cnt");
                ptyDebug("cnt = " + cnt);
                if(cnt >= 2){
                    this.appConfig.set("admob_show_full_fix_cnt", 0);
                    ptyShowAdmobFullBanner(api.mobileAppConfig.get("admob_after_snsboardview_full_adid"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(DetailActivity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
                    return;
                } else {
                    this.appConfig.set("admob_show_full_fix_cnt", cnt+1);
                }
            }

            // Back always starts MainActivity and finishes this screen instead of using the
            // default back behaviour.
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            ptyDebug("finished");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ptySetStatusBarColor("#FF000000");
        this.ptySetTopRight("", R.drawable.icon_favorite_off);
        this.ptyHideBottom();
    }

    @Override
    public void ptyOnLayoutTopLeftClicked(View v){
        ptyDebug("begins");
        this.onBackPressed();
        ptyDebug("finished");
    }
}
