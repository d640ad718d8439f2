/*
 * Runs on the given looper and turns a duration and position in milliseconds (arg1, arg2) into
 * whole seconds remaining. It shows that value in the view's remaining-time label, if the label
 * exists.
 */
package com.drararo.advideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RemainingTimeHandler extends Handler
{
    final VideoAdsView view;

    RemainingTimeHandler(VideoAdsView videoview, Looper looper)
    {
        super(looper);
        view = videoview;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (view.mVideoRemainingTime != null)
        {
            int duration = msg.arg1;
            int position = msg.arg2;
            // Integer division truncates, for example 30000 and 12500 give 17500 / 1000 = 17.
            int remainTime = (duration - position) / 1000;

            StringBuilder txt = new StringBuilder();
            txt.append(" 剩：").append(remainTime).append("秒");
            String remainTxt = txt.toString();
            view.mVideoRemainingTime.setText(remainTxt);

            AdUtils.logDebug(remainTxt);
        }
    }
}
