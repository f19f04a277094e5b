/*
 * Builds a new mutable list on each call, holding fresh instances of the Expo modules package, the
 * track player package and the enriched markdown package, in that order.
 */
package com.facebook.react;

import android.app.Application;
import com.norrivo.trackplayer.TrackPlayerPackage;
import com.swmansion.enriched.markdown.EnrichedMarkdownPackage;
import expo.modules.ExpoModulesPackage;
import java.util.ArrayList;
import java.util.Arrays;

/** The autolinking list: the React packages that the project holds. */
public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new ExpoModulesPackage(),
      new TrackPlayerPackage(),
      new EnrichedMarkdownPackage()
    ));
  }
}
