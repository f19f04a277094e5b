package fragment;

import androidx.fragment.app.Fragment;

/**
 * Implemented by objects that expose their fragment to callers.
 */
public abstract interface FragmentHolder
{
  public abstract Fragment getAssociatedFragment();
}
