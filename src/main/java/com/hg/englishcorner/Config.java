/*
 * Holds static settings read across the app: development and production application id and key
 * pairs, the article feed request URL, and broadcast action names for media playback.
 */
package com.hg.englishcorner;

public class Config {

   //开发环境和正式环境的应用ID和KEY
   public static String  DEV_APP_ID = "YOUR_DEV_APP_ID";
   public static String  DEV_APP_KEY = "YOUR_DEV_APP_KEY";
   public static String  PRO_APP_ID = "YOUR_PRO_APP_ID";
   public static String  PRO_APP_KEY = "YOUR_PRO_APP_KEY";
   
   //HTTP请求的路径
   public static String  HTTP_URL="http://articles.example/feed?s=englishnewss";
   
   //广播标志，用于控制mediaplayer
   public static String I_WANT_USING_MEDIAPLAYER="com.hg.englishcornor.using.mediaplayer";
   public static String OTHER_DISCARD_MEDIAPLAYER="com.hg.englishcornor.other.discard";
   
}
