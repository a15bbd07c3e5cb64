/*
 * Tests whether text contains any keyword from a shared, mutable list seeded with vpn, ignoring
 * case.
 */
package app.update;

import java.util.ArrayList;

public final class VpnAppFilter
{
    public static ArrayList<String> keywords;

    static {
        keywords = new ArrayList<>();
        keywords.add("vpn");
    }

    public static boolean containsKeyword(String text){
        for(String keyword : keywords){
            if(text.toLowerCase().contains(keyword.toLowerCase())){
                return true;
            }
        }
        return false;
    }
}
