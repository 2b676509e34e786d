package com.evlarix.kdxplore.dartviewer.markerfile;

/**
 * The loading of the meta data was not able to read in the specified meta data name,
 * this does not mean there was no meta data data that represents it it just could not be read, 
 * made to fit the files schema or was new (and does not contain any data by default)
 */
@SuppressWarnings("serial")
public class MetaDataNameNotFoundException extends Exception {

}
