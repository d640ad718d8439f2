/*
 * Feeds a list widget with ad rows built entirely in code: createItemView assembles a row whose
 * children carry fixed numeric ids, and bindView fills those ids from an AdInfo, the icon cache
 * and the shared DownloadManager's task lists. getView builds a row only when no recycled view is
 * offered, so bindView must reset every field it shows. Every built row's points badge and flipper
 * are also kept in the adapter, so playFlipAnimations can spin all badges and recycle can empty
 * all flippers. recycle sets the flipper list and icon cache to null, so it has to come after the
 * last row is built or bound.
 */
package com.drararo.advideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.download.DownloadTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AdListAdapter extends BaseAdapter {

	/**
	 * Used to build every view and to convert dip values to pixels.
	 */
	Context context;
	
	/**
	 * Raw list; getView casts each entry to AdInfo, so only AdInfo objects may be stored here.
	 */
	private List ads;
	
	/**
	 * Key for the next titleViews entry, incremented once per built row, so keys run 0, 1, 2 in
	 * creation order.
	 */
	private int viewCount = 0;
	
	//保存在下载未完成时要修改的view
	private List flippers = new ArrayList();
	
	//保存创建的title view 以实现动画效果
	private HashMap titleViews = new HashMap();
	
	//保存创建的icon图标，避免重复创建
	HashMap iconCache ;
	
	/**
	 * Loaded on the first bind of a row with no icon file, then shared by every such row.
	 */
	Bitmap defaultIcon;
	
	private DownloadManager downloadManager;
	
	public AdListAdapter(Context context){
		this.context = context;
		this.ads = new ArrayList();
		iconCache = new HashMap();
		// Reuses the existing shared manager and creates one with this context only when none
		// exists yet.
		downloadManager = DownloadManager.getInstance();
		if(downloadManager == null){
			downloadManager = DownloadManager.newInstance(context);
		}
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int pos) {
		return ads.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are plain positions, so they change whenever setAds replaces the list.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View actual = null;
		
		// A recycled row already has the layout from createItemView; only bindView runs on it.
		if(convertView == null)
			actual = createItemView();
		else
			actual = convertView;
		
		AdInfo info = (AdInfo)ads.get(pos);
				
		bindView(pos,actual ,info);
		
		return actual;
	}

	/**
	 * Picks the unit by thresholds: under 1024 the bare number, under 1024*1024 whole kilobytes,
	 * else megabytes with two decimals. Example: 1536 gives "1 K" by integer division, 3145728
	 * gives "3.00 M".
	 */
	private String formatSize(int size){
		
		if(size < 1024)
			return size + "";
		else if(size < (1024*1024))
			return (size/1024) + " K";
		else{
			DecimalFormat m = new DecimalFormat("0.00");
			return  m.format(size/1024.0/1024)  + " M"; 
		}
	}
	
	private String iconPath(AdInfo info){
		return AdUtils.iconFile(info).getPath();
	}
	
	/**
	 * bindView looks children up by the fixed ids set here (10000000 for the thumbnail, 10000001
	 * plus an offset for the rest), so both methods must change together.
	 */
	private View createItemView(){
		AdUtils.logDebug(" build view");
		
		LinearLayout l = new LinearLayout(this.context);
		
		l.setPadding(AdUtils.dipToPx(this.context, 10), AdUtils.dipToPx(this.context, 5), AdUtils.dipToPx(this.context, 10), AdUtils.dipToPx(this.context, 5));
		l.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout l1 = new LinearLayout(this.context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l1.setPadding(AdUtils.dipToPx(this.context, 5), AdUtils.dipToPx(this.context, 5), AdUtils.dipToPx(this.context, 5), AdUtils.dipToPx(this.context, 5));
		l.addView(l1);
		
		ImageView thumbnail = new ImageView(this.context);
		
		LinearLayout.LayoutParams thumbLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		thumbLayout.gravity = Gravity.CENTER_VERTICAL;
		thumbLayout.rightMargin = AdUtils.dipToPx(this.context, 8);
		thumbLayout.leftMargin = AdUtils.dipToPx(this.context, 3);
		l1.addView(thumbnail, thumbLayout);
		
		thumbnail.setId(10000000);
		
		RelativeLayout l2 = new RelativeLayout(this.context);
		// The text area reuses thumbLayout, so it also gets vertical centering and the same side
		// margins.
		l1.addView(l2, thumbLayout);
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		TextView textView = new TextView(this.context);
		// Registered in titleViews so playFlipAnimations can reach this badge later; the map keeps
		// every badge ever built.
		titleViews.put( viewCount++,textView);
		
		// Points badge at offset 2, pinned top-right so the title at offset 0 can sit to its left.
		textView.setId(10000001 + 2);
		textView.setTextSize(20f);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(AdUtils.dipToPx(this.context, 2), AdUtils.dipToPx(this.context, 2), AdUtils.dipToPx(this.context, 2), AdUtils.dipToPx(this.context, 2));
		
		GradientDrawable textBack = new GradientDrawable();
		textBack.setColor(0xffaa0000);
		textBack.setCornerRadius(AdUtils.dipToPx(this.context, 5));
		
		textView.setBackgroundDrawable(textBack);
		
		l2.addView(textView, p);
		
		p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// LEFT_OF the badge keeps a long title from running under it; single line with end
		// ellipsis trims the rest.
		p.addRule(RelativeLayout.LEFT_OF, 10000001 + 2);
		
		textView = new TextView(this.context);
		
		textView.setId(10000001);
		textView.setTextSize(20f);
		textView.setTextColor(Color.BLACK);
		textView.setSingleLine(true);
		textView.setPadding(0, 0, AdUtils.dipToPx(this.context, 10), 0);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		
		l2.addView(textView, p);
		
		textView = new TextView(this.context);
		
		p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Description (offset 1) stacks below the title, and duration and size (offset 3) stack
		// below the description.
		p.addRule(RelativeLayout.BELOW, 10000001);
		p.setMargins(0, AdUtils.dipToPx(this.context, 5), 0, 0);
		
		textView.setTextSize(16f);
		textView.setId(10000001 + 1);
		textView.setTextColor(Color.BLACK);
		textView.setMaxLines(2);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		
		l2.addView(textView, p);
		
		textView = new TextView(this.context);
		
		p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.BELOW, 10000001 + 1);
		p.setMargins(0, AdUtils.dipToPx(this.context, 5), 0, 0);
		textView.setTextSize(16f);
		textView.setId(10000001 + 3);
		textView.setTextColor(Color.BLACK);
		
		l2.addView(textView, p);
		
		// Child 0 is the download status text and child 1 the progress row; bindView picks one
		// with setDisplayedChild.
		ViewFlipper ff = new ViewFlipper(this.context);
		this.flippers.add(ff);
		
		ff.setId(10000001 + 6);
		p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.BELOW, 10000001 + 3);
		p.setMargins(0, AdUtils.dipToPx(this.context, 5), 0, 0);
		
		textView = new TextView(this.context);
		textView.setTextSize(16f);
		textView.setId(10000001 + 4);
		textView.setTextColor(Color.BLACK);
		
		LinearLayout l3 =  new LinearLayout(this.context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView label = new TextView(this.context);
		label.setTextColor(Color.BLACK);
		label.setText("下载进度：");
		label.setId(10000001 + 7);
		
		l3.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Horizontal style with a 0 to 100 range so bindView can set a whole percentage.
		ProgressBar  pb = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
	
		pb.setId(10000001+5);
		
		pb.setIndeterminate(false);
		pb.setMax(100);
		
		//setup the background and the progress drawable
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.GRAY);
		
		GradientDrawable  pbProgress = new GradientDrawable();
		pbProgress.setColor(Color.RED);
		
		Drawable[] layers = new Drawable[2];
		layers[0] = drawable;
		
		layers[1] = new ClipDrawable(pbProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		LayerDrawable layerList = new LayerDrawable(layers); 
		// These layer ids tell ProgressBar which layer is the track and which to clip; the
		// ClipDrawable reveals the red fill from the left as progress grows.
		layerList.setId(0, android.R.id.background);
		layerList.setId(1, android.R.id.progress);
		
		pb.setProgressDrawable(layerList);

		pb.setPadding(AdUtils.dipToPx(this.context, 5), AdUtils.dipToPx(this.context, 10), AdUtils.dipToPx(this.context, 5), AdUtils.dipToPx(this.context, 10));
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.width = AdUtils.dipToPx(this.context, 100);
		lp1.height = AdUtils.dipToPx(this.context, 23);
		
		l3.addView(pb, lp1);
		
		ff.addView(textView,0);
		ff.addView(l3,1);
				
		l2.addView(ff,p);
		
		//设置点击后的背景效果
		GradientDrawable bc = new GradientDrawable();
		bc.setCornerRadius(AdUtils.dipToPx(this.context, 8));
		bc.setColor(0xffdfdfc8);
		bc.setStroke(2, Color.LTGRAY);
		
		GradientDrawable bc1 = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xff990000,0xff999900,0xff999999});
		bc1.setCornerRadius(AdUtils.dipToPx(this.context, 8));
		bc1.setStroke(2, Color.LTGRAY);
		
		// The first matching state wins, so pressed and selected rows get the gradient before the
		// plain enabled fill applies.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[]{android.R.attr.state_pressed}, bc1);
		bg.addState(new int[]{android.R.attr.state_selected}, bc1);
		bg.addState(new int[]{android.R.attr.state_enabled}, bc);
		
		l1.setBackgroundDrawable(bg);
		
		return l;
	}
	
	/**
	 * Fills a row in a fixed order: icon, texts, downloaded state, then download progress, which
	 * can return early and leave the flipper on its progress child.
	 */
	private void bindView(int pos, View actual, AdInfo info){
		ImageView thumbnail = (ImageView)actual.findViewById(10000000);
		// A recycled row drops the IconLoadTask of the position it showed before.
		thumbnail.setTag(null);
				
		// Icons are cached by video, so a new list from setAds shows no icon of another ad.
		if(iconCache.containsKey(info.videoId)){
			thumbnail.setImageBitmap((Bitmap)iconCache.get(info.videoId));
		}else if(AdUtils.hasIconFile(info)){
			Bitmap bmp = AdUtils.loadBitmap(context, iconPath(info),false);
			iconCache.put(info.videoId, bmp);
			thumbnail.setImageBitmap(bmp);
		}else {
			if(defaultIcon == null)
			defaultIcon = AdUtils.loadBitmap(context, "kuguo_video_res/default_video_icon.png",true);
			thumbnail.setImageBitmap(defaultIcon);
			// With no icon file yet, the default icon shows until IconLoadTask, given this row's
			// thumbnail, draws the icon.
			new IconLoadTask(this, pos, info, thumbnail).execute();
		}
		
		TextView textView = (TextView)actual.findViewById(10000001);
		textView.setText(info.title);
		
		
		textView = (TextView)actual.findViewById(10000001 + 2);
		textView.setText("送 " + info.points + "分");
		
		textView = (TextView)actual.findViewById(10000001 + 1);
		textView.setText("描述："+info.description);
		
		textView = (TextView)actual.findViewById(10000001 + 3);
		textView.setText("时长：" + info.duration + " 秒 ,大小： "+formatSize(info.size));
		
		ViewFlipper flipper = (ViewFlipper)actual.findViewById(10000001+6);
		TextView downStatus = (TextView)actual.findViewById(10000001+4);
		// Set on every bind because a recycled row may still show another ad's status.
		if(AdUtils.hasVideoFile(info))
			downStatus.setText("[已下载,可重复播放]");
		else
			downStatus.setText("[未下载]");
		
		TextView downLoad = (TextView)actual.findViewById(10000001+7);
		ProgressBar pb = (ProgressBar)actual.findViewById(10000001+5);
		
		// An active task for this ad takes priority. Waiting and connecting show a waiting message,
		// downloading shows a percentage, and both return with the progress row shown. Other statuses
		// fall through.
		List tasks = downloadManager.getActiveTasks();
		
		for(int i = 0;i < tasks.size();i++){
			DownloadTask t = (DownloadTask)tasks.get(i);
			// Tasks are tied to an ad through their tag, compared with AdInfo.equals.
			if(!info.equals(t.getTag()))
				continue;
			switch(t.getStatus()){
			case DownloadTask.WAITING:
			case DownloadTask.CONNECTING:
				pb.setVisibility(ProgressBar.INVISIBLE);
				downLoad.setText("等待下载...");
				flipper.setDisplayedChild(1);
				return;
			case DownloadTask.DOWNLOADING:
				// Multiplying before dividing keeps precision: 300 of 1200 bytes gives 25. A
				// negative result is clamped to 0.
				int per = (t.getDownloadedSize() * 100)/t.getTotalSize();
				if(per < 0)
					per = 0;
				pb.setProgress(per);
				pb.setVisibility(View.VISIBLE);
				downLoad.setText("下载("+per+"%):");
				flipper.setDisplayedChild(1);
				return;
			
			}
		}
		
		// A failed task only changes the status text; the loop continues, so several matches set
		// the same text.
		tasks = downloadManager.getFailedTasks();
		for(int i = 0;i < tasks.size();i++){
			DownloadTask t = (DownloadTask)tasks.get(i);
			if(!info.equals(t.getTag()))
				continue;
			
			downStatus.setText("[下载失败,稍后再试]");
		}
		
		
		// Reached when no waiting, connecting or downloading task matches this ad, so the status
		// text is shown.
		flipper.setDisplayedChild(0);
	}
	
	/**
	 * Spins every badge ever built from 0 to 180 degrees about its centre for one second and holds
	 * the end pose; each animation gets a FlipAnimationListener holding this adapter and the
	 * badge.
	 */
	protected void playFlipAnimations(){
		AdUtils.logDebug("apply3danimation +++ items ==  " + this.titleViews.size());
		
		Set keys = this.titleViews.keySet();
		Iterator ite = keys.iterator();
		
		while(ite.hasNext()){
			Object key = ite.next();
			if(!this.titleViews.containsKey(key))
				continue;
			
			TextView v = (TextView)this.titleViews.get(key);
			
			// measure(0, 0) passes unspecified specs, so the view reports its wanted size for the
			// pivot even before layout.
			v.measure(0, 0);
			AdUtils.logDebug(v.getMeasuredWidth() + ", " + v.getMeasuredHeight() +", " + v);
			// The background bounds are read only for the debug log.
			Rect rect = v.getBackground().getBounds();
			AdUtils.logDebug(rect.left+", "+rect.top+", " + rect.right + ", " + rect.bottom);
			
			Rotate3dAnimation anim = new Rotate3dAnimation(0,180,v.getMeasuredWidth()/2,v.getMeasuredHeight()/2,0,true);
			anim.setDuration(1000);
			anim.setFillAfter(true);
			v.startAnimation(anim);
		
			anim.setAnimationListener(new FlipAnimationListener(this,v));
		}
	}
	
	/**
	 * Turns a view back from 180 to 0 degrees with the same pivot, duration and held end pose as
	 * playFlipAnimations.
	 */
	protected void playReverseFlip(View v){
		v.measure(0, 0);
		AdUtils.logDebug(v.getMeasuredWidth() + ", " + v.getMeasuredHeight() +", " + v);
		
		Rect rect = v.getBackground().getBounds();
		AdUtils.logDebug(rect.left+", "+rect.top+", " + rect.right + ", " + rect.bottom);
		
		Rotate3dAnimation anim = new Rotate3dAnimation(180,0,v.getMeasuredWidth()/2,v.getMeasuredHeight()/2,0,true);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	
	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must
	 * refresh the list view.
	 */
	public void setAds(List ads){
		this.ads = ads;
	}
	
	/**
	 * Empties each flipper, so rows still on screen lose their status and progress views, then
	 * drops both collections.
	 */
	protected void recycle(){
		for(int i = 0;i < flippers.size();i++){
			ViewFlipper f = (ViewFlipper)flippers.get(i);
			f.removeAllViews();
		}
		flippers.clear();
		flippers = null;
		
		if(iconCache != null){
			iconCache.clear();
			iconCache = null;
		}
	}
}
