/*
 * Holds a PresetUpdateService and exposes its private stopService only through the static
 * accessStopService, which passes the service to IntegrityChecker.getState. Instances come from
 * the public constructor, which ignores its AccessMarker argument.
 */
package app.util;

import com.welbenix.android.presetupdater.service.PresetUpdateService;

public final class PresetServiceStopper {
      public final PresetUpdateService service;

      private PresetServiceStopper(PresetUpdateService service) {
         this.service = service;
      }

      private void stopService() {
         IntegrityChecker.getState(this.service);
      }

      public PresetServiceStopper(PresetUpdateService service, AccessMarker marker) {
         this(service);
      }

      public static void accessStopService(PresetServiceStopper stopper) {
         stopper.stopService();
      }
}
