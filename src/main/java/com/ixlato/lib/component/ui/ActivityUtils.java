/*
 * Static helpers that build and commit fragment transactions and start activities with a scale-up
 * transition from a view. Shorter add and replace overloads delegate to longer ones. Their
 * defaults are the R.id.fragment_container container, no tag, and the slide animations from
 * setAnimation. Every transaction uses commit(), so it runs later on the main thread, and calling
 * it after the host has saved its state throws IllegalStateException. Back-stack entries are
 * always added with a null name.
 */
package com.ixlato.lib.component.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlato.lib.component.R;

public class ActivityUtils
{
	public static FragmentTransaction setAnimation(FragmentTransaction transaction)
	{
		// The argument order is enter, exit, popEnter, popExit: the new fragment slides in from
		// the right while the old one slides out to the left, and popping reverses the direction.
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		return transaction;
	}


	@SuppressWarnings("unused")
	public static void restoreFragmentIfPossible(FragmentManager fm,
			Bundle savedInstanceState,
			String fragmentTag)
	{
		Fragment newFragment = fm.findFragmentByTag(fragmentTag);

		// Does nothing when no fragment has the tag or it is already added.
		if (newFragment != null && !newFragment.isAdded())
		{
			fm.beginTransaction().attach(newFragment).commit();
		}
	}


	public static void removeFragment(FragmentManager fm,
			Fragment currentFragment)
	{
		FragmentTransaction ft = fm.beginTransaction();

		setAnimation(ft);

		ft.remove(currentFragment);

		ft.commit();
	}


	public static void replaceFragment(FragmentManager fm, Fragment nextFragment, boolean addToBackStack)
	{
		// Defaults to no tag, and the next overload adds animation.
		ActivityUtils.replaceFragment(fm, nextFragment, null, addToBackStack);
	}


	public static void replaceFragment(FragmentManager fm, Fragment nextFragment, String fragmentTag, boolean addToBackStack)
	{
		ActivityUtils.replaceFragment(fm, nextFragment, fragmentTag, addToBackStack, true);
	}


	public static void replaceFragment(FragmentManager fm, Fragment nextFragment, String fragmentTag, boolean addToBackStack, boolean animate)
	{
		FragmentTransaction ft = fm.beginTransaction();

		if (animate)
		{
			ActivityUtils.setAnimation(ft);
		}

		// Replaces whatever is in R.id.fragment_container, so the host layout must contain a view
		// with that id.
		ft.replace(R.id.fragment_container, nextFragment, fragmentTag);

		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}

		ft.commit();
	}


	public static void replaceFragment(FragmentManager fm,
			@SuppressWarnings("SameParameterValue") int fragmentContainerId,
			Fragment nextFragment,
			String fragmentTag,
			boolean addToBackStack,
			boolean animate,
			@SuppressWarnings("SameParameterValue") int enter,
			@SuppressWarnings("SameParameterValue") int exit,
			int popEnter, int popExit)
	{
		FragmentTransaction ft = fm.beginTransaction();

		if (animate)
		{
			// Four-way animations need both pop ids above zero; otherwise enter and exit above
			// zero give two-way animations; if neither holds, no animation is set even when
			// animate is true. For example, enter=a, exit=b, popEnter=0, popExit=0 calls
			// setCustomAnimations(a, b), and popping runs without custom animation.
			if (popEnter > 0 && popExit > 0)
			{
				ft.setCustomAnimations(enter, exit, popEnter, popExit);
			}
			else if (enter > 0 && exit > 0)
			{
				ft.setCustomAnimations(enter, exit);
			}
		}

		ft.replace(fragmentContainerId, nextFragment, fragmentTag);

		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}

		ft.commit();
	}


	@SuppressWarnings("unused")
	public static void replaceFragment(FragmentManager fm,
			int fragmentContainerId,
			@SuppressWarnings("SameParameterValue") Fragment nextFragment,
			String fragmentTag,
			boolean addToBackStack,
			boolean animate)
	{
		FragmentTransaction ft = fm.beginTransaction();

		if (animate)
		{
			ActivityUtils.setAnimation(ft);
		}

		ft.replace(fragmentContainerId, nextFragment, fragmentTag);

		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}

		ft.commit();
	}


	@SuppressWarnings("unused")
	public static void addFragment(FragmentManager fm,
			Fragment nextFragment,
			boolean addToBackStack)
	{
		ActivityUtils.addFragment(fm, nextFragment, null, addToBackStack);
	}


	@SuppressWarnings("SameParameterValue")
	public static void addFragment(FragmentManager fm, Fragment nextFragment, String fragmentTag, boolean addToBackStack)
	{
		ActivityUtils.addFragment(fm, nextFragment, fragmentTag, addToBackStack, true);
	}


	public static void addFragment(FragmentManager fm, Fragment nextFragment, String fragmentTag, boolean addToBackStack, boolean animate)
	{
		FragmentTransaction ft = fm.beginTransaction();

		if (animate)
		{
			ActivityUtils.setAnimation(ft);
		}

		// Add keeps the fragment already in the container and places the new one over it, unlike
		// replace.
		ft.add(R.id.fragment_container, nextFragment, fragmentTag);

		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}

		ft.commit();
	}


	@SuppressWarnings("unused")
	public static void addFragment(FragmentManager fm,
			int fragmentContainerId,
			Fragment nextFragment,
			String fragmentTag,
			boolean addToBackStack,
			boolean animate,
			int enter, int exit, int popEnter, int popExit)
	{
		FragmentTransaction ft = fm.beginTransaction();

		if (animate)
		{
			// Same animation choice as the replace overload: both pop ids above zero select four
			// ids, else enter and exit above zero select two.
			if (popEnter > 0 && popExit > 0)
			{
				ft.setCustomAnimations(enter, exit, popEnter, popExit);
			}
			else if (enter > 0 && exit > 0)
			{
				ft.setCustomAnimations(enter, exit);
			}
		}

		ft.add(fragmentContainerId, nextFragment, fragmentTag);

		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}

		ft.commit();
	}


	@SuppressWarnings("SameParameterValue")
	public static void addFragment(FragmentManager fm,
			int fragmentContainerId,
			Fragment nextFragment,
			String fragmentTag,
			boolean addToBackStack,
			boolean animate)
	{
		FragmentTransaction ft = fm.beginTransaction();

		if (animate)
		{
			ActivityUtils.setAnimation(ft);
		}

		ft.add(fragmentContainerId, nextFragment, fragmentTag);

		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}

		ft.commit();
	}


	public static void startActivity(Context ctx, View v, Intent intent)
	{
		// Passes the view's own bounds as the start rectangle of the scale-up; the start offsets
		// are relative to the view itself.
		ActivityCompat.startActivity(ctx, intent, ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle());
	}


	public static void startActivityForResultFragment(Fragment fragment, View v, Intent intent, int requestCode)
	{
		// Uses the fragment's own call, so the result is delivered to that fragment's
		// onActivityResult.
		fragment.startActivityForResult(intent, requestCode, ActivityOptionsCompat.makeScaleUpAnimation(v,
				0,
				0,
				v.getWidth(),
				v.getHeight()).toBundle());
	}


	@SuppressWarnings("unused")
	public static void startActivityFragment(Fragment fragment, View v, Intent intent)
	{
		fragment.startActivity(intent, ActivityOptionsCompat.makeScaleUpAnimation(v,
				0,
				0,
				v.getWidth(),
				v.getHeight()).toBundle());
	}


	public static void startActivityForResult(Activity activity, View v, Intent intent, int requestCode)
	{
		// The result is delivered to the activity's onActivityResult.
		ActivityCompat.startActivityForResult(activity, intent, requestCode, ActivityOptionsCompat.makeScaleUpAnimation(v,
				0,
				0,
				v.getWidth(),
				v.getHeight()).toBundle());
	}
}
