/*
 * Shows a push message as a dimmed, centred popup that can appear over the lock screen and turn
 * the screen on. The OK button cancels the notification named by the notificationId extra, when
 * that id is nonzero, and then closes, starting ptyMainActivity when the main screen is not
 * running.
 */
package com.jalrania.platyFramework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ptyPushPopupActivity extends Activity {

    private TextView txtTitle = null;
    private TextView txtContent = null;
    private Button btnOk;

    private Context context = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // 잠금 화면 위에 표시
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Centres the window and dims whatever is behind it by 0.7; the edited attributes are
        // applied only when they are set back on the window.
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.gravity = Gravity.CENTER;
        lpWindow.dimAmount = 0.7f;
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lpWindow);

        // requestWindowFeature must come before setContentView, since Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pty_activity_push_popup);

        // 레이아웃
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtContent = (TextView)findViewById(R.id.txtContent);
        txtContent.setText(getIntent().getStringExtra("title"));
        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extra defaults to 0 when it is absent, so a notification id of 0 is never
                // cancelled.
                int notificationId = getIntent().getIntExtra("notificationId", 0);
                if (notificationId != 0) {
                    ptyUtils.notification.cancelNotification(getApplicationContext(), notificationId);
                }

                // If the main screen or its current fragment is missing, the popup opens
                // ptyMainActivity as it closes. Otherwise closing returns to the running screen.
                if (ptyMainActivity.getActivity() == null || ptyFragmentNavigationManager.getCurrentFragment() == null) {
                    finish();
                    Intent i = new Intent(ptyPushPopupActivity.this, ptyMainActivity.class);
                    startActivity(i);
                }
                else {
                    finish();
                }
            }
        });

        Log.d("platyFramework", "MenuActivity.getActivity() = " + ptyMainActivity.getActivity());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
