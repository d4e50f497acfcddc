package com.welrivex.extern.frm;

/**
 * Stand-in for the web framework's registry of webapps (frm), which is not part of this project.
 * Every answer comes from a system property: frm.webapp, frm.webappPath, frm.appId,
 * frm.db.schema, frm.db.user, frm.db.name and frm.url.&lt;webapp&gt;.
 */
public final class WebappManager
{
    private static final WebappManager INSTANCE = new WebappManager();

    private WebappManager()
    {
    }

    public static WebappManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the name of the webapp this code runs in
     */
    public String getCurrentWebapp()
    {
        return System.getProperty("frm.webapp");
    }

    /**
     * @return the root folder of the current webapp
     */
    public String getWebappPathCurentWebapp()
    {
        return System.getProperty("frm.webappPath");
    }

    /**
     * @param webapp the webapp's name
     * @return the application id of the webapp
     */
    public String getApp(String webapp)
    {
        return System.getProperty("frm.appId");
    }

    public String getSchema(String webapp)
    {
        return System.getProperty("frm.db.schema");
    }

    public String getDBUser(String webapp)
    {
        return System.getProperty("frm.db.user");
    }

    public String getDBName(String webapp)
    {
        return System.getProperty("frm.db.name");
    }

    /**
     * @param webapp the webapp to call
     * @param path the path inside that webapp
     * @return the base URL set in frm.url.&lt;webapp&gt; followed by the path
     */
    public String getUrl(String webapp, String path)
    {
        return System.getProperty("frm.url." + webapp, "") + path;
    }
}
