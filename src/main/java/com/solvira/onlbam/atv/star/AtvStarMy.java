/*
 * Root screen of the 밤스타그램 tab. init builds the SlideTabView tabs and the pager adapter with two
 * FrgBoard lists in matching order. A tab tap goes through setPageTab, which moves the pager and
 * refreshes that list, while a swipe only updates _selectedIndex and the highlight. onResume
 * refreshes the shown list on every return after the first resume.
 */
package com.solvira.onlbam.atv.star;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvira.onlbam.R;
import com.solvira.onlbam.adapter.MyFragmentPagerAdapter;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.frg.FrgBoard;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.view.SlideTabView;

import org.json.JSONObject;

/**
 * My 밤스타그램 with two tabs: "내가 쓴 글" at index 0 (FrgBoard "mine") and "좋아요 한 글" at
 * index 1 (FrgBoard "like"). The top-right button opens the writing screen.
 */
public class AtvStarMy extends AtvBase {
    private MyFragmentPagerAdapter _adapter = null;
    private SlideTabView _slideTab = null;
    private ViewPager _pager = null;
    /**
     * Stays -1 until the first resume has passed, so the lists that load themselves on creation
     * are not loaded twice.
     */
    private int _selectedIndex = -1;

    @Override
    protected void setView() {
        setView(R.layout.atv_star_my);
    }

    @Override
    protected void findView() {
        _slideTab = findViewById(R.id.slideTab);
        _pager = findViewById(R.id.pager);
    }

    @Override
    protected void init() {
        // As a root screen, its back button is hidden, and back asks before exiting when this is
        // the only screen in the task.
        _canFinish = true;
        _menuIndex = 1;
        _txtTopTitle.setText("밤스타그램");
        _btnTopRight.setImageResource(R.drawable.bt_camera_big);
        _btnTopRight.setVisibility(View.VISIBLE);

        _adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // Tabs must be added in the same order as the fragments added to the adapter below.
        _slideTab.setTabViewCount(2);
        _slideTab.addTab("내가 쓴 글");
        _slideTab.addTab("좋아요 한 글");

        _adapter.addItem(new FrgBoard("mine", "내가 쓴 글"));
        _adapter.addItem(new FrgBoard("like", "좋아요 한 글"));
        // The page listener is only added later in configureListener, so the first tab is marked
        // here directly.
        _slideTab.setTabOn(0);
        _pager.setAdapter(_adapter);
        _pager.setCurrentItem(0);
    }

    private void setPageTab(int pos) {
        _selectedIndex = pos;
        _pager.setCurrentItem(pos);
        _slideTab.setTabOn(pos);

        // getItem returns the instance held in the adapter's list, not a new one.
        FrgBase frg = (FrgBase) _adapter.getItem(pos);
        // A tap reloads the list even when that tab was already selected.
        if (frg != null) frg.refresh();

        LogUtil.d("pos ::: " + pos);
    }

    //==========================================================================//
    // Listener (override)
    //==========================================================================//

    @Override
    protected void configureListener() {
        // Writing opens on top of this screen. Coming back from it runs onResume, which reloads
        // the shown list.
        _btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvStarWrite.class);
                startActivity(intent);
            }
        });

        _slideTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View v, int pos, JSONObject obj) {
                setPageTab(pos);
            }
        });

        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe only records the index and moves the highlight. Unlike a tap, it does
                // not refresh the list.
                _selectedIndex = position;
                LogUtil.d("onPageSelected : " + position);
                _slideTab.setTabOn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //==========================================================================//
    // Lifecycle
    //==========================================================================//
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a post (like changed) or from writing reloads the shown list.
        if (_selectedIndex > -1) {
            // Any exception from the cast or the refresh is printed, and the resume goes on.
            try {
                FrgBase frg = (FrgBase) _adapter.getItem(_selectedIndex);
                if (frg != null) frg.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For example, a first resume on page 0 records 0, so a later return from a post
            // refreshes page 0's list.
            _selectedIndex = _pager.getCurrentItem();
        }
    }
}
