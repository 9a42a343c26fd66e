/*
 * Keeps a position-to-fragment record of the pages a FragmentStatePagerAdapter currently holds:
 * instantiateItem stores whatever fragment the base adapter returns, and destroyItem drops that
 * entry before the base class tears the page down.
 */
package com.lorbelix.pib.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentAdapter extends FragmentStatePagerAdapter {


    /**
     * Keyed by page position; only pages that have been instantiated and not yet destroyed are
     * present.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
