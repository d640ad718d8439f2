/*
 * Dialog button listener that notifies the ad state holder of the confirmation first. It then sets
 * the view's focus flag and runs the click action, whichever button was pressed.
 */
package com.drararo.advideo;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final VideoAdsView view;
    final AdStateHolder adState;

    ConfirmClickListener(VideoAdsView videoview, AdStateHolder adstateholder)
    {
        super();
        view = videoview;
        adState = adstateholder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        adState.onConfirm();
        view.disableFocusChangedMoment = true;
        view.processClickAction();
    }
}
