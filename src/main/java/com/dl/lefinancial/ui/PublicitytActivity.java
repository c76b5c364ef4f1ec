/*
 * Shows a first-launch guide of four bundled images in a swipeable ScrollLayout with a page
 * indicator. Tapping the fourth image opens WXEntryActivity1, saves the app's current versionName
 * into the start preferences and finishes this activity. Umeng analytics is notified on resume and
 * on pause.
 */
package com.dl.lefinancial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.banner.tool.PageControlView;
import com.dl.lefinancial.banner.tool.ScrollLayout;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicitytActivity extends Activity {
		
	private LinearLayout layoutstart;
	BannerView bannerView;
	/**
	 * Filled in image() from the package manager, and read later by the final page's click
	 * handler.
	 */
	PackageInfo info = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_start);
		
		layoutstart = (LinearLayout)super.findViewById(R.id.layout_start);
		bannerView = new BannerView(this);
		layoutstart.addView(bannerView);
			
	}
	
	/**
	 * Umeng's onResume and onPause calls must be paired in these lifecycle methods to record the
	 * page session.
	 */
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
		
	/**
	 * Builds the four guide pages inside this activity; all three constructors run image().
	 */
	public class BannerView extends LinearLayout{
		private ScrollLayout mScrollLayout;
		private PageControlView pageControl;
		List<Map<String, Object>> ImageItems = new ArrayList<Map<String, Object>>();		
		private List<ImageView> imageViews = new ArrayList<ImageView>();
		private List<String> titles = new ArrayList<String>();
		
		public BannerView(Context context) {
			super(context);
			image();
		}
		
		public BannerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			image();
		}
		
		public BannerView(Context context, String[] titles, int[] imageIds) {
			super(context);
			imageViews.clear();
			this.titles.clear();
			image();
		}
		
		public void initView() {
			LayoutInflater.from(getContext()).inflate(R.layout.le_activity_financial_start, this);
			mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);					
		}
		
		private void image(){
			try {
				// If the lookup fails, info stays null, which the click handler later reads.
				info = getPackageManager().getPackageInfo(PublicitytActivity.this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			initView();
			SharedPreferences sharedPreferences  = PublicitytActivity.this.getSharedPreferences(
					UserConf.SHAREDPREFERENCES_NAMESTART, Context.MODE_PRIVATE);
			// The editor is final so the click listener can use it after image() returns.
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			// Exactly four pages; i from 0 to 3 maps to the drawables open1 to open4 in that
			// order.
			for(int i=0;i<4;i++){
				ImageView image= (ImageView) View.inflate(getContext(),R.layout.le_start_imageview, null);
				if(i==0)
					image.setImageResource(R.drawable.open1);
				else if(i==1)
					image.setImageResource(R.drawable.open2);
				else if(i==2)
					image.setImageResource(R.drawable.open3);
				else if(i==3) 
					image.setImageResource(R.drawable.open4);
				mScrollLayout.addView(image);				
				final int position = i;
				// Only the fourth page, index 3, responds to taps.
				if(position ==3){
					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PublicitytActivity.this, WXEntryActivity1.class);
							startActivity(intent);
							// Stores the current versionName under "versionName"; commit writes it
							// to storage before the activity finishes.
							editor.putString("versionName", info.versionName);
							editor.commit();
							PublicitytActivity.this.finish();
						}
					});
				}
				// The page control is bound again after each page is added, so the final binding
				// counts all four pages.
				pageControl = (PageControlView)findViewById(R.id.pageControl);
				pageControl.bindScrollViewGroup(mScrollLayout); 
				DataLoading dataLoad = new DataLoading();			
				dataLoad.bindScrollViewGroup(mScrollLayout);
	       }		
		}
    
    }

	/**
	 * Records the page count and registers a screen-change listener with an empty body.
	 */
	class DataLoading {
		private int count;
		// 绑定数据
		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
						public void onScreenChange(int currentIndex) {
				}
			});
		} // bindScrollViewGroup
	}
}
