/*
 * A splash screen. It shows an intro layout, loads a background image from the remote config's
 * introImageFullUrl and waits for a delay. After that it runs the custom onFinish callback, or
 * else the default onFinish, which marks the application initialized and opens the next activity.
 * If no remote config JSON has loaded, it shows a toast and closes. If the application is already
 * initialized, it skips the splash and goes straight on. The delay, layout, next activity and
 * callback setters must be called before this class's onCreate runs them.
 */
package com.jalrania.platyFramework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ptyIntroActivity extends ptyActivity {
    private ImageView ivBackground;
    Handler handler = null;

    /**
     * The splash delay in milliseconds. The default of 5000 waits five seconds.
     */
    private int delayTime = 5000;
    private int layoutResID = 0;
    private Class<?> mainActivityClass = null;
    private onFinish onFinish = null;

    protected void doSplash()
    {
        // Inside handleMessage, this refers to the Handler, so that is the object passed to a
        // custom onFinish. The Handler is created on the UI thread and delivers message 0 there.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // A custom callback replaces the default completely. initialized is not set and
                // the activity is not finished unless the callback does so itself.
                if(onFinish != null)
                    onFinish.onFinish(this);
                else
                    onFinish();
            }
        };
        handler.sendEmptyMessageDelayed(0, delayTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ptyDebug("onCreate() begins.");

        // 0 means no layout was set, so the bundled intro layout is used.
        if(layoutResID == 0)
            layoutResID = R.layout.pty_activity_intro;

        ptySetStatusBarColor("#0095C9");
        setContentView(layoutResID);
        ivBackground = (ImageView) findViewById(R.id.ivBackground);

        // Without remote config JSON the activity closes immediately, before the splash or any
        // navigation.
        if(api.mobileAppConfig.json == null)
        {
            ptyDebug("api = " + api);
            ptyDebug("api.mobileAppConfig = " + api.mobileAppConfig);
            ptyDebug("api.mobileAppConfig.json == null");
            Toast.makeText(ptyApplication.get(), "현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            finish();
            return ;
        }
        else
            ptyDebug("api.mobileAppConfig.json = " + api.mobileAppConfig.json.toString());
        ptyDebug("introImageFullUrl = " + api.mobileAppConfig.get("introImageFullUrl"));
        // The image is loaded only when the URL is not empty. Otherwise the layout's own
        // background stays. SOURCE caches the downloaded original on disk.
        if(!api.mobileAppConfig.get("introImageFullUrl").isEmpty())
        {
            Glide.with(getActivity())
                    .load(api.mobileAppConfig.get("introImageFullUrl"))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(ivBackground);
        }
        ptyApplication app = (ptyApplication)getApplication();
        // When the application is already initialized, the next activity (if one is set) starts at
        // once with SINGLE_TOP, with no delay.
        if(app.initialized == true)
        {
            if(mainActivityClass != null)
            {
                Intent i = new Intent(getApplicationContext(), mainActivityClass);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            finish();
        }
        else
        {
            doSplash();
            ptyDebug("onCreate() finished.");
        }
    }

    /**
     * Removing message 0 means a splash that is left before its delay ends does not open anything
     * afterwards.
     */
    @Override
    protected void onDestroy()
    {
        // A splash left before its delay ends opens nothing afterwards.
        if(handler != null)
            handler.removeMessages(0);
        super.onDestroy();
    }

    public void onFinish()
    {
        // Setting this flag makes later launches of the intro skip the delay.
        application.initialized = true;
        if(mainActivityClass != null)
        {
            Intent intent = new Intent(this, mainActivityClass);
            startActivity(intent);
        }
        finish();
    }

    public void ptySetDelayTime(int msec)
    {
        delayTime = msec;
    }

    public void ptySetLayoutResID(int layoutResId)
    {
        this.layoutResID = layoutResId;
    }
    public void ptySetNextActivity(Class<?> mainActivityClass)
    {
        this.mainActivityClass = mainActivityClass;
    }
    public interface onFinish
    {
        public void onFinish(Object obj);
    }
    /**
     * The callback receives the Handler and takes over navigation and finishing.
     */
    public void ptySetOnFinish(onFinish obj)
    {
        onFinish = obj;
    }
}
