/*
 * A WebFra whose lazy load starts loading its URL at once through beginLoadUrl.
 */
package com.elvator.velmerio.fragment;

public class BaseWecFra extends WebFra {
    public BaseWecFra(String Url) {
        super(Url);
    }

    public BaseWecFra() {
    }

    @Override
    protected void lazyUrlLoad() {
        beginLoadUrl();
    }
}
