package com.evlarix.kdxchange.service;

/**
 * A discovered endpoint that also reports its service type.
 */
public interface KDXchangeServiceEndpoint extends Endpoint {
	

	public String getServiceType();
	
}
