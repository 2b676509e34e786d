/*
 * Contract for a discovered network service: its name, address and port. The nested Util class
 * derives a device id and a readable device name from an InetAddress.
 */
package com.evlarix.kdxchange.service;

import java.net.InetAddress;

public interface Endpoint {
	
	static public class Util {
		static public String getDeviceId(InetAddress addr) {
	        byte[] mac = addr.getAddress();
	        StringBuilder sb = new StringBuilder();
	        for (int i=0; i<mac.length; ++i) {
	            if (i > 0) {
	                sb.append(':');
	            }
	            sb.append(String.format("%02x", mac[i] & 0x0ff));
	        }
	        return sb.toString();
	    }
		
		static public String getDeviceName(InetAddress addr) {
		    String deviceName = addr.getHostName();
			String[] parts = deviceName.split("\\.");
	        try {
	            Integer.parseInt(parts[0]);
	        }
	        catch (NumberFormatException nfe) {
	        	deviceName = parts[0];
	        }
	        
	        return deviceName;
		}
	}
	
	public String getServiceName();
	
	public InetAddress getInetAddress();
	
	public int getPortNumber();
	
}
