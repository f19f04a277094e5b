/*
 * Returns the two module classes in a list that Arrays.asList backs with an array. Its size is
 * fixed, so callers can read it or replace items but not add or remove entries.
 */
package expo.modules;

import app.ftp.ReactNativeKookitModule;
import app.ftp.MediaUtilsModule;
import expo.modules.kotlin.modules.Module;
import java.util.Arrays;
import java.util.List;

/** The Expo modules that the project holds (the autolinking list of Expo modules). */
public class ExpoModulesPackageList {
  public static List<Class<? extends Module>> getModulesList() {
    return Arrays.<Class<? extends Module>>asList(
      ReactNativeKookitModule.class,
      MediaUtilsModule.class
    );
  }
}
