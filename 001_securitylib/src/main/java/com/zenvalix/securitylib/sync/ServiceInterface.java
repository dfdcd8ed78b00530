package com.zenvalix.securitylib.sync;

/**
 * Declares no methods, so implementing classes take on no obligations.
 */
public interface ServiceInterface {

}
