package com.zenvalix.securitylib.models;

/**
 * Response for send apps call.
 */
public class SendAppResponse {

    private String result;

    public String getResult() {
        return result;
    }
}
