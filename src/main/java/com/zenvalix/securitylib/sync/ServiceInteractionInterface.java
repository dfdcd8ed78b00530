/*
 * Lets a service report an int error or an Object result, each with an int callback value.
 */
package com.zenvalix.securitylib.sync;

public interface ServiceInteractionInterface {

    void errorResponseService(int error, int callback);

    void returnResponseService(Object object, int callback);

}
