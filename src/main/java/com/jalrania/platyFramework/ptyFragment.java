/*
 * A base fragment that other screens extend. It reads the application singleton's api and config
 * when it is constructed, and it inflates the layout whose id was set through ptySetContentViewId.
 * In onViewCreated it finds the optional btnOk, btnCancel and sv views and routes their clicks to
 * hooks that subclasses override. If a main layout id was set through ptySetMainLayout, touching
 * that layout hides the soft keyboard. Dialogs, toasts, the title and keyboard control are
 * forwarded to the hosting activity, which must be a ptyActivity (or a ptyMainActivity for some
 * helpers). ptySetContentViewId and ptySetMainLayout must be called before the fragment's view is
 * created.
 */
package com.jalrania.platyFramework;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.util.Locale;

public class ptyFragment extends Fragment
{
    public ptyApi api = null;
    public ptyAppConfig appConfig = null;
    /**
     * The layout resource that onCreateView inflates. It is 0 until ptySetContentViewId sets it.
     */
    protected int contentViewId;
    public ptyApplication application = null;
    public ptyOnFinish ptyOnFinish = null;
    public ptyOnSkip ptyOnSkip = null;
    public ScrollView sv = null;
    public View view = null;

    protected Button ptyBtnCancel = null;
    protected Button ptyBtnOk = null;

    /**
     * The id of the view whose touches hide the keyboard. It is 0 until ptySetMainLayout sets it,
     * and it is read once in onViewCreated.
     */
    int pltMainLayout = 0;

    protected pltFragmentInterface cbRequestAccessGallery;

    /**
     * Reads the singleton here so that subclasses can use api and appConfig before any view
     * exists. onViewCreated later replaces appConfig with the hosting activity's copy.
     */
    public ptyFragment()
    {
        application = ptyApplication.get();
        appConfig = ptyApplication.get().appConfig;
        api = ptyApplication.get().api;
    }

    /**
     * A callback with separate success, fail and error outcomes that each carry an untyped result.
     */
    public interface pltFragmentInterface
    {
        public void onSuccess(Object result);
        public void onFail(Object result);
        public void onError(Object result);
    }

    /**
     * A callback that is passed a result when a step is skipped.
     */
    public interface ptyOnSkip
    {
        public void onSkip(Object result);

    }
    /**
     * A callback that is passed a result when a step finishes.
     */
    public interface ptyOnFinish
    {
        public void onFinish(Object result);

    }

    public static ptyFragment newInstance(int instance)
    {
        Bundle args = new Bundle();

        ptyFragment fragment = new ptyFragment();
        return fragment;
    }

    public ptyApplication getApplication()
    {
        return ptyApplication.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ptyDebug("contentViewId = " + contentViewId);
        // Inflate the layout for this fragment
        return inflater.inflate(contentViewId, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ptyDebug("");
    }

    @Override
    public void onDestroyView()
    {
        Log.d("Facebook-Util", "ptyFragment :: onDestroyView() begins");
        // Runs before super.onDestroyView, while getView() still returns this fragment's root
        // view.
        ptyReleaseEditTextFocusAtStartUp();
        // Keeps the keyboard hidden and the window panning rather than resizing, but only when
        // ptyMainActivity has a current activity.
        if(ptyMainActivity.getActivity() != null)
            ptyMainActivity.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN  | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The soft-input mode is set on ptyMainActivity's current activity, which need not be this
        // fragment's host.
        super.onDestroyView();

        Log.d("Facebook-Util", "ptyFragment :: onDestroyView() finished");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ptyDebug("");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ptyDebug("");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ptyDebug("");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ptyDebug("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Logs each argument as key, value and class. Null values are skipped because toString
        // would throw on them.
        ptyDebug("--------------- arguments. begins");
        Bundle arguments = getArguments();
        if(arguments != null)
        {
            for (String key : arguments.keySet())
            {
                Object value = arguments.get(key);
                if(value != null)
                    ptyDebug(String.format(Locale.KOREA, "arguments[%s] = %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        }
        ptyDebug("--------------- arguments. finished");

        // The cast throws ClassCastException if the host is not a ptyActivity.
        appConfig = ((ptyActivity)getActivity()).appConfig;

        // The keyboard-hiding listener is attached only when the inflated layout contains a view
        // with the id set by ptySetMainLayout.
        if (view.findViewById(pltMainLayout) != null)
        {
            Log.d("platyFramework", "pty) auto hide keyboard enabled");
            view.findViewById(pltMainLayout).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    Log.d("platyFramework", "onTouch()");
                    // Returns false in every case, so the touch still reaches other handlers. When
                    // nothing has focus there is no window token to use.
                    if(getActivity().getCurrentFocus() == null) return false;
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            0);

                    return false;
                }
            });
        }
        this.view = view;
        // Both buttons are optional. When present, their clicks go to ptyOnBtnOkClicked and
        // ptyOnBtnCancelClicked.
        ptyBtnOk = (Button)view.findViewById(R.id.btnOk);
        ptyBtnCancel = (Button)view.findViewById(R.id.btnCancel);

        if(ptyBtnOk != null)
            ptyBtnOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ptyOnBtnOkClicked(view);
                }
            });
        if(ptyBtnCancel != null)
            ptyBtnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ptyOnBtnCancelClicked(view);
                }
            });
        // scroll view 가 있을 경우 멤버 변수에 자동으로 받아온다.
        sv = (ScrollView)view.findViewById(R.id.sv);
    }

    /**
     * An empty hook for subclasses.
     */
    public void ptyBack()
    {

    }

    /**
     * Logs only when the application's showDebug is true. Frame 3 is the method that called
     * ptyDebug: for example, a call from onResume in a subclass named LoginFragment logs
     * "(ptyFragment) LoginFragment::onResume() ". When called through the int overload, frame 3 is
     * that overload, so the logged name is ptyDebug.
     */
    public void ptyDebug(String msg)
    {
        if(ptyApplication.get().showDebug == true)
        {
            String superClassName = this.getClass().getSuperclass().getSimpleName();
            String myName = this.getClass().getSimpleName();
            String functionName = Thread.currentThread().getStackTrace()[3].getMethodName();

            Log.d("platyFramework", "(ptyFragment) " + myName + "::" + functionName + "() " + msg);
        }
    }

    public void ptyDebug(int msg)
    {
        ptyDebug(String.valueOf(msg));
    }


    /**
     * Focus is requested first. showSoftInput is then posted to the EditText's message queue, so
     * it runs after the focus change has been handled. The host must be a ptyMainActivity.
     */
    public void ptyEditTextFocusAndShowKeyboard(final EditText editText)
    {
        final InputMethodManager imm = (InputMethodManager) ((ptyMainActivity) getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!editText.hasFocus())
        {
            editText.requestFocus();
        }
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void ptyEnableTouchOutKeyboard(View view, @IdRes final int id)
    {
        Log.d("platyFramework", "ptyEnableTouchOutKeyboard() set enabled. id = " + id);
        // The id is checked in this fragment's own view, but the listener is attached to the view
        // found under the view passed in. Unlike the listener in onViewCreated, this one also
        // clears the current focus after hiding the keyboard.
        if (getView().findViewById(id) != null)
        {
            Log.d("platyFramework", "ptyEnableTouchOutKeyboard() auto hide keyboard enabled");
            view.findViewById(id).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    Log.d("platyFramework", "ptyEnableTouchOutKeyboard() onTouch");
                    if(getActivity().getCurrentFocus() == null) return false;
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            0);
                    getActivity().getCurrentFocus().clearFocus();
                    return false;
                }
            });
        }
    }

    /**
     * An empty hook that subclasses override for the top-left area.
     */
    public void ptyFrameOnLayoutTopLeftClicked(View view)
    {

    }

    /**
     * An empty hook that subclasses override for the top-right area.
     */
    public void ptyFrameOnLayoutTopRightClicked(View view)
    {

    }

    public ptyActivity ptyGetActivity()
    {
        return (ptyActivity) getActivity();
    }

    public void ptyHideKeyboard()
    {
        ((ptyActivity)getActivity()).ptyHideKeyboard();
    }

    public void ptyOnBtnCancelClicked(View v)
    {
        // 서브클래스를 위한 용도.
    }

    public void ptyOnBtnOkClicked(View v)
    {
        // 서브클래스를 위한 용도.

    }

    /**
     * Makes the root view focusable, including in touch mode, so it can take focus. getView() must
     * be non-null when this is called.
     */
    public void ptyReleaseEditTextFocusAtStartUp()
    {
        View focus = getView();
        focus.setFocusable(true);
        focus.setFocusableInTouchMode(true);
    }
    /**
     * Must be called before onCreateView runs, since inflation reads contentViewId.
     */
    public void ptySetContentViewId(int id)
    {
        ptyDebug("ptyFragment::ptySetContentViewId() id = " + id);
        contentViewId = id;
    }

    /**
     * Delegates to ptyUtils, with the host activity as the context.
     */
    public void ptySetImageFromUrl(final String url, final ImageView iv)
    {
        ptyUtils.setImageFromUrl(getActivity(), url, iv);
    }

    public void ptySetImageFromUrl(final String url, final ImageView iv, @DrawableRes int errorImageResourceId)
    {
        ptyUtils.setImageFromUrl(getActivity(), url, iv, errorImageResourceId);
    }

    /**
     * Takes effect only if called before onViewCreated runs.
     */
    public void ptySetMainLayout(@IdRes int pltMainLayout)
    {
        this.pltMainLayout = pltMainLayout;
    }

    /**
     * Sets the title on ptyMainActivity's current activity, not necessarily on this fragment's
     * host.
     */
    public void ptySetTitle(String title)
    {
        ((ptyMainActivity) ptyMainActivity.getActivity()).ptySetTopTitle(title);
    }

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    public void ptyShowConfirmDialog(String contents, String leftButtonTitle, String rightButtonTitle, View.OnClickListener onLeftClick, View.OnClickListener onRightClick)
    {
        if(getActivity() != null)
            ((ptyActivity)getActivity()).ptyShowConfirmDialog(contents, leftButtonTitle, rightButtonTitle, onLeftClick, onRightClick);
    }

    public void ptyShowConfirmDialog(String contents, String leftButtonTitle, String middleButtonTitle, String rightButtonTitle, View.OnClickListener onLeftClick, View.OnClickListener onMiddleClick, View.OnClickListener onRightClick)
    {
        if(getActivity() != null)
            ((ptyActivity)getActivity()).ptyShowConfirmDialog(contents, leftButtonTitle, middleButtonTitle, rightButtonTitle, onLeftClick, onMiddleClick, onRightClick);
    }

    public void ptyShowDialog(String title)
    {
        if(getActivity() != null)
            ((ptyActivity)getActivity()).ptyShowDialog(title);
    }

    /**
     * A null or empty title is logged and no dialog is shown. The null check comes first, so
     * length() is never called on null.
     */
    public void ptyShowDialog(String title, View.OnClickListener onClick)
    {
        if(getActivity() != null)
        {
            if(title == null || title.length() < 1)
            {
                ptyDebug("string is empty");
                return ;
            }
            ((ptyActivity) getActivity()).ptyShowDialog(title, onClick);
        }
    }


    /**
     * Same rule as ptyShowDialog: with no activity, or a null or empty title, no toast is shown.
     */
    public void ptyShowToast(String title)
    {
        if(getActivity() != null)
        {
            if(title == null || title.length() < 1)
            {
                ptyDebug("string is empty");
                return ;
            }
            ((ptyActivity) getActivity()).ptyShowToast(title);
        }
    }
}
