package belderia.tool.dslrcamera.moreapps;

import java.util.ArrayList;

/**
 * The more-apps server's address and this app's id there, and the lists the exit screen fills.
 */
public class Apis {

    // On this machine: the stand-in server, java stubs/host/standin/MoreAppsServer.java (port 8088).
    public static String Host = "http://localhost:8088/";
    public static String GLOB_ID = "dslrcamera";

    public static ArrayList<MoreHolder> apps_trend = new ArrayList<>();
    public static ArrayList<MoreHolder> apps_like = new ArrayList<>();
}
