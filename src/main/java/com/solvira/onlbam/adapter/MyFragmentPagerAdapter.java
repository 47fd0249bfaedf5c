/*
 * Keeps an ordered, growable list of fragments and serves it to a ViewPager through
 * FragmentPagerAdapter. Every add or clear notifies the pager. The id and position overrides make
 * the pager rebuild its pages rather than reuse fragments cached by position.
 */
package com.solvira.onlbam.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are added and cleared at any time, also after the adapter is attached to its ViewPager.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * List order is page order. getItem, getCount and getItemId all read this list, so a position
	 * is simply an index into it.
	 */
	private final ArrayList<Fragment> mItems = new ArrayList<>();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addItem(Fragment f) {
		mItems.add(f);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	// The fragment tag is built from this id, so a new fragment at an old position is not mistaken
	// for the detached old one.
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(mItems.get(position));
	}

	// Lets the pager drop pages that are gone after clear.
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}
}
