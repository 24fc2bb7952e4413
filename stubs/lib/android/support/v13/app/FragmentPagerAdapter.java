/*
 * Stand-in for support-v13's FragmentPagerAdapter, which no registry here serves. The app only
 * tests adapters against this type, so it holds no members of its own.
 */
package android.support.v13.app;

import android.support.v4.view.PagerAdapter;

/**
 * Unlike support-v13's class, this one has no FragmentManager constructor, no getItem and no page
 * handling.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
}
