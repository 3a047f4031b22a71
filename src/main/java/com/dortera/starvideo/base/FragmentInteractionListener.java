package com.dortera.starvideo.base;

/**
 * Marks an activity that can host a RecyclerFragment.
 */
public interface FragmentInteractionListener {
}
