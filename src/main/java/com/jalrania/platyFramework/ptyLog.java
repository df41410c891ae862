package com.jalrania.platyFramework;

import android.util.Log;

public class ptyLog
{
    public static void debug(String msg)
    {
        Log.d("platyFramework", msg);
    }

    /**
     * Index 3 is the caller's frame. The package prefix is stripped, so the leading dot remains:
     * com.jalrania.platyFramework.ptyLog becomes .ptyLog.
     */
    static public void ptyDebug(String msg)
    {
        if(ptyApplication.get().showDebug == true)
        {
            String functionName = Thread.currentThread().getStackTrace()[3].getMethodName();
            String className = Thread.currentThread().getStackTrace()[3].getClassName().replace("com.jalrania.platyFramework", "");
            Log.d("platyFramework", className + "::" + functionName + "() " + msg);
        }
    }

    /**
     * This overload logs whether or not showDebug is set, and without the caller's name.
     */
    static public void ptyDebug(int msg) {
        Log.d("platyFramework", String.valueOf(msg));
    }

}
