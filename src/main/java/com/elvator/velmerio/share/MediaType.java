package com.elvator.velmerio.share;

/**
 * Where a share goes. The *_SNAP entries share the picture alone; FITTING_SHOW publishes it as a
 * buyer show inside the app.
 */
public enum MediaType {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_SNAP, WEIXIN_CIRCLE_SNAP, SINA, QQ, FITTING_SHOW
}
