/*
 * An activity that hosts a FragNav-managed fragment stack in R.id.mainFragment. The stack has a
 * single root tab and uses fade transitions. Subclasses must override getRootFragment. The Back
 * key pops fragments until only the root is left, and then falls back to the default back
 * behaviour. After each transaction, the action bar's up arrow is shown only when the current
 * fragment is not the root.
 */
package com.jalrania.platyFramework;

import android.os.Bundle;
import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class ptyFragmentActivity extends ptyActivity
		implements FragNavController.TransactionListener,
				   FragNavController.RootFragmentListener
{
    private FragNavController ptyFragmentManager;

	/**
	 * Registers itself as the application's current activity as soon as it is constructed.
	 */
	public ptyFragmentActivity()
	{
		ptyApplication.get().currentActivity = this;
		api = ptyApplication.get().api;
	}

	@Override
	public Fragment getRootFragment(int index) {
		// Throws on purpose so that any subclass which does not override it fails at startup.
		throw new IllegalStateException("[platyFramework] getRootFragment를 Override 하십시오. Need to send an index that we know");
	}

	@Override
	public void onBackPressed() {
		ptyBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing savedInstanceState lets FragNav restore its stacks. A root count of 1 means
		// getRootFragment is only asked for index 0.
		ptyFragmentManager = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.mainFragment)
				.transactionListener(this)
				.rootFragmentListener(this, 1)
				.defaultTransactionOptions(FragNavTransactionOptions.newBuilder().transition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).build())
				.build();
	}

	@Override
	public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType)
	{
		Log.d("platyFramework", "ptyMainActivity::onFragmentTransaction() begins");
		// If we have a backstack, show the back button
		if (getSupportActionBar() != null && ptyFragmentManager != null) {
			// The up arrow is shown when the current fragment is not the root, that is, when there
			// is something to pop.
			getSupportActionBar().setDisplayHomeAsUpEnabled(!ptyFragmentManager.isRootFragment());
		}
		Log.d("platyFramework", "ptyMainActivity::onFragmentTransaction() finished");
	}

	@Override
	public void onTabTransaction(Fragment fragment, int index)
	{
		// If we have a backstack, show the back button
		Log.d("platyFramework", "ptyMainActivity::onTabTransaction() begins");
		if (getSupportActionBar() != null && ptyFragmentManager != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(!ptyFragmentManager.isRootFragment());
		}
		Log.d("platyFramework", "ptyMainActivity::onTabTransaction() finished");
	}

	public void ptyBack()
	{
		// With [root, detail], the detail fragment is popped. With [root] alone,
		// super.onBackPressed applies the default behaviour, which usually finishes the activity.
		if (ptyFragmentManager.getCurrentStack().size() > 1)
		{
			ptyFragmentManager.popFragment();
		}
		else
		{
			super.onBackPressed();
		}

	}
}
