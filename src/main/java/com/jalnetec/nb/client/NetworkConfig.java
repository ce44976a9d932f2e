/*
 * Holds the settings a client needs to reach its server: identity strings (token, carrier, device,
 * locale, mdn), host name and port, a compression flag, a servlet table, and a table of named
 * properties. Most setters for identity strings refuse null. isComplete reports whether six of
 * these fields are all set.
 */
package com.jalnetec.nb.client;

import java.util.Hashtable;

public class NetworkConfig
{
    /**
     * Shared Boolean instances; setProperty(String, boolean) stores only these two, which lets
     * isEnabled compare by reference.
     */
    private static final Boolean TRUE  = new Boolean(true);
    private static final Boolean FALSE = new Boolean(false);

    private String authenticationToken;
    private String carrier;
    private String device;
    private String locale;
    private boolean compression = true;

    private String hostName;
    /**
     * Port used until setHostPort is called; no range check is made on any later value.
     */
    private int hostPort = 8128;

    private String mdn;

    /**
     * Holds both Boolean and String values under string keys, so a name must be read with the
     * accessor that matches how it was set, or the cast in isEnabled or getProperty throws
     * ClassCastException.
     */
    private Hashtable palConfig = new Hashtable();
    private Hashtable servlets;


    public String getAuthenticationToken()
    {
        return authenticationToken;
    }

    public String getCarrier()
    {
        return carrier;
    }

    public String getDevice()
    {
        return device;
    }

    public String getLocale()
    {
        return locale;
    }


    public void setAuthenticationToken(String authenticationToken)
    {
        if (null == authenticationToken)
        {
            throw new IllegalArgumentException("authenticationToken is null");
        }

        this.authenticationToken = authenticationToken;
    }

    public void setCarrier(String carrier)
    {
        if (null == carrier)
        {
            throw new IllegalArgumentException("carrier is null");
        }

        this.carrier = carrier;
    }

    /**
     * Unlike the other string setters, this also refuses an empty string, so a set device always
     * has at least one character.
     */
    public void setDevice(String device)
    {
        if (null == device)
        {
            throw new IllegalArgumentException("device is null");
        }
        if (0 == device.length())
        {
            throw new IllegalArgumentException("device is an empty string");
        }
        this.device = device;
    }

    public void setLocale(String locale)
    {
        if (null == locale)
        {
            throw new IllegalArgumentException("locale is null");
        }

        this.locale = locale;
    }

    public boolean supportsCompression()
    {
        return compression;
    }

    public void setCompression(boolean compression)
    {
        this.compression = compression;
    }

    public String getHostName()
    {
        return hostName;
    }

    /**
     * There is no null check here, so the host name can be reset to null, which makes isComplete
     * false again.
     */
    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public int getHostPort()
    {
        return hostPort;
    }

    public void setHostPort(int hostPort)
    {
        this.hostPort = hostPort;
    }

    public String getMdn()
    {
        return mdn;
    }

    public void setMdn(String mdn)
    {
        this.mdn = mdn;
    }

    public void setProperty(String propertyName, boolean value)
    {
        palConfig.put(propertyName, value ? TRUE : FALSE);
    }

    /**
     * Hashtable refuses null keys and values, so a null name or value throws NullPointerException.
     */
    public void setProperty(String propertyName, String value)
    {
        palConfig.put(propertyName, value);
    }
    /**
     * An unset name gives false; after setProperty("x", true), the stored TRUE instance matches
     * and true is returned.
     */
    public boolean isEnabled(String propertyName)
    {
        Boolean value = (Boolean) palConfig.get(propertyName);
        return value != null ? value == TRUE : false;
    }

    public String getProperty(String propertyName)
    {
        return (String)palConfig.get(propertyName);
    }

    public Hashtable getServlets()
    {
        return servlets;
    }

    public void setServlets(Hashtable servlets)
    {
        this.servlets = servlets;
    }

    /**
     * authenticationToken, hostPort and compression are not checked, and an empty but non-null
     * locale or carrier still counts as set.
     */
    public final boolean isComplete()
    {
        return (mdn != null) &&
               (hostName != null) &&
               (device != null) &&
               (locale != null) &&
               (carrier != null) &&
               (servlets != null);
    }
}
