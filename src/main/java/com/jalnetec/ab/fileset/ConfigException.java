package com.jalnetec.ab.fileset;

/**
 * The class that represents exeptions thrown while reading configuration information from content returned by Fileset.getConfigData().<br>
 * 
 * @see Fileset
 */
public class ConfigException extends Exception {

    /**
     * The message is passed through unchanged; ConfigElementImpl uses the underlying exception's
     * message here.
     */
    public ConfigException(String message) {
        super(message);
    }
}
