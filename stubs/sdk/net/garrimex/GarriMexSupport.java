// Stand-in for the GarriMex customer-service SDK's entry point (its chat screen and server cannot be had):
// keeps the conversation it was asked to show and the user data set on it.
package net.garrimex;

import org.json.JSONObject;

public class GarriMexSupport {
    private static String processId;
    private static String welcomeMessage;
    private static String userTags;
    private static JSONObject customData;
    private static String language;

    public static void show(String processId, String welcomeMessage) {
        GarriMexSupport.processId = processId;
        GarriMexSupport.welcomeMessage = welcomeMessage;
    }

    public static void updateUserTags(String tags) {
        userTags = tags;
    }

    public static void updateCustomData(JSONObject data) {
        customData = data;
    }

    public static void updateSDKLanguage(String language) {
        GarriMexSupport.language = language;
    }

    public static String getProcessId() {
        return processId;
    }

    public static String getWelcomeMessage() {
        return welcomeMessage;
    }

    public static String getUserTags() {
        return userTags;
    }

    public static JSONObject getCustomData() {
        return customData;
    }

    public static String getLanguage() {
        return language;
    }
}
