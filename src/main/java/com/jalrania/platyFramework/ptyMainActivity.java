/*
 * Provides a base activity that wires a shared screen frame (a top bar with left, centre and right
 * slots, bottom menu rows and buttons, a slide-out drawer and a fragment container) to overridable
 * click hooks. onCreate looks up each view by id and attaches listeners only to views the layout
 * contains, so the helper methods below depend on those fields being filled first. Fragment
 * navigation runs through a FragNavController built on the main container; it asks this class for
 * root fragments and reports each transaction back here to update the action bar's up arrow. Back
 * presses go through ptyBack, which closes the drawer, undoes the dimmed menu, pops a fragment or
 * leaves the activity, checked in that order.
 */
package com.jalrania.platyFramework;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;
import android.support.annotation.DrawableRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Acts as both the transaction listener and the root fragment source for its own
 * FragNavController, so navigation events and root requests come back into this class. Subclasses
 * supply the screens by overriding getRootFragment and the empty click hooks.
 */
public class ptyMainActivity extends ptyActivity implements
        FragNavController.TransactionListener,
        FragNavController.RootFragmentListener{

    /**
     * Found in onCreate and made visible there when the layout has it; stays null otherwise.
     */
    public NavigationView navigationView;

    // Top Layout
    public LinearLayout ptyLayoutTop = null;

    // Top Sub Left Layout
    public RelativeLayout ptyLayoutTopLeft = null;
    // Top Alternative Item
    public ImageView ptyImgTopLeft = null;
    // Top Alternative Item
    public TextView ptyTxtTopLeft = null;

    // Top Sub Center Layout
    public RelativeLayout ptyLayoutTopCenter = null;
    // Top Sub Center Image
    public ImageView ptyImgTopTitle = null;
    // Top Sub Center Text
    public TextView ptyTxtTopTitle = null;

    // Top Sub Right Layout
    public RelativeLayout ptyLayoutTopRight = null;
    // Top right Image
    public ImageView ptyImgTopRight = null;
    // Top right TextView
    public TextView ptyTxtTopRight = null;

    // Bottom Layout
    public LinearLayout ptyLayoutBottom = null;

    // Bottom Menu item Layout
    public LinearLayout ptyLayoutMenu1 = null;
    public LinearLayout ptyLayoutMenu2 = null;
    public LinearLayout ptyLayoutMenu3 = null;
    public LinearLayout ptyLayoutMenu4 = null;
    public LinearLayout ptyLayoutMenu5 = null;

    // Bottom Menu item Button
    public View btnBottomMenu1 = null;
    public View btnBottomMenu2 = null;
    public View btnBottomMenu3 = null;
    public View btnBottomMenu4 = null;
    public View btnBottomMenu5 = null;

    // Slide-out Menu
    public DrawerLayout ptyDrawer = null;

    // Fragment Manager
    public FragNavController ptyFragmentManager;
    public Fragment fragment;

    /**
     * Registers the main layout resource through the parent's setter in the constructor, so the id
     * is in place before any lifecycle method such as onCreate runs.
     */
    public ptyMainActivity() {
        super();
        ptySetContentViewId(R.layout.pty_activity_main);
    }

    /**
     * The controller is built with a single root, so a subclass must override this to return that
     * root fragment; this default throws IllegalStateException whenever the controller asks for a
     * root.
     */
    @Override
    public Fragment getRootFragment(int index) {
        throw new IllegalStateException("[platyFramework] getRootFragment\ub97c Override \ud558\uc2ed\uc2dc\uc624. Need to send an index that we know");
    }

    /**
     * Returns false when the layout has no drawer, so callers need no separate null check.
     */
    public boolean isShownMenu() {
        if ( ptyDrawer != null && ptyDrawer.isDrawerOpen(Gravity.START) ) {
            return true;
        }
        return false;
    }

    /**
     * Routes the system back button through ptyBack, so the drawer, the dimmed menu and the
     * fragment stack are all handled before the activity can close.
     */
    @Override
    public void onBackPressed() {
        ptyBack();
    }

    /**
     * Kept private because it is only read in onCreate to attach the logout hook.
     */
    private LinearLayout layoutLogout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ptyDebug("begins");

        // Every lookup below comes after super.onCreate and each result is null-checked, so a
        // layout missing any of these views leaves the field null instead of failing.
        super.onCreate(savedInstanceState);
        navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }

        // Initialize Top Layout
        ptyLayoutTop = findViewById(R.id.layoutTop);
        ptyLayoutBottom = findViewById(R.id.layoutBottom);

        // Initialize bottom menu layout
        ptyLayoutMenu1 = findViewById(R.id.layoutMenu1);
        if (ptyLayoutMenu1 != null) {
            ptyLayoutMenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptyOnLayoutMenu1Clicked(view);
                }
            });
        }

        ptyLayoutMenu2 = findViewById(R.id.layoutMenu2);
        if (ptyLayoutMenu2 != null ) {
            ptyLayoutMenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptyOnLayoutMenu2Clicked(view);
                }
            });
        }

        ptyLayoutMenu3 = findViewById(R.id.layoutMenu3);
        if (ptyLayoutMenu3 != null) {
            ptyLayoutMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptyOnLayoutMenu3Clicked(view);
                }
            });
        }

        ptyLayoutMenu4 = findViewById(R.id.layoutMenu4);
        if (ptyLayoutMenu4 != null) {
            ptyLayoutMenu4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptyOnLayoutMenu4Clicked(view);
                }
            });
        }

        ptyLayoutMenu5 = findViewById(R.id.layoutMenu5);
        if (ptyLayoutMenu5 != null) {
            ptyLayoutMenu5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptyOnLayoutMenu5Clicked(view);
                }
            });
        }


        // Initialize top sub left layout
        ptyLayoutTopLeft = findViewById(R.id.layoutTopLeft);
        if (ptyLayoutTopLeft != null) {
            ptyLayoutTopLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptyOnLayoutTopLeftClicked(v);
                }
            });
        }
        ptyImgTopLeft = findViewById(R.id.imgTopLeft);
        ptyTxtTopLeft = findViewById(R.id.txtTopLeft);



        // Initialize top sub right layout
        ptyLayoutTopRight = findViewById(R.id.layoutTopRight);
        if (ptyLayoutTopRight != null) {
            ptyLayoutTopRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptyOnLayoutTopRightClicked(v);
                }
            });
        }
        ptyImgTopRight = findViewById(R.id.imgTopRight);
        ptyTxtTopRight = findViewById(R.id.txtTopRight);

        // Title
        ptyTxtTopTitle = findViewById(R.id.tvTitle);
        ptyImgTopTitle = findViewById(R.id.ivTitle);

        // Initialize bottom menu1
        btnBottomMenu1 = findViewById(R.id.btnBottomMenu1);
        // The bottom buttons are separate views from the layoutMenu rows above and call a separate
        // set of hooks, so a layout can use either kind.
        if (btnBottomMenu1 != null) {
            btnBottomMenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptyOnBottomMenu1Clicked(v);
                }
            });
        }

        // Initialize bottom menu2
        btnBottomMenu2 = findViewById(R.id.btnBottomMenu2);
        if (btnBottomMenu2 != null) {
            btnBottomMenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptyOnBottomMenu2Clicked(v);
                }
            });
        }

        // Initialize bottom menu3
        btnBottomMenu3 = findViewById(R.id.btnBottomMenu3);
        if (btnBottomMenu3 != null) {
            btnBottomMenu3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptyOnBottomMenu3Clicked(v);
                }
            });
        }

        // Initialize bottom menu4
        btnBottomMenu4 = findViewById(R.id.btnBottomMenu4);
        if( btnBottomMenu4 != null ) {
            btnBottomMenu4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptyOnBottomMenu4Clicked(v);
                }
            });
        }

        // Initialze bottom menu5
        btnBottomMenu5 = findViewById(R.id.btnBottomMenu5);
        if (btnBottomMenu5 != null) {
            btnBottomMenu5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptyOnBottomMenu5Clicked(v);
                }
            });
        }

        // Initialize menu item "Logout"
        layoutLogout = (LinearLayout) findViewById(R.id.layoutLogout);
        if (layoutLogout != null) {
            layoutLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptyOnLayoutLogoutClicked(view);
                }
            });
        }

        // Initialize fragment navigation
        if(findViewById(R.id.mainFragment) != null) {
            ptyFragmentManager = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.mainFragment)
                    .transactionListener(this)
                    .rootFragmentListener(this, 1)
                    .defaultTransactionOptions(FragNavTransactionOptions.newBuilder()
                            .transition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .build()
                    ).build();
        }

        // The drawer is looked up by the id of the layout root; layouts without it leave ptyDrawer
        // null, which makes ptyShowMenu and ptyHideMenu do nothing.
        if (findViewById(R.id.pty_activity_main) != null) {
            ptyDrawer = findViewById(R.id.pty_activity_main);
        } else {
            ptyDrawer = null;
        }

        // Logs package details for debugging. java.sql.Date built from epoch milliseconds prints
        // only the calendar day, so the install and update times show as dates without a time of
        // day.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Date installTime = new Date(pInfo.firstInstallTime);
            Date updateTime = new Date(pInfo.lastUpdateTime);

            ptyDebug("packageName info = " + pInfo.packageName);
            ptyDebug("versionName info = " + pInfo.versionName);
            ptyDebug("versionCode info = " + pInfo.versionCode);
            ptyDebug("installTime info = " + installTime.toString());
            ptyDebug("updateTime info = " + updateTime.toString());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;

        ptyDebug("applicationLabel = " + getApplicationInfo().loadLabel(getPackageManager()).toString() );
        ptyDebug("SDK_INT = " + android.os.Build.VERSION.SDK_INT);

        ptyDebug("finished");
    }

    /**
     * Empty default; subclasses override it to react to the drawer's logout row.
     */
    public void ptyOnLayoutLogoutClicked(View view) {

    }


    /**
     * Empty hooks for the five bottom menu rows, each called from the listener set in onCreate;
     * override only the ones the layout uses.
     */
    public void ptyOnLayoutMenu1Clicked(View v) {
    }

    public void ptyOnLayoutMenu2Clicked(View v) {
    }

    public void ptyOnLayoutMenu3Clicked(View v) {
    }

    public void ptyOnLayoutMenu4Clicked(View v) {
    }

    public void ptyOnLayoutMenu5Clicked(View v) {
    }

    /**
     * Empty hooks for the five bottom buttons, called from their listeners in onCreate.
     */
    public void ptyOnBottomMenu1Clicked(View v) {
    }

    public void ptyOnBottomMenu2Clicked(View v) {
    }

    public void ptyOnBottomMenu3Clicked(View v) {
    }

    public void ptyOnBottomMenu4Clicked(View v) {
    }

    public void ptyOnBottomMenu5Clicked(View v) {
    }

    /**
     * Shows the up arrow whenever the current fragment is not the root. For example, pushing one
     * fragment onto the root makes isRootFragment false and the arrow appears; popping back to the
     * root hides it again.
     */
    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {
        ptyDebug("begins");
        if (getSupportActionBar() != null) {
            if ( ptyFragmentManager != null ) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(!ptyFragmentManager.isRootFragment());
            }
        }
        ptyDebug("finished");
    }

    /**
     * Applies the same up-arrow rule after a tab switch.
     */
    @Override
    public void onTabTransaction(Fragment fragment, int index) {
        ptyDebug("begins");
        if (getSupportActionBar() != null) {
            if ( ptyFragmentManager != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(!ptyFragmentManager.isRootFragment());
            }
        }
        ptyDebug("finished");
    }

    /**
     * The keyboard is hidden before any branch runs, so it closes even when the back press only
     * shuts the drawer.
     */
    public void ptyBack() {
        ptyDebug("begins");
        ptyHideKeyboard();
        if (ptyDrawer != null && ptyDrawer.isDrawerOpen(Gravity.START)) {
            ptyDrawer.closeDrawer(Gravity.START);
        } else {
            // Undoing the dim reuses the views saved by the last ptyToggleDimMenu call and returns
            // early, so the fragment stack is left untouched and the closing debug line is
            // skipped.
            if (toggleDim_dimmed) {
                ptyToggleDimMenu(toggleDim_fragmentView, toggleDim_mainView, toggleDim_dimmView);
                return;
            } else if (ptyFragmentManager != null) {
                // A stack of two or more pops one fragment; with only the root left, the press
                // goes to the parent's onBackPressed.
                if (ptyFragmentManager.getCurrentStack().size() > 1) {
                    ptyFragmentManager.popFragment();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
        ptyDebug("finished");
    }

    /**
     * Forwards the tap to the fragment currently shown. The cast requires that fragment to be a
     * ptyFragment, and nothing happens when there is no fragment controller.
     */
    public void ptyOnLayoutTopLeftClicked(View v) {
        if (ptyFragmentManager != null)
            ((ptyFragment) ptyFragmentManager.getCurrentFrag()).ptyFrameOnLayoutTopLeftClicked(v);
    }

    /**
     * Same forwarding as the left slot, for the right slot.
     */
    public void ptyOnLayoutTopRightClicked(View v) {
        if ( ptyFragmentManager != null )
            ((ptyFragment) ptyFragmentManager.getCurrentFrag()).ptyFrameOnLayoutTopRightClicked(v);
    }

    /**
     * Both the text and the image are hidden first, then only what was passed is shown. For
     * example, ("Back", 0) shows only the text, while (null, 0) hides both but leaves the top bar
     * and left layout at their current visibility.
     */
    public void ptySetTopLeft(String title, @DrawableRes int resId ) {
        ptyTxtTopLeft.setVisibility(View.GONE);
        ptyImgTopLeft.setVisibility(View.GONE);

        if (resId != 0 || title != null) {
            ptyLayoutTop.setVisibility(View.VISIBLE);
            ptyLayoutTopLeft.setVisibility(View.VISIBLE);
        }

        if (title != null) {
            ptyTxtTopLeft.setVisibility(View.VISIBLE);
            ptyTxtTopLeft.setText(title);
        }

        if (resId != 0) {
            ptyImgTopLeft.setVisibility(View.VISIBLE);
            ptyImgTopLeft.setImageResource(resId);
        }
    }

    /**
     * Follows the same rules as ptySetTopLeft for the right slot; a null title and a zero resource
     * hide both items.
     */
    public void ptySetTopRight(String title, @DrawableRes int resId) {
        ptyTxtTopRight.setVisibility(View.GONE);
        ptyImgTopRight.setVisibility(View.GONE);

        if (resId != 0 || title != null) {
            ptyLayoutTop.setVisibility(View.VISIBLE);
            ptyLayoutTopRight.setVisibility(View.VISIBLE);
        }

        if (title != null) {
            ptyTxtTopRight.setVisibility(View.VISIBLE);
            ptyTxtTopRight.setText(title);
        }

        if (resId != 0) {
            ptyImgTopRight.setImageResource(resId);
            ptyImgTopRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the text title and hides the image title with INVISIBLE, so the image keeps its space
     * in the layout. Each call installs a new click listener in place of the previous one, but the
     * tap count lives in a field and carries over between calls.
     */
    public TextView ptySetTopTitle(String title) {
        ptyTxtTopTitle.setText(title);
        ptyTxtTopTitle.setVisibility(View.VISIBLE);
        if (ptyImgTopTitle != null)
            ptyImgTopTitle.setVisibility(View.INVISIBLE);

        // After ten taps on the title, posts device and app info to the error report URL
        ptyTxtTopTitle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                titleClickCount++;
                ptyDebug("titleClickCount++ = " + titleClickCount);
                // The count is checked after incrementing, so the tenth tap triggers the report
                // and resets the count to 0 for the next ten.
                if (titleClickCount > 9) {
                    titleClickCount = 0;

                    // Each value defaults to an empty string so the bundle is still filled if the
                    // package lookup fails; the model and SDK values are read inside the same try
                    // and stay empty in that case too.
                    String packageName = "";
                    String versionName = "";
                    String phoneModel = "";
                    String sdkInt = "";
                    String installTime = "";
                    String updateTime = "";

                    // Declared final so the background task below can read it.
                    final Bundle b = new Bundle();
                    ptyDeviceUuidFactory uuid = new ptyDeviceUuidFactory(ptyApplication.get());
                    String deviceId = uuid.getDeviceUuid().toString();

                    try {
                        PackageInfo pInfo = ptyApplication.get().getPackageManager().getPackageInfo(ptyApplication.get().getPackageName(), 0);
                        // Timestamp.toString gives date, time and fractional seconds, so the
                        // report carries full install and update times, unlike the date-only log
                        // in onCreate.
                        Timestamp dinstallTime = new Timestamp(pInfo.firstInstallTime);
                        Timestamp dupdateTime = new Timestamp(pInfo.lastUpdateTime);
                        installTime = dinstallTime.toString();
                        updateTime = dupdateTime.toString();
                        packageName = pInfo.packageName;
                        versionName = pInfo.versionName;
                        phoneModel = android.os.Build.MODEL;
                        sdkInt = String.valueOf(android.os.Build.VERSION.SDK_INT);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    b.putString("appType", "android");
                    b.putString("deviceId", deviceId);
                    b.putString("appUserId", ptyApplication.get().appConfig.get("userId"));
                    b.putString("installTime", installTime);
                    b.putString("updateTime", updateTime);
                    b.putString("packageName", packageName);
                    b.putString("versionName", versionName);
                    b.putString("deviceModel", phoneModel);
                    b.putString("sdkInt", sdkInt);
                    b.putString("callStack", "forCheckingDeviceInfo");
                    b.putString("pushToken", ptyApplication.get().appConfig.get("pushToken"));

                    // The post runs on a background thread because Android forbids network calls
                    // on the main thread. The toast below is shown as soon as the task starts, not
                    // when the post completes.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            HttpClient.getInstance(ptyApplication.get()).getPost(ptyUncaughException.uncaugherUrl, b);
                            return null;
                        }
                    }.execute();

                    ptyShowToast("Thanks");
                }
            }
        });

        return ptyTxtTopTitle;

    }

    /**
     * Hides the text title with INVISIBLE and shows the image. If the layout has no image title
     * view, nothing is shown and null is returned.
     */
    public ImageView ptySetTopTitle(@DrawableRes int resId) {
        ptyTxtTopTitle.setVisibility(View.INVISIBLE);
        if (ptyImgTopTitle != null) {
            ptyImgTopTitle.setVisibility(View.VISIBLE);
            ptyImgTopTitle.setImageResource(resId);
        }
        return ptyImgTopTitle;
    }

    /**
     * Returns this so top and bottom calls can be chained. Unlike the bottom variants, these two
     * assume the top layout exists.
     */
    public ptyMainActivity ptyHideTop() {
        ptyLayoutTop.setVisibility(View.GONE);
        return this;
    }

    public ptyMainActivity ptyShowTop() {
        ptyLayoutTop.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Does nothing when the layout has no bottom bar.
     */
    public ptyMainActivity ptyHideBottom() {
        if(ptyLayoutBottom != null) ptyLayoutBottom.setVisibility(View.GONE);
        return this;
    }

    public ptyMainActivity ptyShowBottom() {
        if (ptyLayoutBottom != null) ptyLayoutBottom.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Both drawer helpers do nothing when the layout has no drawer.
     */
    public void ptyHideMenu() {
        if (ptyDrawer != null) ptyDrawer.closeDrawer(Gravity.START);
    }

    public void ptyShowMenu() {
        if (ptyDrawer != null) ptyDrawer.openDrawer(Gravity.START);
    }

    /**
     * The views from the most recent ptyToggleDimMenu call, kept so ptyBack can undo the dim with
     * the same views.
     */
    View toggleDim_fragmentView;
    View toggleDim_mainView;
    View toggleDim_dimmView;

    /**
     * True while the dimmed menu is showing; ptyBack reads it to decide whether to undo the dim
     * first.
     */
    boolean toggleDim_dimmed = false;
    /**
     * Colours captured when dimming starts and restored when it ends.
     */
    String toggleDim_beforeStatusBarColor;
    int toggleDim_beforeLayoutTopColor;
    int toggleDim_beforeFragmentLayoutColor;

    // Switches between the dimmed menu state and the normal state
    public void ptyToggleDimMenu(View fragmentView, View mainView, View dimmView) {
        toggleDim_fragmentView = fragmentView;
        toggleDim_mainView = mainView;
        toggleDim_dimmView = dimmView;

        if (!toggleDim_dimmed) {
            toggleDim_dimmed = true;

            ColorDrawable beforeLayoutTopColorDrawable = (ColorDrawable) ptyLayoutTop.getBackground();
            toggleDim_beforeLayoutTopColor = beforeLayoutTopColorDrawable.getColor();
            ptyLayoutTop.setBackgroundColor(Color.BLACK);
            ptyImgTopRight.setImageResource(R.drawable.pty_icon_more_on);
            ptyLayoutTopLeft.setVisibility(View.INVISIBLE);
            ptyTxtTopTitle.setVisibility(View.INVISIBLE);

            // statusBarColor is read from the parent class as the colour in use before dimming, so
            // the undim branch can set it back.
            toggleDim_beforeStatusBarColor = statusBarColor;
            ptySetStatusBarColor("#000000");

            ColorDrawable beforeColorDrawable = ((ColorDrawable) fragmentView.getBackground());
            toggleDim_beforeFragmentLayoutColor = beforeColorDrawable.getColor();
            fragmentView.setBackgroundColor(Color.BLACK);
            mainView.setVisibility(View.GONE);
            dimmView.setVisibility(View.VISIBLE);

            Animator fadeIn = AnimatorInflater.loadAnimator(this, R.animator.pty_animator_fade_in);
            fadeIn.setTarget(dimmView);
            fadeIn.setDuration(500);
            fadeIn.start();
        } else {
            toggleDim_dimmed = false;
            ptyLayoutTop.setBackgroundColor(toggleDim_beforeLayoutTopColor);
            ptyImgTopRight.setImageResource(R.drawable.pty_icon_more);
            ptyLayoutTopLeft.setVisibility(View.VISIBLE);
            ptyTxtTopTitle.setVisibility(View.VISIBLE);
            ptySetStatusBarColor(toggleDim_beforeStatusBarColor);
            fragmentView.setBackgroundColor(toggleDim_beforeFragmentLayoutColor);
            mainView.setVisibility(View.VISIBLE);
            dimmView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every title listener installed by ptySetTopTitle, so taps are counted across
     * calls.
     */
    private int titleClickCount = 0;
}
