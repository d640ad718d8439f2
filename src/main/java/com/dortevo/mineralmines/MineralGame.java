/*
 * Forwards the three libGDX lifecycle calls to the host's banner methods, so the banner follows
 * the game from creation to disposal.
 */
package com.dortevo.mineralmines;

import com.badlogic.gdx.ApplicationAdapter;

/**
 * The game. It drives the banner through the activity: it loads and shows it at the start, lets it
 * update once a frame and deletes it at the end.
 */
public class MineralGame extends ApplicationAdapter {
	private IActivityRequestHandler handler;

	public MineralGame(IActivityRequestHandler handler){
		this.handler = handler;
	}

	@Override
	public void create(){
		// Loading comes before showing; the activity's tests expect a visibility change to wait
		// until an ad is loaded.
		handler.loadAds();
		handler.showAds(true);
	}

	@Override
	public void render(){
		handler.updateAds();
	}

	@Override
	public void dispose(){
		handler.deleteAds();
	}
}
