// Stand-in for media3's androidx.media3.session.SessionCommand: a custom command by action name.
package androidx.media3.session;

import android.os.Bundle;

public final class SessionCommand {
  public final String customAction;
  public final Bundle customExtras;

  public SessionCommand(String action, Bundle extras) {
    this.customAction = action;
    this.customExtras = extras;
  }
}
