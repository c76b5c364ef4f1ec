/*
 * Hosts two pages in a ViewPager, the in-progress investments and StockCompletedFragment, under
 * two text tabs. Tapping a tab switches the page, and selecting a page restyles both tabs.
 * onCreate warns with a toast when there is no connection but builds the screen anyway. onResume
 * and onPause report the session to Umeng analytics.
 */
package com.dl.lefinancial.ui.stockpro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.lefinance.base.Config;
import com.dl.lefinancial.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 股指投资
 */
public class StockInvestActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Context mContext;

	private TextView mStockProceedTv;// 投资进行中
	private TextView mStockCompletedTv;// 已完成
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	private StockProceedFragment mStockProceedFragment;
	private StockCompletedFragment mStockCompletedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stock_invest);
		if (!Config.isConnect(this))
			Toast.makeText(this, "网络连接失败，请确认网络连接", 1000).show();
		init();
	}

	private void init() {
		setBack();
		setTitle("股指投资");

		mStockProceedTv = (TextView) findViewById(R.id.tv_stock_proceed);
		mStockCompletedTv = (TextView) findViewById(R.id.tv_stock_completed);

		mStockProceedTv.setOnClickListener(this);
		mStockCompletedTv.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The order added sets the page indexes, 0 for in progress and 1 for completed, which
		// onClick and onPageSelected rely on.
		mFragmentList = new ArrayList<Fragment>();
		mStockProceedFragment = new StockProceedFragment();
		mFragmentList.add(mStockProceedFragment);

		mStockCompletedFragment = new StockCompletedFragment();
		mFragmentList.add(mStockCompletedFragment);

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		};

		mViewPager.setAdapter(adapter);
		// Keeps both pages created, so switching tabs does not destroy the completed fragment's
		// view, whose onDestroyView stops its request queue.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(PageChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_stock_proceed:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_stock_completed:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * The selected tab gets white text on a filled background and the other red text on an
	 * outlined one. Tab clicks go through setCurrentItem, so they are styled here as well.
	 */
	private ViewPager.OnPageChangeListener PageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mStockProceedTv
						.setTextColor(getResources().getColor(R.color.white));
				mStockProceedTv
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_financial_pro_full_left));

				mStockCompletedTv.setTextColor(getResources().getColor(
						R.color.red));
				mStockCompletedTv
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_financial_pro_empty_right));
				break;
			case 1:
				mStockCompletedTv
						.setTextColor(getResources().getColor(R.color.white));
				mStockCompletedTv
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_financial_pro_full_right));

				mStockProceedTv.setTextColor(getResources().getColor(
						R.color.red));
				mStockProceedTv
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_financial_pro_empty_left));
				break;
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
