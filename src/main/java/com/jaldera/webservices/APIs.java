/*
 * Holds the web-service endpoint addresses as constants, each built by appending a fixed path to
 * one base URL, plus a helper that joins a relative path onto that base. Every endpoint constant
 * depends on URL_BASE, so they all move together when the base is overridden.
 */
package com.jaldera.webservices;

public class APIs {
    /**
     * Ends with "/", so every path below is appended without a leading slash; changing this moves
     * all endpoints. The system property "jaldera.url_base" overrides it (e.g. a local server).
     */
    public static final String URL_BASE=System.getProperty("jaldera.url_base", "https://sportsgame.example/v2/");

    /**
     * Strips every "../" anywhere in the path, not only a leading one, before appending it to the
     * base, so "../img/a.png" becomes URL_BASE + "img/a.png" and "a/../b" becomes URL_BASE +
     * "a/b". A null argument throws from replace.
     */
    public static String getCompleteUrl(String subParts){
        return URL_BASE + subParts.replace("../","");
    }

    /**
     * These constants are fixed once, when the class is initialised, so the "jaldera.url_base"
     * property must be set before APIs is first touched; changing it afterwards affects only
     * getCompleteUrl, and only if URL_BASE itself were not already fixed too.
     */
    public static final String URL_LOGIN = URL_BASE + "api/mobile/user/login";
    public static final String URL_REGISTER = URL_BASE + "api/mobile/user/add";
    public static final String URL_FORGOT_PASSWORD = URL_BASE + "api/mobile/user/forgotpassword";
    public static final String URL_GET_USER = URL_BASE + "api/mobile/user/get";
    public static final String URL_EDIT_USER = URL_BASE + "api/mobile/user/edit";
    public static final String URL_DELETE_ACCOUNT = URL_BASE + "api/mobile/user/delete";
    public static final String URL_POLICY = URL_BASE + "api/mobile/policy";
    public static final String URL_TERMS_AND_CONDITION = URL_BASE + "api/mobile/termsandcondition";
    public static final String URL_LOGOUT = URL_BASE + "api/mobile/user/logout";
    public static final String URL_REPORTPURCHASE = URL_BASE + "api/mobile/reportPurchase";

    //SHARE TOURNAMENT
    public static final String URL_SHARE_TOURNAMENT = URL_BASE + "api/mobile/share/tournament";
    public static final String URL_GET_SHARE_TOURNAMENT = URL_BASE + "api/mobile/get/share/tournament";

    //TOURNAMENT
    public static final String URL_TOURNAMENT_LIST = URL_BASE + "api/mobile/tournament/list";
    public static final String URL_TOURNAMENT_DETAIL = URL_BASE + "api/mobile/tournament/detail";
    public static final String URL_INVITED_LIST = URL_BASE + "api/mobile/tournament/invited";
    public static final String URL_USER_TOURNAMENT = URL_BASE + "api/mobile/tournament/main/user";
    public static final String URL_TOURNAMENT_STATUS_ = URL_BASE + "api/mobile/tournament/status";
    public static final String URL_USER_STATUS_ = URL_BASE + "api/mobile/tournament/status/user";


    //HISTORY
    public static final String URL_HISTORY = URL_BASE + "api/mobile/user/history";


    //SHOP
    public static final String URL_SHOP = URL_BASE + "api/mobile/shop";

    //BET
    public static final String URL_BET_REGISTER = URL_BASE + "api/mobile/bet/register";

    //LEADERBOARD
    public static final String URL_LEADERBOARD_ROUNDS = URL_BASE + "api/mobile/leaderboard/rounds";
    public static final String URL_LEADERBOARD_LIST = URL_BASE + "api/mobile/leaderboard/list";

    //SEASONS
    public static final String URL_SEASONS_DETAIL = URL_BASE + "api/mobile/season/detail";
    public static final String URL_SEASONS_LIST = URL_BASE + "api/mobile/seasons/list";
    public static final String URL_SEASONS_ENROLL = URL_BASE + "api/mobile/seasons/enroll";



}
