package com.evlarix.kdxchange.service;

import java.util.List;

/**
 * Discovers KDXchange service endpoints, waiting up to timeoutMillis.
 */
public interface KDXchangeServiceLookup {

    public List<? extends KDXchangeServiceEndpoint> discoverServices(long timeoutMillis);

}
