/*
 * Supplies the fixed pay-service token URL from one static getter.
 */
package com.cmcm.cmgame.request;

public class TokenEndpoint {

    public static String getTokenUrl() {
        return "https://pay.example/v1/thirdgame/getToken";
    }
}
