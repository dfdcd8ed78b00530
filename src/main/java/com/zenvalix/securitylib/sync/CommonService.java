package com.zenvalix.securitylib.sync;

import android.content.Context;

import com.zenvalix.securitylib.models.AppsInfo;
import com.zenvalix.securitylib.models.SendAppResponse;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CommonService {

    public static Gson gson = new Gson();

    public static void sendApps(Context activity, final ResponseInterface serviceInteractionInterface, AppsInfo appsInfo) {
        // The request runs on an IO thread and its callbacks arrive on the Android main thread, so
        // callers may update UI from them.
        BaseService.adapterService(activity).sendApps(appsInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<SendAppResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both callbacks pass 900, so callers can tell success from failure only
                        // by which method is called.
                        serviceInteractionInterface.errorResponseService(900);
                    }

                    // Nothing is reported here. A stream that completes without an item triggers
                    // no callback.
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(SendAppResponse addAppResponse) {
                        // Any result other than "created" is reported through the error callback.
                        if (addAppResponse.getResult().equals("created")) {
                            serviceInteractionInterface.returnResponseService(900);
                        } else {
                            serviceInteractionInterface.errorResponseService(900);
                        }
                    }
                });
    }

}
