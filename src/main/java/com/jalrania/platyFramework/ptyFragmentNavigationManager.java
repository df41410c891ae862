/*
 * A static back stack of navigation steps shared by every caller in the process. Each step holds a
 * fragment instance, a param, an extra and a history flag. next_step pushes a step and makes its
 * fragment current. prev_step pops the top step and makes the step below it current again,
 * restoring that step's current_param and current_extra_data. The stack is created lazily by
 * next_step and set back to null by clear.
 */
package com.jalrania.platyFramework;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.Stack;

public class ptyFragmentNavigationManager
{
    /**
     * One step on the stack. When history is false, the step is dropped as soon as the next step
     * is pushed, so going back skips it.
     */
    public static class NavigationData
    {
        public Fragment cls = null;
        public Object extra = null;
        public Object param = null;
        public boolean history = true;

        public NavigationData(Fragment cls, Object param)
        {
            this.cls = cls;
            this.param = param;
        }
    }

    /**
     * Null until the first next_step call, and null again after clear. Methods that read it check
     * for null first, except set_extra_data.
     */
    private static Stack<NavigationData> navigation_stack;
    private static Fragment currentFragment = null;

    public static Object current_extra_data = null;
    public static Object current_param = null;

    /**
     * Returns true only when at least two steps exist, which means prev_step would have a step to
     * return to. A stack of size 1 gives false.
     */
    public static boolean check_prev_step(Context context)
    {
        if(navigation_stack == null || navigation_stack.size() <= 0)
        {
            Log.d("platyFramework", "ptyFragmentNavigationManager :: check_prev_step() return false.");
            return false;
        }

        Log.d("platyFramework", "ptyFragmentNavigationManager :: check_prev_step() begins. navigation_stack.size = " + navigation_stack.size());
        if(navigation_stack.size() <= 1)
        {
            Log.d("platyFramework", "ptyFragmentNavigationManager :: check_prev_step() return false. njavigation_stack is empty.");
            return false;
        }
        return true;
    }

    /**
     * current_param and current_extra_data keep their last values after this call.
     */
    public static void clear()
    {
        Log.d("platyFramework", "ptyFragmentNavigationManager :: clear() begins.");
        if(navigation_stack != null)
            navigation_stack.clear();
        navigation_stack = null;
        currentFragment = null;
        Log.d("platyFramework", "ptyFragmentNavigationManager :: clear() finished.");
    }

    /**
     * Pops the top step only. currentFragment and the current values are left unchanged.
     */
    public static void clearTop()
    {
        Log.d("platyFramework", "ptyFragmentNavigationManager :: clearTop() begins.");
        if(navigation_stack != null && !navigation_stack.empty())
        {
            Log.d("platyFramework", "ptyFragmentNavigationManager :: clearTop() pop!");
            navigation_stack.pop();
        }
        Log.d("platyFramework", "ptyFragmentNavigationManager :: clearTop() finished.");
    }


    public static Fragment getCurrentFragment()
    {
        return currentFragment;
    }

    /**
     * For the stack [A, B], B is popped, A's param and extra become current, setFragment(A) runs,
     * and the method returns true. For the stack [A], it returns false and nothing changes.
     */
    public static boolean prev_step(Context context)
    {
        if(navigation_stack == null || navigation_stack.size() <= 0)
        {
            Log.d("platyFramework", "ptyFragmentNavigationManager :: prev_step() return false.");
            return false;
        }

        Log.d("platyFramework", "ptyFragmentNavigationManager :: prev_step() begins. navigation_stack.size = " + navigation_stack.size());
        if(navigation_stack.size() <= 1)
        {
            Log.d("platyFramework", "ptyFragmentNavigationManager :: prev_step() return false. njavigation_stack is empty.");
            return false;
        }
        NavigationData tmp = navigation_stack.pop();
        Log.d("platyFramework", "ptyFragmentNavigationManager :: prev_step() tmp = " + tmp);
        if(tmp != null) Log.d("platyFramework", "ptyFragmentNavigationManager :: prev_step() tmp.cls = " + tmp.cls);
        NavigationData data = navigation_stack.peek();
        current_param = data.param;
        current_extra_data = data.extra;


        setFragment(context, data.cls);
        return true;
    }


    /**
     * For example, if the top step B was pushed with setHistory false, next_step(C) pops B before
     * pushing C, so prev_step from C returns to the step below B. current_extra_data is not reset
     * here.
     */
    public static void next_step(Context context, Fragment cls, Object param, boolean setHistory)
    {
        Log.d("platyFramework", "ptyFragmentNavigationManager :: next_step() begins.");
        if (navigation_stack == null)
        {
            Log.d("platyFramework", "ptyFragmentNavigationManager :: next_step() navigation_stack is now created.");
            navigation_stack = new Stack<NavigationData>();
        }
        Log.d("platyFramework", "ptyFragmentNavigationManager :: next_step() navigation_stack.size = " + navigation_stack.size());
        // A step made without history is dropped from the stack once the next step is made.
        if(!navigation_stack.empty() && !navigation_stack.peek().history)
            navigation_stack.pop();
        NavigationData data = new NavigationData(cls, param);
        data.history = setHistory;
        current_param = param;
        navigation_stack.push(data);
        setFragment(context, cls);
        Log.d("platyFramework", "ptyFragmentNavigationManager :: next_step() finished.");
    }

    /**
     * The stack must already exist. The extra is stored on the top step and is restored by
     * prev_step when that step becomes current again.
     */
    private static boolean set_extra_data(Object extra)
    {
        if(navigation_stack.empty())
            return false;
        NavigationData data = navigation_stack.peek();
        data.extra = extra;
        return true;
    }

    /**
     * A null cls leaves the current fragment unchanged. Requires ptyMainActivity to have a
     * current activity.
     */
    public static void setFragment(Context context, Fragment cls)
    {
        Log.d("platyFramework", "ptyFragmentNavigationManager :: setFragment() begins. context = " + context + ", cls = " + cls);
        if(cls == null)
        {
            Log.d("platyFramework", "ptyFragmentNavigationManager :: setFragment() return. cls is null");
            return ;
        }

        // Only records the fragment as current. Navigation state is kept in this class's static
        // fields.
        currentFragment = null;
        currentFragment = cls;

        FragmentManager fragmentManager = ptyMainActivity.getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction();
        Log.d("platyFramework", "ptyFragmentNavigationManager :: setFragment() return success");
    }
}
