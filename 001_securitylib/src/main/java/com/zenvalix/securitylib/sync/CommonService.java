package com.zenvalix.securitylib.sync;

public class CommonService {
    /**
     * Explicit no-argument constructor does nothing; instances hold no state at all.
     */
    public CommonService() {
    }
}
