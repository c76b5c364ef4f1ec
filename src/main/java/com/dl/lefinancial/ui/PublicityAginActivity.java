/*
 * Shows a swipeable banner built from the entries in Config.data, or an offline dialog if there is
 * no connection. BannerView inflates a layout that holds a ScrollLayout and a PageControlView,
 * then adds one ImageView per entry. Each image is loaded asynchronously from a fixed host prefix
 * joined to the entry's imageurl. Tapping the last image opens WXEntryActivity1 and finishes this
 * activity. Umeng analytics is notified on resume and on pause.
 */
package com.dl.lefinancial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl.base.downPic.AsyncImageLoader;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinancial.banner.tool.PageControlView;
import com.dl.lefinancial.banner.tool.ScrollLayout;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicityAginActivity extends Activity {
		
	private LinearLayout layoutstart;
	BannerView bannerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_startagin);
		if(!Config.isConnect(this))
        {
         	// When offline, no banner is built, and confirming the dialog ends the whole process.
         	new AlertDialog.Builder(this).setTitle("网络错误")
         	.setMessage("网络连接失败，请确认网络连接")
         	.setPositiveButton("确定",
        			new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface arg0, int arg1) {
					// The process is killed and the VM exited rather than just finishing the
					// activity, so no other screen of the app stays alive.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
        		}
         	}).show();
        }else{
			layoutstart = (LinearLayout)super.findViewById(R.id.layout_start);
			bannerView = new BannerView(this);
			layoutstart.addView(bannerView);
        }
			
	}
	
	public void onResume() {
	    super.onResume();
	    // Umeng's onResume and onPause calls must be paired in these lifecycle methods to record
	    // the page session.
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
		
	/**
	 * A view that lays out banner pages inside this activity; it reads Config.data directly, so
	 * that must already be filled before construction.
	 */
	public class BannerView extends LinearLayout{
		private ScrollLayout mScrollLayout;
		private PageControlView pageControl;
		private JSONObject hotFinancialList = null;
		List<Map<String, Object>> ImageItems = new ArrayList<Map<String, Object>>();		
		private List<ImageView> imageViews = new ArrayList<ImageView>();
		private List<String> titles = new ArrayList<String>();
		private TextView image_text = null;
		private TextView text_page = null;
		private ProgressDialog proDialog;
		private String sImagePath;

		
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
		
		/**
		 * Inflates into this view so that the later findViewById calls find the ScrollLayout and
		 * pageControl inside the banner; image() calls it before adding pages.
		 */
		public void initView() {
			LayoutInflater.from(getContext()).inflate(R.layout.le_activity_financial_start, this);
			mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);					
		}
		
		/**
		 * Builds one page per Config.data entry in order. With an empty array no pages are added
		 * and pageControl is never bound.
		 */
		private void image(){
			
			initView();
			for(int i=0;i<Config.data.length();i++){
				try {
					// If an entry has no imageurl, sImagePath keeps the previous entry's path, or
					// null for the first entry.
					sImagePath = "http://banner-host.example"+((JSONObject) Config.data.get(i)).getString("imageurl").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ImageView image= (ImageView) View.inflate(getContext(),R.layout.le_start_imageview, null);
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// The returned drawable is set right away; the callback sets the image on the same
				// view once it has loaded.
				Drawable cachedImage = asyncImageLoader.loadDrawable(sImagePath,
						image, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
					imageView.setImageDrawable(imageDrawable);
				}
				});
				if (cachedImage==null) {
					image.setImageDrawable(cachedImage);
					mScrollLayout.addView(image);
				} else {
					image.setImageDrawable(cachedImage);
					mScrollLayout.addView(image);
				}
				
				final int position = i;
				// Only the last page is clickable. With 3 entries, only index 2 opens
				// WXEntryActivity1.
				if(position == Config.data.length()-1){
					image.setOnClickListener(new OnClickListener() {
				
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PublicityAginActivity.this, WXEntryActivity1.class);
							startActivity(intent);
							PublicityAginActivity.this.finish();
						}
					});
				}
				// The page control is bound again after each page is added, so the final binding
				// sees the full page count.
				pageControl = (PageControlView)findViewById(R.id.pageControl);
				pageControl.bindScrollViewGroup(mScrollLayout); 
				DataLoading dataLoad = new DataLoading();			
				dataLoad.bindScrollViewGroup(mScrollLayout);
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
			} 
		}
    
    }
}
