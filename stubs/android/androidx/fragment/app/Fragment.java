/*
 * Stand-in for androidx.fragment's Fragment: the framework android.app.Fragment under the AndroidX
 * name (getActivity, getContext and the lifecycle are the framework's), so that a layout's
 * {@code <fragment>} element can create it.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
