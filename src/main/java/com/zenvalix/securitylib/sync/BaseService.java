package com.zenvalix.securitylib.sync;

import android.content.Context;

import com.zenvalix.securitylib.helpers.ConstantsHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the server at ConstantsHelper.BASE_URL.
 */
public class BaseService {

    public static ServiceInterface adapterService(Context context) {
        return new Retrofit.Builder()
                .baseUrl(ConstantsHelper.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(CommonService.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ServiceInterface.class);
    }
}
