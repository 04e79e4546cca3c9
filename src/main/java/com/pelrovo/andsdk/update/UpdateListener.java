package com.pelrovo.andsdk.update;

import android.content.Context;

public interface UpdateListener
{
    public void onNoNet(Context context, boolean isManualUpdate);

    /**
     * 这里可以根据返回的response去解析出自定义格式,目前仅仅支持{@link UpdateModel}
     * @param context 上下文
     * @param model 返回的更新信息,可能为null,为null表示无效数据
     * @param isManualUpdate 是否手动强制更新
     * @return 是否拦截,true-不走默认逻辑,false-走默认逻辑
     */
    public boolean onNetSuccess(Context context, UpdateModel model, boolean isManualUpdate);

    public boolean onNetFailed(Context context, int statusCode, byte[] data, boolean isManualUpdate);
}
