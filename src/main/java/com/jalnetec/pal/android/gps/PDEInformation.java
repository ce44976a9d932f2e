package com.jalnetec.pal.android.gps;

/**
 * Any field may be null. makePDERequest substitutes a default for each one except URL, which must
 * be "host:port".
 */
public class PDEInformation
{
    public String URL;      // host:port
    public String ID;       // base64 numeric credential id
    public String password; // base64 password
    public String smsPrefix;// DTOCode prefix (optional)
    public String smsApp;   // DTOCode App (optional)

    public PDEInformation(String url, String id, String pw, String prefix, String app) {
        URL = url;
        ID = id;
        password = pw;
        smsPrefix = prefix;
        smsApp = app;
    }
}
