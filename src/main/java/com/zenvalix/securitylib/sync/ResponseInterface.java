/*
 * Callback pair for service outcomes. CommonService passes 900 to both.
 */
package com.zenvalix.securitylib.sync;

public interface ResponseInterface {
    void returnResponseService(int serviceResponse);

    void errorResponseService(int serviceResponse);
}
