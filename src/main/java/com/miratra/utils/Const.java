/*
 * Holds the invitation text that is shared with other players and the names of the sports that
 * allow a draw.
 */
package com.miratra.utils;

import java.util.ArrayList;
import java.util.List;

public class Const {

    public static String share_text = "You received this link because your friend wants to invite you to play in\n" +
            "this jaldera tournament. If you press the link below, you will be sent\n" +
            "into the jaldera app.\n" +
            "\n" +
            "IT IS 100% FREE TO DOWNLOAD AND PLAY\n\n";

    /**
     * Builds a new list on each call, so callers may change it freely.
     */
    public static List<String> sportsWithDrawOption(){
        List<String> combos = new ArrayList<>();
        combos.add("soccer");
        combos.add("rugby");
        return combos;
    }
}
