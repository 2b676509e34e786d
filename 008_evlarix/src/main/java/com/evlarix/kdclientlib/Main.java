/*
 * Prints the library's version string and exits with status 0.
 */
package com.evlarix.kdclientlib;

public class Main 
{
	private static final String VERSION = "1.4";
	
    public static void main( String[] args )
    {
        System.out.println( "kdclientlib version " + VERSION );
        System.exit(0);
    }
}
