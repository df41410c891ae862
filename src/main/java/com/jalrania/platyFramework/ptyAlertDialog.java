/*
 * Builds centered, dimmed alert dialogs with up to three buttons and reports which one closed the
 * dialog. Each static helper creates an instance, fills the public title, content and label
 * fields, attaches a dismiss listener that reads result, and calls show. onCreate then inflates
 * the layout held in the shared static contentViewId, and initUI binds those fields to the views.
 * result stays -1 unless a button sets it to 0, 1 or 2 before dismissing, so fields must be set
 * before the first show and closing by other means reports -1.
 */
package com.jalrania.platyFramework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class ptyAlertDialog extends Dialog{
    public TextView txtTitle;
    public TextView txtDesc;
    public String title = null;
    public String content = null;
    /**
     * When set, this is shown instead of content in the description view.
     */
    public Spanned content_spanned = null;

    /**
     * Bound only when the inflated layout has a list view with id lvList.
     */
    public BaseAdapter adapter = null;

    /**
     * Index of the button that closed the dialog: 0, 1 or 2 for btn1 to btn3, or -1 when none did;
     * the dismiss listeners pass it on.
     */
    public int result = -1;
    public Button btn1, btn2, btn3;
    /**
     * Button labels: a null or empty s2 or s3 hides that button, while a null or empty s1 keeps
     * the label from the layout.
     */
    public String s1 = "예";
    public String s2 = "아니오";
    public String s3 = "취소";

    /**
     * Shared by every instance, so setContentViewId or a non-zero layout id passed to the
     * constructor changes the layout of every later dialog.
     */
    public static int contentViewId = R.layout.pty_alert_dialog_red;

    public static void setContentViewId(int contentViewId) {
        ptyAlertDialog.contentViewId = contentViewId;
    }

    /**
     * Shows a list dialog in the given layout, with the adapter filling lvList if present. Nulling
     * s1 to s3 keeps btn1's layout label and hides btn2 and btn3. A non-null listener gets result
     * on dismiss. Always returns 1.
     */
    public static  int show(Context context, @LayoutRes int d_id,String title, BaseAdapter adapter, OnAlertDialogInterface2 listener)
    {
        ptyAlertDialog alertDialog = new ptyAlertDialog(context, d_id);

        final OnAlertDialogInterface2 l2 = listener;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (l2 != null) {
                    l2.onClick(alertDialog,alertDialog.result);
                }
            }
        });

        alertDialog.onAlertDialogInterface2 = listener;
        alertDialog.title = title;
        alertDialog.adapter = adapter;

        alertDialog.s1 = null;
        alertDialog.s2 = null;
        alertDialog.s3 = null;
        alertDialog.show();
        return 1;
    }

    /**
     * Same flow as the list variant, but shows plain text in the description view.
     */
    public static  int show(Context context,@LayoutRes int d_id,String title,String text,OnAlertDialogInterface2 listener)
    {
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,d_id);

        final OnAlertDialogInterface2 l2 = listener;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (l2 != null) {
                    l2.onClick(alertDialog,alertDialog.result);
                }
            }
        });

        alertDialog.onAlertDialogInterface2 = listener;
        alertDialog.title = title;
        alertDialog.content = text;

        alertDialog.s1 = null;
        alertDialog.s2 = null;
        alertDialog.s3 = null;
        alertDialog.show();
        return 1;
    }

    /**
     * Spanned text takes precedence over content in initUI; content is set to an empty string
     * alongside it.
     */
    public static  int show(Context context,@LayoutRes int d_id,String title,Spanned text,OnAlertDialogInterface2 listener)
    {
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,d_id);


        final OnAlertDialogInterface2 l2 = listener;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (l2 != null) {
                    l2.onClick(alertDialog,alertDialog.result);
                }
            }
        });


        alertDialog.onAlertDialogInterface2 = listener;
        alertDialog.title = title;
        alertDialog.content = "";
        alertDialog.content_spanned = text;

        alertDialog.s1 = null;
        alertDialog.s2 = null;
        alertDialog.s3 = null;
        alertDialog.show();
        return 1;
    }


    /**
     * Id 0 keeps the current shared layout. This listener type also gets onViewCreated from
     * onCreate, after the views are bound, so it can adjust them before display.
     */
    public static int showAlertDialog(Context context,String title,String text, String s1, String s2, String s3, OnAlertDialogInterface listener)
    {
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        final OnAlertDialogInterface l = listener;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                l.onClick(alertDialog,alertDialog.result);
            }
        });
        alertDialog.onAlertDialogInterface = listener;
        alertDialog.title = title;
        alertDialog.content = text;
        alertDialog.s1 = s1;
        alertDialog.s2 = s2;
        alertDialog.s3 = s3;
        alertDialog.show();
        return 1;
    }

    /**
     * Like the variant above, but the listener only receives the click result.
     */
    public static int showAlertDialog(Context context,String title,String text,String s1,String s2,String s3, OnAlertDialogInterface2 listener){
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        final OnAlertDialogInterface2 l = listener;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                l.onClick(alertDialog,alertDialog.result);
            }
        });
        alertDialog.onAlertDialogInterface2 = listener;
        alertDialog.title = title;
        alertDialog.content = text;
        alertDialog.s1 = s1;
        alertDialog.s2 = s2;
        alertDialog.s3 = s3;
        alertDialog.show();
        return 1;
    }


    /**
     * Single-button message with no title and no callback.
     */
    public static int showAlertDialog(Context context,String content){
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        alertDialog.onAlertDialogInterface2 = null;
        alertDialog.title = "";
        alertDialog.content = content;
        alertDialog.s1 = "확인";
        alertDialog.s2 = "";
        alertDialog.s3 = "";
        alertDialog.show();

        return 1;
    }

    /**
     * onDismiss runs with a null view however the dialog closes, whatever the result.
     */
    public static int showAlertDialog(Context context,String content,final View.OnClickListener onDismiss){
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                if(onDismiss != null) {onDismiss.onClick(null);}
            }
        });
        alertDialog.onAlertDialogInterface2 = null;
        alertDialog.title = "";
        alertDialog.content = content;
        alertDialog.s1 = "확인";
        alertDialog.s2 = "";
        alertDialog.s3 = "";
        alertDialog.show();
        return 1;
    }

    /**
     * Maps result to callbacks. For example, a tap on the left button sets result 0, so
     * leftClicked runs; a back press leaves -1, so neither runs. The third button is hidden
     * because s3 is empty.
     */
    public static int showConfirmDialog(Context context,String content,String leftString,String rightString,final View.OnClickListener leftClicked,final View.OnClickListener rightClicked){
        final ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ptyLog.ptyDebug("alertDialog.result = " + alertDialog.result);
                if(alertDialog.result == 0){
                    if(leftClicked != null){leftClicked.onClick(null);}
                }else if(alertDialog.result == 1){
                    if(rightClicked != null){rightClicked.onClick(null);}
                }
            }
        });
        alertDialog.onAlertDialogInterface2 = null;
        alertDialog.title = "";
        alertDialog.content = content;
        alertDialog.s1 = leftString;
        alertDialog.s2 = rightString;
        alertDialog.s3 = "";
        alertDialog.show();
        return 1;
    }

    /**
     * Three-button form in which results 0, 1 and 2 select leftClicked, middleClicked and
     * rightClicked.
     */
    public static int showConfirmDialog(Context context,String content,String leftString,String middleString,String rightString,final View.OnClickListener leftClicked,final View.OnClickListener middleClicked,final View.OnClickListener rightClicked){
        final ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ptyLog.ptyDebug("alertDialog.result = " + alertDialog.result);
                if(alertDialog.result == 0){
                    leftClicked.onClick(null);
                }else if(alertDialog.result == 1){
                    middleClicked.onClick(null);
                }else if(alertDialog.result == 2){
                    rightClicked.onClick(null);
                }
            }
        });
        alertDialog.onAlertDialogInterface2 = null;
        alertDialog.title = "";
        alertDialog.content = content;
        alertDialog.s1 = leftString;
        alertDialog.s2 = middleString;
        alertDialog.s3 = rightString;
        alertDialog.show();
        return 1;
    }


    /**
     * Message with one confirm button; the attached dismiss listener does nothing.
     */
    public static  int showOkDialog(Context context,String title,String text)
    {
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alertDialog.title = title;
        alertDialog.content = text;
        alertDialog.s1 = "확인";
        alertDialog.s2 = "";
        alertDialog.s3 = "";
        alertDialog.show();
        return 1;
    }

    /**
     * The listener receives result: 0 after the confirm button, or -1 if the dialog closed another
     * way.
     */
    public static int showOkDialog(Context context,String title, String text, OnAlertDialogInterface2 listener)
    {
        ptyAlertDialog alertDialog = new ptyAlertDialog(context,0);
        final OnAlertDialogInterface2 l = listener;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                l.onClick(alertDialog,alertDialog.result);
            }
        });
        alertDialog.onAlertDialogInterface2 = listener;
        alertDialog.title = title;
        alertDialog.content = text;
        alertDialog.s1 = "확인";
        alertDialog.s2 = "";
        alertDialog.s3 = "";
        alertDialog.show();
        return 1;
    }

    // A non-zero layout id replaces the shared layout for all later dialogs
    public ptyAlertDialog(Context ctx,@LayoutRes int d_id){
        super(ctx);
        if(d_id != 0){
            contentViewId = d_id;
        }
    }

    private ListView lst = null;

    /**
     * Looks up views in the inflated layout: the title view and btn1 are used directly, while the
     * description, list, btn2 and btn3 are skipped when the layout lacks them.
     */
    private void initUI(){
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        lst = (ListView) findViewById(R.id.lvList);
        ptyLog.ptyDebug("lst = " + lst);
        ptyLog.ptyDebug("adapter = " + adapter);

        if(lst != null) {
            if(adapter != null) {
                ptyLog.ptyDebug("list set Adapted");
                lst.setAdapter(adapter);
            }
        }

        txtTitle.setText(title);

        if(txtDesc != null) {
            if(content_spanned != null){
                txtDesc.setText(content_spanned);
            }else {
                txtDesc.setText(content);
            }
        }

        if(title.isEmpty()) txtTitle.setVisibility(View.GONE);

        btn1 = (Button) findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = 0;
                dismiss();
            }
        });
        // Only a non-empty s1 replaces the layout's label.
        if(s1 != null) {
            if(!s1.isEmpty()) {
                btn1.setText(s1);
            }
        }

        btn2 = (Button) findViewById(R.id.btn2);
        if(btn2 != null) {
            // A null or empty s2 hides the button, and no click listener is attached.
            if (s2 == null || s2.isEmpty()) {
                btn2.setVisibility(View.GONE);
            } else {
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result = 1;
                        dismiss();
                    }
                });
                btn2.setText(s2);
            }
        }

        btn3 = (Button) findViewById(R.id.btn3);

        if(btn3 != null) {
            if (s3 == null || s3.isEmpty()) {
                btn3.setVisibility(View.GONE);
            } else {
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result = 2;
                        dismiss();
                    }
                });
                btn3.setText(s3);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();

        lpWindow.gravity = Gravity.CENTER;
        lpWindow.dimAmount = (float) 0.7;

        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lpWindow);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(contentViewId);
        initUI();

        // Only the OnAlertDialogInterface listener hears about view creation;
        // OnAlertDialogInterface2 has no such hook.
        if (onAlertDialogInterface != null)
            onAlertDialogInterface.onViewCreated(this);
    }


    /**
     * Takes effect only if called before the dialog is first shown, since initUI reads these
     * fields once in onCreate.
     */
    public void  setText(String title, String content, String s1, String s2, String s3){
        this.title = title;
        this.content = content;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;

    }

    private OnAlertDialogInterface onAlertDialogInterface = null;
    private OnAlertDialogInterface2 onAlertDialogInterface2 = null;

    /**
     * Receives the dialog and its result: 0, 1, 2, or -1 when no button closed it.
     */
    public interface OnAlertDialogInterface2 {
        void onClick(ptyAlertDialog dialog, int which);
    }

    public interface OnAlertDialogInterface {
        void onViewCreated(ptyAlertDialog dialog);
        void onClick(ptyAlertDialog dialog, int which);
    }


}
