/*
 * Keeps a map from position to fragment for the pager's live pages. instantiateItem records each
 * fragment the base adapter returns, in the registry that Application.getRegistry gives for the
 * container's context. destroyItem removes it again, and getRegisteredFragment reads it back,
 * giving null for a position with no page.
 */
package com.velrotor.reader.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velrotor.reader.Application;

/**
 * A pager adapter that registers the page fragments it makes with its screen's registry, so the
 * screen can reach the fragment of a position.
 */
public abstract class RegisteringFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The page fragments of one screen by position.
     */
    public static class Registry {
        private final SparseArray<Fragment> fragments = new SparseArray<>();

        public void register(int position, Fragment fragment) {
            fragments.put(position, fragment);
        }

        public void unregister(Fragment fragment) {
            // Looked up by value rather than by position, so the fragment is removed wherever it
            // was registered; a fragment not in the map leaves the map unchanged.
            int index = fragments.indexOfValue(fragment);
            if (index >= 0) {
                fragments.removeAt(index);
            }
        }

        public Fragment get(int position) {
            return fragments.get(position);
        }
    }

    private Registry registry = new Registry();

    public RegisteringFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Replaced at each instantiation, so destroyItem and getRegisteredFragment use the
        // registry of the last container seen. Before any page is made they use the empty registry
        // the field starts with.
        registry = Application.getRegistry(container.getContext());
        registry.register(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registry.unregister((Fragment) object);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registry.get(position);
    }
}
