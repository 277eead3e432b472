/*
 * Lets a host activity learn which BaseFragment has just started.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

public interface FragmentInterface {
	void currentFragmentChangeListener(BaseFragment fragment);
}
