package com.zenvalix.securitylib.models;

/**
 * Response for send apps call.
 */
public class SendAppResponse {

}
