package com.zenvalix.securitylib.sync;

/**
 * Declares no fields or methods, so subclasses inherit only Object behaviour.
 */
public class BaseService {

}
