package com.elvator.velmerio.tgwidgetgroup.act;

import android.os.Bundle;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;

/**
 * Global-foodie channel. It has no native page of its own: it opens the channel's web page
 * (farm/index.html, the page its statistics name) and closes.
 */
public class GlobalFoodieAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentUtils.startActByUrlFromNative(this, UrlUtils.getUrl("host", "farm/index.html"));
        finish();
    }
}
