/*
 * Exposes the Fragment that an implementing object is associated with.
 */
package fragment;

import androidx.fragment.app.Fragment;

public interface FragmentHolder
{
  Fragment getAssociatedFragment();
}
