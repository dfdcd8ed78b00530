/*
 * Retrofit declaration that POSTs an AppsInfo as the request body and returns an Observable of
 * SendAppResponse.
 */
package com.zenvalix.securitylib.sync;

import com.zenvalix.securitylib.models.AppsInfo;
import com.zenvalix.securitylib.models.SendAppResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ServiceInterface {

    @POST("aplicacion/doc/")
    Observable<SendAppResponse> sendApps(@Body AppsInfo data);

}
