/*
 * Builds a centered, dimmed dialog from a caller-supplied layout. Optional views (title, content,
 * scroll wrapper, list, OK/Cancel/Yes/No buttons, edit field) are looked up by fixed ids and shown
 * or hidden according to the public fields. The static helpers create an instance, fill those
 * fields and mostly call show(). onCreate reads the fields when the dialog is first shown, so they
 * must be assigned before that. A view missing from the layout is skipped, a button stays hidden
 * unless its listener is non-null, and every dismissal is forwarded to the cancel listener.
 */
package com.jalrania.platyFramework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class ptyDialog extends Dialog {
    public BaseAdapter adapter = null;
    /**
     * Empty means no message: onCreate then hides both the content text and its scroll wrapper.
     */
    public String content = "";
    public Context context = null;
    public EditText edt;
    /**
     * When true, the edit field is shown, and both OK and the keyboard's Done key pass the
     * EditText to onOkClickListener instead of the button.
     */
    public boolean hasEdt = false;
    /**
     * Only a non-empty hint replaces the hint defined in the layout.
     */
    public String hint = "";
    public ListView lvList = null;
    /**
     * Label for the No button; null keeps the layout's own text, while an empty string blanks it.
     */
    public String no = "";
    public View.OnClickListener onCancelClickListener = null;
    /**
     * Layout resource inflated in onCreate; the views it should contain are matched by the R.id
     * names used there.
     */
    public int contentViewId;
    public AdapterView.OnItemClickListener onItemClickListener = null;
    public View.OnClickListener onNoClickListener = null;
    public View.OnClickListener onOkClickListener = null;
    public ptyDialog.OnViewCreatedListener onViewCreated = null;
    public View.OnClickListener onYesClickListener = null;
    public ScrollView svContent;
    public String title = "";
    public TextView txtContent;
    public TextView txtTitle;
    public String yes = "";
    protected Button btnCancel = null;
    protected Button btnNo = null;
    protected Button btnOk = null;
    protected Button btnYes = null;

    /**
     * Only stores the arguments; no view exists until onCreate runs on the first show().
     */
    public ptyDialog(@NonNull Context context, int contentViewId) {
        super(context);

        this.context = context;
        this.contentViewId = contentViewId;
    }

    /**
     * Fills the same fields as showConfirm but neither shows the dialog nor dismisses it on
     * Yes/No, so the caller must call show() and close it from its own listeners.
     */
    static public ptyDialog buildConfirm(final Context context, @LayoutRes int contentViewId, final String title, final String content, final String yes, final String no, final View.OnClickListener onYesClickListener, final View.OnClickListener onNoClickListener) {
        final ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.title = title;
        dlg.yes = yes;
        dlg.no = no;
        dlg.content = content;

        dlg.onYesClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                onYesClickListener.onClick(view);
            }
        };
        dlg.onNoClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                onNoClickListener.onClick(view);
            }
        };

        return dlg;
    }

    /**
     * Shows the layout with just an OK button; the listener is used unwrapped, so the dialog stays
     * open after OK unless the listener dismisses it.
     */
    static public ptyDialog show(final Context context, @LayoutRes int contentViewId, final View.OnClickListener onOk) {
        final ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.onOkClickListener = onOk;
        dlg.show();

        return dlg;
    }

    /**
     * OK runs the caller's listener, if any, and then dismisses; the wrapper itself is never null,
     * so the OK button is shown even when onOkClickListener is null.
     */
    static public void showAlert(final Context context, @LayoutRes int contentViewId, final String content, final View.OnClickListener onOkClickListener) {
        final ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.content = content;
        dlg.onOkClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(view);
                }
                dlg.dismiss();
            }
        };

        dlg.show();
    }

    /**
     * Same as the other showAlert, but with a title, so txtTitle is shown instead of hidden.
     */
    static public void showAlert(final Context context, @LayoutRes int contentViewId, final String title, final String content, final View.OnClickListener onOkClickListener) {
        final ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.title = title;
        dlg.content = content;
        dlg.onOkClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(view);
                }
                dlg.dismiss();
            }
        };

        dlg.show();
    }

    /**
     * Each button runs its listener, if any, and then dismisses. That dismissal also reaches the
     * dismiss listener set in onCreate, which calls onCancelClickListener when one was set.
     */
    static public ptyDialog showConfirm(final Context context, @LayoutRes int contentViewId, final String title, final String content, final String yes, final String no, final View.OnClickListener onYesClickListener, final View.OnClickListener onNoClickListener) {
        final ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.title = title;
        dlg.yes = yes;
        dlg.no = no;
        dlg.content = content;

        dlg.onYesClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (onYesClickListener != null) {
                    onYesClickListener.onClick(view);
                }
                dlg.dismiss();
            }
        };
        dlg.onNoClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (onNoClickListener != null) {
                    onNoClickListener.onClick(view);
                }
                dlg.dismiss();
            }
        };

        dlg.show();

        return dlg;
    }

    /**
     * In input mode, onOk receives the EditText as its view, so it can cast it to read the typed
     * text; the dialog dismisses itself after onOk returns.
     */
    static public ptyDialog showInput(final Context context, @LayoutRes int contentViewId, final String title, final String content, final String hint, final View.OnClickListener onOk) {
        ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.title = title;
        dlg.content = content;
        dlg.hint = hint;
        dlg.hasEdt = true;
        dlg.onOkClickListener = onOk;

        dlg.show();

        return dlg;
    }

    /**
     * Empty hint, so the edit field keeps whatever hint the layout defines.
     */
    static public ptyDialog showInput(final Context context, @LayoutRes int contentViewId, final String title, final String content, final View.OnClickListener onOk) {
        ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.title = title;
        dlg.content = content;
        dlg.hint = "";
        dlg.hasEdt = true;
        dlg.onOkClickListener = onOk;

        dlg.show();

        return dlg;
    }

    /**
     * A non-null adapter switches onCreate into list mode; item clicks do not dismiss, so
     * onItemClickListener must close the dialog itself if needed.
     */
    static public void showListView(final Context context, @LayoutRes int contentViewId, final String title, final BaseAdapter adapter, final AdapterView.OnItemClickListener onItemClickListener) {
        ptyDialog dlg = new ptyDialog(context, contentViewId);

        dlg.title = title;
        dlg.adapter = adapter;
        dlg.onItemClickListener = onItemClickListener;
        dlg.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window attributes: centered, with the activity behind darkened at dim amount 0.7 (0
        // means no dimming, 1 means fully dark) through FLAG_DIM_BEHIND.
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.gravity = Gravity.CENTER;
        lpWindow.dimAmount = 0.7f;
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lpWindow);

        // requestWindowFeature must come before setContentView; once content has been added, the
        // platform throws instead of removing the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentViewId);

        // findViewById returns null for ids the layout lacks, and every block below checks for
        // that before touching the view.
        txtTitle = findViewById(R.id.txtTitle);
        txtContent = findViewById(R.id.txtContent);
        svContent = findViewById(R.id.svContent);
        lvList = findViewById(R.id.lvList);

        if (txtTitle != null) {
            // An empty title collapses the title view with GONE, so it takes no space.
            if (title.isEmpty() == false) {
                txtTitle.setText(title);
            } else {
                txtTitle.setVisibility(View.GONE);
            }
        }

        if (txtContent != null) {
            // Hiding svContent as well keeps an empty scroll area from leaving a gap in the
            // layout.
            if (content.isEmpty() == false) {
                txtContent.setText(content);
            } else {
                if (svContent != null) {
                    svContent.setVisibility(View.GONE);
                }

                txtContent.setVisibility(View.GONE);
            }
        }

        if (lvList != null) {
            // List mode: the adapter replaces the text content, so txtContent is hidden even if
            // content was set.
            if (adapter != null) {
                txtContent.setVisibility(View.GONE);

                lvList.setAdapter(adapter);
                lvList.setOnItemClickListener(onItemClickListener);
            }
            else {
                lvList.setVisibility(View.GONE);
            }
        }

        btnOk = findViewById(R.id.btnOk);
        if (btnOk != null) {
            // Hidden by default and made visible only when a listener exists, so layouts can
            // include every button and each helper shows just the ones it uses.
            btnOk.setVisibility(View.GONE);
            if (onOkClickListener != null) {
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // With an input field the listener receives the EditText instead of the button
                        if (hasEdt == true) {
                            if (onOkClickListener != null) {
                                onOkClickListener.onClick(edt);
                            }
                            // Only input mode dismisses here; in plain mode closing is left to the
                            // listener, as the showAlert wrappers do.
                            dismiss();
                        } else {
                            onOkClickListener.onClick(view);
                        }
                    }
                });
            }
        }

        btnCancel = findViewById(R.id.btnCancel);
        if (btnCancel != null) {
            // Same pattern as OK; note that onCancelClickListener is also called with null by the
            // dismiss listener below.
            btnCancel.setVisibility(View.GONE);
            if (onCancelClickListener != null) {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (onCancelClickListener != null) {
                            onCancelClickListener.onClick(view);
                        }
                    }
                });
            }
        }

        btnYes = findViewById(R.id.btnYes);
        if (btnYes != null) {
            // Setting the text happens before the visibility check, so the label is updated even
            // when the button ends up hidden.
            if (yes != null) {
                btnYes.setText(yes);
            }
            btnYes.setVisibility(View.GONE);
            if (onYesClickListener != null) {
                btnYes.setVisibility(View.VISIBLE);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ptyLog.ptyDebug("btnYes Clicked");
                        if (onYesClickListener != null) {
                            onYesClickListener.onClick(view);
                        }
                    }
                });
            }
        }

        btnNo = findViewById(R.id.btnNo);
        if (btnNo != null) {
            // Same label handling as Yes: null keeps the layout text.
            if (no != null) {
                btnNo.setText(no);
            }
            btnNo.setVisibility(View.GONE);
            if (onNoClickListener != null) {
                btnNo.setVisibility(View.VISIBLE);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ptyLog.ptyDebug("btnNo Clicked");
                        if (onNoClickListener != null) {
                            onNoClickListener.onClick(view);
                        }
                    }
                });
            }
        }

        // The edit field is optional in the layout; without it, hasEdt has no visible effect, and
        // OK still passes a null edt.
        edt = findViewById(R.id.edt);
        if (edt != null) {
            if (hasEdt == true) {
                final InputMethodManager imm;
                edt.setVisibility(View.VISIBLE);
                if (hint.length() > 0) edt.setHint(hint);
                // IME_ACTION_DONE makes the keyboard show a Done key, which the editor-action
                // listener below treats like OK.
                edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
                imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (edt.hasFocus() == false) {
                    edt.requestFocus();
                }

                // Showing the keyboard is posted to the view's queue so it runs after the dialog
                // window is attached and focused; called directly in onCreate, the request can be
                // ignored.
                edt.post(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(edt, InputMethodManager.SHOW_FORCED);
                    }
                });

                edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done behaves like OK in input mode: it passes edt to the listener and
                        // dismisses. Returning false still lets the default editor handling run.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (onOkClickListener != null) {
                                onOkClickListener.onClick(edt);
                            }
                            dismiss();
                        }

                        return false;
                    }
                });
            } else {
                edt.setVisibility(View.GONE);
            }
        }

        // Any dismissal is reported to the cancel listener with a null view
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // dismiss() from OK, Yes, No or Done reaches here too, so the cancel listener runs
                // after every close, not just on cancel; the null view tells it apart from a
                // button click.
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(null);
                }
            }
        });

        // Runs last, after all default visibility and listener setup, so custom code can override
        // any of it.
        if (onViewCreated != null) {
            onViewCreated.onViewCreated(this);
        }
    }

    /**
     * Like the other setters, this only affects the buttons if called before the first show(),
     * because onCreate reads the field once.
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnNoClickListener(View.OnClickListener onNoClickListener) {
        this.onNoClickListener = onNoClickListener;
    }

    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    public void setOnYesClickListener(View.OnClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
    }

    /**
     * Callback for adjusting the dialog's views after onCreate has found and configured them.
     */
    public interface OnViewCreatedListener {
        void onViewCreated(ptyDialog dialog);
    }
}
