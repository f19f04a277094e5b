// Stand-in for androidx.mediarouter's MediaRouteDialogFactory (androidx.mediarouter.app): the
// project only names the type.
package androidx.mediarouter.app;

public class MediaRouteDialogFactory {
}
