// Stand-in for Baidu mobads' com.baidu.mobad.feeds.RequestParameters: options of a native ad
// request (the stand-in request fills no ad whatever they are).
package com.baidu.mobad.feeds;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        /**
         * The policy is dropped, while the SDK keeps it for its download confirmation.
         */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
