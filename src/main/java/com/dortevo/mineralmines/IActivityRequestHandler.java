/*
 * Banner commands that MineralGame sends its host: load, show or hide, a per-frame update, and
 * delete.
 */
package com.dortevo.mineralmines;

/**
 * What the game asks of the activity that hosts it; each call may come from the render thread.
 */
public interface IActivityRequestHandler {
	public void showAds(boolean show);
	public void deleteAds();
	public void updateAds();
	public void loadAds();
}
