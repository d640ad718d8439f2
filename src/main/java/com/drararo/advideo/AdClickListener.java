/*
 * Dialog button listener that sets the view's disableFocusChangedMoment flag and then runs its
 * click action, whichever button was pressed.
 */
package com.drararo.advideo;

import android.content.DialogInterface;

class AdClickListener implements DialogInterface.OnClickListener
{
    final VideoAdsView view;

    AdClickListener(VideoAdsView videoview)
    {
        super();
        view = videoview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        view.disableFocusChangedMoment = true;
        view.processClickAction();
    }
}
