package com.jalnetec.nb.build;

import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.IClientProperties;

public final class BuildConfig
{
    public static boolean DEBUG           = true;
    public static boolean DEBUG_NETWORK   = false;
    public static boolean LITENAV         = false;
    public static boolean QA_LOGGING      = false;
    public static boolean QA_LOGGING_VERBOSE = false;
    public static final boolean ANALYTICS_ENABLED = false;
    public static boolean NEED_TOWARDS_ROAD_INFO = false;
    public static String APP_MODULE_NAME = "AB";

    public static void setBuildProperties(IClientConfig buildProperties)
    {
        int [] propToInit = {IClientProperties.DEBUG, IClientProperties.DEBUG_NETWORK,
                IClientProperties.LITE_NAV, IClientProperties.QA_LOGGING,
                IClientProperties.NEED_TOWARDS_ROAD_INFO, IClientProperties.QA_LOGGING_VERBOSE};
        for(int i = 0; i < propToInit.length; i++)
        {
            setProperty(buildProperties, propToInit[i]);
        }

    }

    // Properties the config does not know keep their default value.
    private static void setProperty(IClientConfig buildProperties, int property)
    {
        switch(property)
        {
            case IClientProperties.DEBUG :
                try
                {
                    DEBUG = buildProperties.isEnabled(IClientProperties.DEBUG);
                }
                catch (IllegalArgumentException e)
                {
                }
                break;
            case IClientProperties.DEBUG_NETWORK :
                try
                {
                    DEBUG_NETWORK = buildProperties.isEnabled(IClientProperties.DEBUG_NETWORK);
                }
                catch (IllegalArgumentException e)
                {
                }
                break;
            case IClientProperties.LITE_NAV :
                try
                {
                    LITENAV = buildProperties.isEnabled(IClientProperties.LITE_NAV);
                }
                catch (IllegalArgumentException e)
                {
                }
                break;
            case IClientProperties.QA_LOGGING :
                try
                {
                    QA_LOGGING = buildProperties.isEnabled(IClientProperties.QA_LOGGING);
                }
                catch (IllegalArgumentException e)
                {
                }
                break;
            case IClientProperties.QA_LOGGING_VERBOSE :
                try
                {
                    QA_LOGGING_VERBOSE = buildProperties.isEnabled(IClientProperties.QA_LOGGING_VERBOSE);
                }
                catch (IllegalArgumentException e)
                {
                }
                break;
            case IClientProperties.NEED_TOWARDS_ROAD_INFO :
                try
                {
                    NEED_TOWARDS_ROAD_INFO = buildProperties.isEnabled(IClientProperties.NEED_TOWARDS_ROAD_INFO);
                }
                catch (IllegalArgumentException e)
                {
                }
                break;

        }
    }
}
