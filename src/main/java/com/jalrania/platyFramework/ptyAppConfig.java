/*
 * Reads and writes app settings through ptyUtils configuration storage, prefixing each key with
 * ptyAppConfig_ so these entries stay apart from other stored keys. Values are stored as strings,
 * with booleans as 1 or 0 and ints as decimal text.
 */
package com.jalrania.platyFramework;

import android.content.Context;

public class ptyAppConfig
{
    protected Context context;

    public ptyAppConfig(Context ctx)
    {
        context = ctx;
    }

    /**
     * A stored empty string counts as absent.
     */
    public boolean exists(String key)
    {
        return ptyUtils.getConfig(context, "ptyAppConfig_" + key).length() > 0;
    }

    public String get(String key)
    {
        return ptyUtils.getConfig(context, "ptyAppConfig_" + key);
    }

    public boolean getBoolean(String key)
    {
        // Only the exact text 1 reads as true, so 0, true or an empty value all give false.
        return ptyUtils.getConfig(context, "ptyAppConfig_" + key).equals("1");
    }

    public int getInt(String key)
    {
        String s = ptyUtils.getConfig(context, "ptyAppConfig_" + key);
        // Falls back to 0 when the value is null or not a whole number; for example, abc or 1.5
        // gives 0.
        int res = 0;
        if(s != null) {
            try {
                res = Integer.parseInt(s);
            } catch (Exception ex) {}
        }
        return res;
    }

    public void set(String key, String value)
    {
        ptyUtils.setConfig(context, "ptyAppConfig_" + key, value);
    }

    public void set(String key, boolean value)
    {
        ptyUtils.setConfig(context, "ptyAppConfig_" + key, value ? "1" : "0");
    }

    public void set(String key, int value)
    {
        ptyUtils.setConfig(context, "ptyAppConfig_" + key, String.valueOf(value));
    }
}
