/*
 * Stand-in for the host desktop program's plug-in API, which is not in this tree and can't be had:
 * the host finds each KdxAppService through java.util.ServiceLoader and asks it for its app.
 */
package com.evlarix.kdxplore.services;

public interface KdxAppService {

    KdxApp createKdxApp(KdxPluginInfo pluginInfo) throws Exception;
}
