/*
 * Posts an AppsInfo payload through the Retrofit-backed service and reports the outcome through
 * ResponseInterface, always passing code 900. The network call is subscribed on the io scheduler,
 * and the callbacks arrive on the Android main thread.
 */
package com.zenvalix.securitylib.sync;

import android.content.Context;

import com.zenvalix.securitylib.models.AppsInfo;
import com.zenvalix.securitylib.models.SendAppResponse;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CommonService {

    /**
     * A single shared Gson instance exposed to other classes.
     */
    public static Gson gson = new Gson();

    public static void sendApps(Context context, final ResponseInterface responseInterface, AppsInfo appsInfo) {
        BaseService.adapterService(context).sendApps(appsInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<SendAppResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error raised by the request reports failure through
                        // errorResponseService with the same code 900.
                        responseInterface.errorResponseService(900);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(SendAppResponse sendAppResponse) {
                        // Success requires the result to equal "created" exactly, with matching
                        // case. Any other value is reported as an error.
                        if (sendAppResponse.getResult().equals("created")) {
                            responseInterface.returnResponseService(900);
                        } else {
                            responseInterface.errorResponseService(900);
                        }
                    }
                });
    }

}
