/*
 * Service entry point with a no-argument constructor that creates a DartviewApp for the plugin
 * info it is given.
 */
package com.evlarix.snpviewer.kdx;

import com.evlarix.kdxplore.dartviewer.app.DartviewApp;
import com.evlarix.kdxplore.services.KdxApp;
import com.evlarix.kdxplore.services.KdxAppService;
import com.evlarix.kdxplore.services.KdxPluginInfo;

public class SnpViewerAppService implements KdxAppService {

  public SnpViewerAppService() {
  }

  @Override
  public KdxApp createKdxApp(KdxPluginInfo pluginInfo) throws Exception {
    return new DartviewApp(pluginInfo);
  }
}
