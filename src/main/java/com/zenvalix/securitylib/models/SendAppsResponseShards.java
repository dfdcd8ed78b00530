package com.zenvalix.securitylib.models;

/**
 * Shards for apps response body.
 */
public class SendAppsResponseShards {

}
