// Stand-in for androidx's androidx.fragment.app.Fragment (Google's repository is not reachable).
package androidx.fragment.app;

/**
 * Empty, unlike AndroidX's Fragment with its lifecycle and views.
 */
public class Fragment {}
