/*
 * Makes two to four buttons act as a single-choice group. The chosen button gets the blue
 * background and white text, the rest turn gray with dark text, and its 0-based position is kept
 * for getSelectedIndex. The constructor looks up the buttons by id in the given view, wires each
 * one to its select method, and applies the initial choice whose id equals selectedButton.
 */
package com.jalrania.platyFramework;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

public class ptyCheckBoxButton {
    protected Button btn1;
    protected Button btn2;
    /**
     * The third and fourth buttons are null when their ids are not found in the view, so every
     * select method checks them before styling.
     */
    protected Button btn3 = null;
    protected Button btn4 = null;
    /**
     * -1 means nothing is chosen; it stays -1 when selectedButton matches none of the four ids.
     */
    protected int selectedIndex = -1;

    public ptyCheckBoxButton(final View view, int selectedButton, int button1, int button2, int button3, int button4) {
        btn1 = (Button) view.findViewById(button1);
        btn2 = (Button) view.findViewById(button2);

        btn3 = (Button) view.findViewById(button3);
        btn4 = (Button) view.findViewById(button4);


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select1();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select2();
            }
        });

        if (btn3 != null) {
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select3();
                }
            });
        }

        if (btn4 != null) {
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select4();
                }
            });
        }

        // Each test is separate, so if one id is given for two positions, the later select call
        // wins. Example: button3 == button4 == selectedButton ends with index 3.
        if (selectedButton == button1) {
            select1();
        }
        if (selectedButton == button2) {
            select2();
        }
        if (selectedButton == button3) {
            select3();
        }
        if (selectedButton == button4) {
            select4();
        }

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Each select method repaints every present button, not just the old and new choice, so no
     * earlier state needs tracking.
     */
    public void select1() {
        btn1.setBackgroundResource(R.drawable.pty_bg_blue1);
        btn1.setTextColor(Color.parseColor("#FFFFFF"));
        btn2.setBackgroundResource(R.drawable.pty_bg_gray);
        btn2.setTextColor(Color.parseColor("#333333"));
        if (btn3 != null) {
            btn3.setBackgroundResource(R.drawable.pty_bg_gray);
            btn3.setTextColor(Color.parseColor("#333333"));
        }
        if (btn4 != null) {
            btn4.setBackgroundResource(R.drawable.pty_bg_gray);
            btn4.setTextColor(Color.parseColor("#333333"));
        }
        selectedIndex = 0;
    }

    public void select2() {
        btn1.setBackgroundResource(R.drawable.pty_bg_gray);
        btn1.setTextColor(Color.parseColor("#333333"));
        btn2.setBackgroundResource(R.drawable.pty_bg_blue1);
        btn2.setTextColor(Color.parseColor("#FFFFFF"));
        if (btn3 != null) {
            btn3.setBackgroundResource(R.drawable.pty_bg_gray);
            btn3.setTextColor(Color.parseColor("#333333"));
        }
        if (btn4 != null) {
            btn4.setBackgroundResource(R.drawable.pty_bg_gray);
            btn4.setTextColor(Color.parseColor("#333333"));
        }
        selectedIndex = 1;
    }

    /**
     * With btn3 absent, select3 still records index 2 while every present button is gray; select4
     * does the same with index 3 when btn4 is absent.
     */
    public void select3() {
        btn1.setBackgroundResource(R.drawable.pty_bg_gray);
        btn1.setTextColor(Color.parseColor("#333333"));
        btn2.setBackgroundResource(R.drawable.pty_bg_gray);
        btn2.setTextColor(Color.parseColor("#333333"));
        if (btn3 != null) {
            btn3.setBackgroundResource(R.drawable.pty_bg_blue1);
            btn3.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (btn4 != null) {
            btn4.setBackgroundResource(R.drawable.pty_bg_gray);
            btn4.setTextColor(Color.parseColor("#333333"));
        }
        selectedIndex = 2;
    }

    public void select4() {
        btn1.setBackgroundResource(R.drawable.pty_bg_gray);
        btn1.setTextColor(Color.parseColor("#333333"));
        btn2.setBackgroundResource(R.drawable.pty_bg_gray);
        btn2.setTextColor(Color.parseColor("#333333"));
        if (btn3 != null) {
            btn3.setBackgroundResource(R.drawable.pty_bg_gray);
            btn3.setTextColor(Color.parseColor("#333333"));
        }
        if (btn4 != null) {
            btn4.setBackgroundResource(R.drawable.pty_bg_blue1);
            btn4.setTextColor(Color.parseColor("#FFFFFF"));
        }
        selectedIndex = 3;
    }
}
