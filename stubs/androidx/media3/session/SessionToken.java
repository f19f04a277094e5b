// Stand-in for media3's androidx.media3.session.SessionToken: names the session service to connect to.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;

public final class SessionToken {
  final ComponentName componentName;

  public SessionToken(Context context, ComponentName serviceComponent) {
    this.componentName = serviceComponent;
  }
}
