/*
 * Listener for an ad request, with one method for each outcome.
 */
package com.quavafen.ad.request;

/**
 * The answer of an ad request: an answer with ads (result code 70200), or the reason there is
 * none.
 */
public interface AdCallback {

	void onSuccess(AdResponse response);

	void onFailure(String message);
}
