/*
 * Sets up the home screen: a three-page ViewPager whose pages are MainActivityMainFragment
 * instances for board one, board two and favorites, plus a row of three tappable top tabs kept in
 * step with it. onCreate sets up the inherited title bar from api.mobileAppConfig, either loading
 * a title image URL with Glide or showing the appTitle text. It then wires the pager adapter, a
 * page listener and a shared tab click listener, and both of those routes end in updateTopMenu,
 * which lights one tab indicator. The top-right icon opens MoreActivity, each resume clears the
 * badge count, and destruction marks the application as not initialized.
 */
package com.jalrania.dortatorFramework;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalrania.platyFramework.ptyApplication;
import com.jalrania.platyFramework.ptyDeviceUuidFactory;
import com.jalrania.platyFramework.ptyMainActivity;

public class MainActivity extends ptyMainActivity {

    /**
     * Supplies the three page fragments; pager positions 0, 1 and 2 become the same section
     * numbers in MainActivityMainFragment.
     */
    private PagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private RelativeLayout rlTopMenu1;
    private RelativeLayout rlTopMenu2;
    private RelativeLayout rlTopMenu3;
    private ImageView ivTopMenu1;
    private TextView  tvTopMenu1;
    private ImageView ivTopMenu2;
    private TextView  tvTopMenu2;
    private ImageView ivTopMenu3;
    private TextView  tvTopMenu3;
    /**
     * Shared by all three tab containers; it reads the page index from the tapped view's tag.
     */
    private View.OnClickListener ivTopMenuClicked;

    public MainActivity() {
        // The layout id is set at construction, before onCreate calls super.onCreate and then
        // looks up R.id.container and the tab views.
        ptySetContentViewId(R.layout.main_activity);
    }

    @Override
    public Fragment getRootFragment(int instance) {
        // Root fragment for the inherited frame; the instance number is passed through as the
        // section number.
        return MainActivityMainFragment.newInstance(instance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.ptySetTopLeft("", 0);
        this.ptySetTopRight("", R.drawable.main_icon_more);
        this.ptySetTopTitle(R.drawable.main_title);
        this.ptyHideBottom();
        this.ptySetStatusBarColor("#FF000000");
        this.ptyLayoutTop.setBackgroundColor(Color.WHITE);

        // A non-empty mainTitleImageUrl wins: the text title is hidden and the image is loaded
        // with Glide, caching the downloaded source on disk. Otherwise the appTitle text is shown
        // and the image view is hidden.
        if (api.mobileAppConfig.get("mainTitleImageUrl").length() > 0) {
            this.ptyDebug("mainTitle to " + api.mobileAppConfig.get("mainTitleImageUrl"));
            ptyTxtTopTitle.setVisibility(View.GONE);
            Glide.with(this.getActivity()).load(api.mobileAppConfig.get("mainTitleImageUrl")).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ptyImgTopTitle);
        } else {
            this.ptyDebug("mainTitle to " + api.mobileAppConfig.get("appTitle"));
            ptyTxtTopTitle.setVisibility(View.VISIBLE);
            ptyTxtTopTitle.setText(api.mobileAppConfig.get("appTitle"));
            ptyImgTopTitle.setVisibility(View.GONE);
        }

        // ANDROID_ID and the factory's device UUID are only written to the debug log; neither
        // value is kept.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.ptyDebug("Android ID : " + androidId);

        ptyDeviceUuidFactory uuidFactory = new ptyDeviceUuidFactory(this);
        this.ptyDebug("Android ID2 : " + uuidFactory.getDeviceUuid());

        mSectionsPagerAdapter = new PagerAdapter(this.getSupportFragmentManager());

        mViewPager = (ViewPager) this.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during a drag. position is the leftmost visible page, so the
                // highlight stays on the page being left until the next page settles at offset 0.
                updateTopMenu(position);
            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rlTopMenu1 = (RelativeLayout)this.findViewById(R.id.rlTopMenu1);
        rlTopMenu2 = (RelativeLayout)this.findViewById(R.id.rlTopMenu2);
        rlTopMenu3 = (RelativeLayout)this.findViewById(R.id.rlTopMenu3);
        ivTopMenu1 = (ImageView)this.findViewById(R.id.ivTopMenu1);
        tvTopMenu1 = (TextView)this.findViewById(R.id.tvTopMenu1);
        ivTopMenu2 = (ImageView)this.findViewById(R.id.ivTopMenu2);
        tvTopMenu2 = (TextView)this.findViewById(R.id.tvTopMenu2);
        ivTopMenu3 = (ImageView)this.findViewById(R.id.ivTopMenu3);
        tvTopMenu3 = (TextView)this.findViewById(R.id.tvTopMenu3);

        // The first two labels come from board1_title and board2_title in the config. The third is
        // fixed, and is in Korean only when application.language equals "korean" exactly.
        this.tvTopMenu1.setText(api.mobileAppConfig.get("board1_title"));
        this.tvTopMenu2.setText(api.mobileAppConfig.get("board2_title"));
        if (application.language.equals("korean")) {
            this.tvTopMenu3.setText("즐겨찾기");
        } else {
            this.tvTopMenu3.setText("Favorite");
        }

        // Tags hold the page index each tab opens. The click listener casts them back to int, so
        // they must stay Integer values matching the adapter positions 0 to 2.
        rlTopMenu1.setTag(0);
        rlTopMenu2.setTag(1);
        rlTopMenu3.setTag(2);

        this.ivTopMenuClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is set directly here, in addition to the page listener's scroll
                // callbacks.
                int pos = (int) v.getTag();
                updateTopMenu(pos);
                mViewPager.setCurrentItem(pos);
            }
        };
        rlTopMenu1.setOnClickListener(this.ivTopMenuClicked);
        rlTopMenu2.setOnClickListener(this.ivTopMenuClicked);
        rlTopMenu3.setOnClickListener(this.ivTopMenuClicked);
    }

    @Override
    protected void onDestroy() {
        // 엑티비티가 메모리에서 제거될때는 어플리이션을 초기화상태로 해야함.
        ((dortatorApplication)this.getApplication()).initialized = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Clears the application's badge count each time the screen returns to the foreground,
        // before the inherited onResume runs.
        ptyApplication.get().setBadgeCount(0);
        super.onResume();
    }

    @Override
    public void ptyOnLayoutTopRightClicked(View view) {
        // Inherited handling runs first, then MoreActivity is started on top of this screen.
        super.ptyOnLayoutTopRightClicked(view);
        Intent i = new Intent(this, MoreActivity.class);
        this.startActivity(i);
    }

    /**
     * All three indicators are reset to off, then at most one is set on; a position outside 0 to 2
     * leaves every tab off. Example: position 1 turns tab 2 on and tabs 1 and 3 off.
     */
    public void updateTopMenu(int position) {
        ivTopMenu1.setImageResource(R.drawable.topmenu_off);
        ivTopMenu2.setImageResource(R.drawable.topmenu_off);
        ivTopMenu3.setImageResource(R.drawable.topmenu_off);

        if (position == 0) {
            ivTopMenu1.setImageResource(R.drawable.topmenu_on);
        }
        if (position == 1) {
            ivTopMenu2.setImageResource(R.drawable.topmenu_on);
        }
        if (position == 2) {
            ivTopMenu3.setImageResource(R.drawable.topmenu_on);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not yet in the fragment
     * manager, and reuses it afterwards.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MainActivity.this.ptyDebug("PagerAdapter::getItem = " + position);
            return MainActivityMainFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three top tabs and the three section numbers the
            // fragment handles.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are supplied; the custom tab row takes their place.
            return null;
        }
    }
}
