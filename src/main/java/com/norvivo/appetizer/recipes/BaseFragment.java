/*
 * Abstract base fragment giving subclasses typed access to App through their host activity.
 */
package com.norvivo.appetizer.recipes;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	protected static final String TAG = "FRAGMENT";

    public App getApp() {
        // Needs an attached fragment, since getActivity is null otherwise.
        return (App)getActivity().getApplication();
    }
}
