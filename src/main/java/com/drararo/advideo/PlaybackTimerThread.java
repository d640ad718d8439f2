/*
 * Background loop that runs while the view's isPlaying flag is true. Every 500 ms it reads the
 * video's duration and position and sends them as arg1 and arg2 to the view's mHandler. It also
 * pauses the video whenever the app is not in the foreground.
 */
package com.drararo.advideo;

import android.os.Message;

class PlaybackTimerThread extends Thread
{
    final VideoAdsView view;

    PlaybackTimerThread(VideoAdsView videoview)
    {
        super();
        view = videoview;
    }

    @Override
    public void run()
    {
        while (view.isPlaying)
        {
            // The checks and reads are done while holding the view's monitor, so they cannot
            // interleave with other code that synchronises on the view.
            synchronized (view)
            {
                if (view.mActivity != null && view.mActivity.isFinishing())
                {
                    return;
                }
                
                // A missing video view or a stop state ends the thread outright rather than
                // waiting for playback to resume.
                if (view.mVideoView != null && !view.getStopState())
                {
                    try
                    {
                        AdUtils.logDebug("视频播放计时线程 ..........." + this.getId());
                        int allTime = view.mVideoView.getDuration();
                        int currentPosition = view.mVideoView.getCurrentPosition();

                        Message m = view.mHandler.obtainMessage();
                        m.arg1 = allTime;
                        m.arg2 = currentPosition;

                        view.mHandler.sendMessage(m);
                    }
                    catch (Exception e)
                    {
                        System.out.println("error on show thread ");
                        e.printStackTrace();
                    }
                }
                else
                {
                    return;
                }
            }

            // Pause playback when the app is no longer in the foreground
            if (!AdUtils.isAppOnTop(view.mContext))
            {
                // The pause is posted so that it runs on the video view's own thread rather than
                // on this one.
                view.mVideoView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.mVideoView.pause();
                    }
                });
            }

            try
            {
                // An interrupt does not end the loop; only the checks above can stop it.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
