// Stand-in for media3's androidx.media3.session.MediaSessionService. There is no binder: a
// controller in this process connects to the service in-process. The first connection creates the
// service declared in the manifest and runs its onCreate, as Android does when a controller binds.
package androidx.media3.session;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaSessionService extends Service {
  private static final Map<ComponentName, MediaSessionService> running = new HashMap<>();

  public abstract MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo);

  @Override
  public IBinder onBind(Intent intent) {
    // Returns null, unlike media3, whose onBind hands the session's binder to binding controllers.
    return null;
  }

  @Override
  public void onDestroy() {
    synchronized (MediaSessionService.class) {
      running.values().remove(this);
    }
    super.onDestroy();
  }

  /** The running service of component in context's application, created when there is none. */
  static synchronized MediaSessionService bind(Context context, ComponentName component)
      throws ReflectiveOperationException, PackageManager.NameNotFoundException {
    Context application = context.getApplicationContext();
    MediaSessionService service = running.get(component);
    if (service != null && service.getBaseContext() == application) return service;
    application.getPackageManager().getServiceInfo(component, 0);
    service = (MediaSessionService) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance();
    service.attachBaseContext(application);
    running.put(component, service);
    service.onCreate();
    return service;
  }
}
