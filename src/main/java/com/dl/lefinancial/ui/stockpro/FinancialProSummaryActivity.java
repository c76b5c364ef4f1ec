/*
 * Hosts two fragment pages, bank products and innovative products, in a ViewPager with two text
 * tabs above it. Tapping a tab selects its page, and the page-change listener then restyles both
 * tabs, so swiping and tapping end with the same look. On every resume it sets
 * Config.whichActivity to 1, and it swallows the back key so the page itself never closes on back.
 */
package com.dl.lefinancial.ui.stockpro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.lefinance.base.Config;
import com.dl.lefinancial.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 理财（主页第二个页签）：银行理财 / 创新理财。页签内容页，没有返回键，所以不用 BaseFragmentActivity。
 */
public class FinancialProSummaryActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView mBankProTv;// 银行理财
	private TextView mInnovateProTv;// 创新理财
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_financial_pro_summary);
		// This only warns; the pager is still built either way.
		if (!Config.isConnect(this))
			Toast.makeText(this, "网络连接失败，请确认网络连接", 1000).show();
		init();
	}

	private void init() {
		mBankProTv = (TextView) findViewById(R.id.tv_bank_pro);
		mInnovateProTv = (TextView) findViewById(R.id.tv_innovate_pro);

		mBankProTv.setOnClickListener(this);
		mInnovateProTv.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_financial_pro);
		// The fragments are created once and held in this list, and the adapter returns these same
		// objects. Index 0 is bank and 1 is innovative, matching both the tab clicks and the
		// listener cases.
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new BankProFragment());
		mFragmentList.add(new InnovateProFragment());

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
		// A limit of 2 covers both pages, so neither is torn down when switching between them.
		mViewPager.setOffscreenPageLimit(2);
		// onPageSelected is not called for the initial page 0, so the starting tab look is
		// whatever the layout sets.
		mViewPager.setOnPageChangeListener(PageChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bank_pro:
			// setCurrentItem fires onPageSelected only when the page actually changes; tapping the
			// tab that is already selected does nothing.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_innovate_pro:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 0 银行理财，1 创新理财：选中的白字实底，另一个红字空心
	 */
	private ViewPager.OnPageChangeListener PageChangeListener = new ViewPager.OnPageChangeListener() {
		// Both tabs are restyled in each case, so the result does not depend on which page was
		// shown before.
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mBankProTv.setTextColor(getResources().getColor(R.color.white));
				mBankProTv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_financial_pro_full_left));
				mInnovateProTv.setTextColor(getResources().getColor(R.color.red));
				mInnovateProTv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_financial_pro_empty_right));
				break;
			case 1:
				mInnovateProTv.setTextColor(getResources().getColor(R.color.white));
				mInnovateProTv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_financial_pro_full_right));
				mBankProTv.setTextColor(getResources().getColor(R.color.red));
				mBankProTv.setBackgroundDrawable(getResources().getDrawable(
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
		// 主页回来时停在理财页签（推荐页设 0，个人中心设 2）
		Config.whichActivity = 1;
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 返回键交给主页（按两次退出），页签内容页自己不关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key this returns false without calling super, so the default back handling
		// that would finish this page never runs. Every other key goes to the normal handling.
		return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
	}

}
