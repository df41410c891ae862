/*
 * Shows a centered, dimmed confirmation dialog with a title, a message and two buttons, and
 * records in bOk which button closed it. Callers set the texts with setText before the dialog is
 * first shown, since onCreate copies them into the views only once. After dismissal the caller
 * reads bOk: true only after the left button, and false after the right button or any other way of
 * closing.
 */
package com.jalrania.platyFramework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class pltInfoDialog1 extends Dialog {
    public pltInfoDialog1(Context ctx) {
        super(ctx);
    }
    String sContent;
    String sTitle;
    /**
     * Default button labels, kept when the two-argument setText is used.
     */
    String sLeft = "확인";
    String sRight = "취소";


    public boolean bOk;
    private Button btnOk, btnCancel;
    private TextView txtTitle, txtDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();

        lpWindow.gravity = Gravity.CENTER;
        lpWindow.dimAmount = (float) 0.7;

        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lpWindow);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_dialog3);
        setUpUI();

    }

    public void  setText(String sTItle, String sContent, String sLeft, String sRight){
        this.sTitle = sTItle;
        this.sContent = sContent;
        this.sLeft = sLeft;
        this.sRight = sRight;

    }
    public void  setText(String sTItle, String sContent){
        this.sTitle = sTItle;
        this.sContent = sContent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each showing so a reused dialog does not report an earlier choice.
        bOk = false;
    }

    private void setUpUI(){
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(sTitle);

        txtDesc = (TextView)findViewById(R.id.txtDesc);
        txtDesc.setText(sContent);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bOk = true;
                dismiss();
            }
        });

        btnOk.setText(sLeft);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bOk = false;
                dismiss();
            }
        });
        btnCancel.setText(sRight);


    }

}
