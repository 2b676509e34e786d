package com.evlarix.kdxchange.service;

import java.io.InputStream;
import java.util.function.Supplier;

/**
 * Client side of the exchange service. Request methods return a request id that is matched by the
 * listener callbacks.
 */
public interface KDXchangeConnection {
	
	public String getClientVersion();
	public String getEndpointVersion();
	public String getRequestToken();
	
    public void addKDXchangeConnectionListener(KDXchangeConnectionListener l);
    public void removeKDXchangeConnectionListener(KDXchangeConnectionListener l);
    
    
    /**
     * Connect to the remote service url.
     * @param serverUrl url of service
     * @param timeoutMillis how long to wait
     */
    public void connectToServer(String serverUrl, long timeoutMillis) throws ConnectException;
    
    public void setRequestTimeoutMillis(long millis);
    
    public long getRequestTimeoutMillis();
    
    /**
     * Results arrive through filesAvailable or requestFailed with the returned id.
     */
    public Object listFileItems() throws RequestException;

    public Object getFileItem(KDXchangeFileItem asOfItem) throws RequestException;

    /**
     * @param dataSupplier provides the data to upload.
     */
    public Object uploadData(Supplier<InputStream> dataSupplier) throws RequestException;
    
    public void disconnect();
    
    public boolean isConnected();
}
