/*
 * Shows a swipeable preview with one page per image. onCreate takes the first record from
 * EXTRA_IMAGEINFO as the current image. Only if that record has the price flag set does it fill
 * the pager from EXTRA_IMAGEINFO_ARRAYS and jump to the matching page; otherwise it closes. The
 * page listener, the adapter and the toolbar title share imageInfos, currentPosition and
 * currentImageInfo, which are updated together on each page change. A hint overlay is laid over
 * the screen on first use, controlled by a flag in SharedPreferences.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.Filter;
import com.selvator.zhaopianhuifu.ui.fragment.YulanFragment;
import com.file.pengdeha.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ImgYulanActivity extends BaseActivity implements YulanFragment.OnYulanFragmentListener
{
	private AppCompatActivity context;

	/**
	 * Zero-based index of the page on screen; the title shows this value plus one.
	 */
	private AtomicInteger              currentPosition  =new AtomicInteger(0);
	/**
	 * Record for the page on screen. It starts as the first entry of EXTRA_IMAGEINFO and is
	 * replaced on each page change.
	 */
	private AtomicReference<ImageInfo> currentImageInfo =new AtomicReference<>();
	/**
	 * Backing list for the pager adapter. showCurrentPager refills it in place, so the adapter
	 * always reads the same list object.
	 */
	private List<ImageInfo> imageInfos     =new CopyOnWriteArrayList<>();

	private View  cell_recover_bottom;
	private View  cell_recover_loading_bottom;
	private LinearLayout ll_huifu;

	/**
	 * Intent key for a list whose first element marks the image to open on.
	 */
	public static final String EXTRA_IMAGEINFO = "EXTRA_IMAGEINFO";
	/**
	 * Intent key for the full list of images to page through.
	 */
	public static final String EXTRA_IMAGEINFO_ARRAYS = "EXTRA_IMAGEINFO_ARRAYS";
	private LinearLayout ll_xuanzhe;
	private TextView     tv_yixuanzhe;
	private ViewPager viewPager;
	private YulanPagerAdapter adapter;
	private TextView     tv_xuanzhe;
	private ImageView    iv_xuanzhe;
	private LinearLayout ll_bottom;
	private LinearLayout rl_root;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_img_yulan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.context=this;
		setToolbarTitle("照片预览").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
		if(getIntent()!=null)
		{
			ArrayList<ImageInfo> imageinfos=getIntent().getParcelableArrayListExtra(EXTRA_IMAGEINFO);
			// This first element alone decides the starting image and whether the pager is shown.
			currentImageInfo.set(imageinfos.get(0));
		}
		// The views must exist before the branch below touches ll_bottom and the adapter.
		initView2();

		showRecoveryView();
		if(getIntent()!=null)
		{
			// Only a record with the price flag set opens the pager, and in that case the bottom
			// bar is hidden.
			if(currentImageInfo.get()!=null&&currentImageInfo.get().isPrice())
			{
				ll_bottom.setVisibility(View.GONE);
				ArrayList<ImageInfo> imageInfos = getIntent().getParcelableArrayListExtra
						(EXTRA_IMAGEINFO_ARRAYS);
				showCurrentPager(imageInfos);
			}
			else
			{
				// Any other starting record ends the screen right after the bottom bar is made
				// visible.
				ll_bottom.setVisibility(View.VISIBLE);
				finish();
			}
		}
		else
			finish();
	}

	public void initView2()
	{
		this.rl_root=findViewById(R.id.rl_root);
		this.ll_bottom =findViewById(R.id.ll_bottom);
		viewPager =findViewById(R.id.viewPager);
		adapter=new YulanPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Index, record and title are updated together so all three name the same page.
				// For page index 2 of 5 the title reads "3/5(张)".
				currentPosition.set(position);
				currentImageInfo.set(imageInfos.get(position));
				setToolbarTitle((currentPosition.get() + 1) + "/" + imageInfos.size()+"(张)");
				// The selection controls follow the record's own flag, so they match it each time
				// its page comes back.
				if(currentImageInfo.get().isSelect())
				{
					uiSelect();
				}
				else
				{
					uiUnselect();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// Show the usage hint overlay only on the first preview
		final SharedPreferences sp=context.getSharedPreferences("img_recover_config",Context.MODE_PRIVATE);
		if(sp.getBoolean("yulan_first",true))
		{
			// The flag is cleared before the overlay is built, so the hint shows only once even if
			// the screen is left without pressing its button.
			sp.edit().putBoolean("yulan_first",false).apply();
			final View tishi = LayoutInflater.from(context).inflate(R.layout.yulan_tishi, null);
			View      btn_zhidao=tishi.findViewById(R.id.btn_zhidao);
			btn_zhidao.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					rl_root.removeView(tishi);
				}
			});
			// Consuming every touch stops the pager underneath from swiping while the hint is up;
			// only the button removes it.
			tishi.setOnTouchListener(new View.OnTouchListener()
			{
				@Override public boolean onTouch(View v,MotionEvent event)
				{
					return true;
				}
			});
			rl_root.addView(tishi,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams
					.MATCH_PARENT));
		}
	}

	private void showCurrentPager(List<ImageInfo> imageInfos)
	{
		// A null or empty list leaves the pager and the title unchanged.
		if(imageInfos==null||imageInfos.size()==0)
		{
			return;
		}
		// The list is cleared and refilled rather than replaced, because the adapter reads this
		// same field.
		this.imageInfos.clear();
		this.imageInfos.addAll(imageInfos);
		adapter.notifyDataSetChanged();
		// Matching uses ImageInfo.equals, which compares every field, so the starting record must
		// match an entry exactly, selection and position included. If nothing matches, the pager
		// is not moved and the title is not set here.
		int position=findPosition(this.imageInfos,currentImageInfo.get());
		if(position>=0)
		{
			viewPager.setCurrentItem(position);
			currentPosition.set(position);
			setToolbarTitle((currentPosition.get() + 1) + "/" + this.imageInfos.size()+"(张)");
		}
	}

	private int findPosition(List<ImageInfo> imageInfos,ImageInfo imageInfo)
	{
		// Returns the index of the first entry equal to imageInfo, or -1 when there is no match or
		// the list is null or empty.
		if(imageInfos==null||imageInfos.size()==0)
		{
			return -1;
		}
		int position=-1;
		for(int i=0;i<imageInfos.size();i++)
		{
			if(imageInfos.get(i).equals(imageInfo))
			{
				position=i;
				break;
			}
		}

		return position;
	}

	private class YulanPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Fragments keyed by page index, kept so updateChecked can reach a live page. Entries are
		 * added in getItem and dropped in destroyItem.
		 */
		private Map<Integer, YulanFragment> fragments =new HashMap<>();

		public YulanPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override public Fragment getItem(int position)
		{
			// Reuses the cached fragment for that index; otherwise it builds one from the record
			// and its index and caches it.
			if (fragments.get(position) != null)
			{
				return fragments.get(position);
			}
			else
			{
				YulanFragment fragment =YulanFragment.newInstance(imageInfos.get(position),position);
				fragments.put(position, fragment);
				return fragment;
			}
		}

		@Override public void destroyItem(ViewGroup container,int position,Object object)
		{
			super.destroyItem(container,position,object);
			// Dropping the entry limits the cache to pages the pager still holds, so a destroyed
			// page is built fresh the next time it is needed.
			fragments.remove(position);
		}

		@Override
		public int getCount()
		{
			// The page count equals the list size, and is 0 when the list is null.
			return imageInfos == null ? 0 : (imageInfos.size() == 0 ? 0 : imageInfos.size());
		}

		public void updateChecked(boolean isChecked, int position)
		{
			// Pages that are not currently cached are skipped.
			YulanFragment fragment=this.fragments.get(position);
			if(fragment!=null)
			{
				fragment.updateChecked(isChecked);
			}
		}
	}

	private void selectImage()
	{
		// The label text decides the action: "选择" leads to select(), and any other text leads to
		// unselect().
		if("选择".equals(tv_xuanzhe.getText().toString()))
		{
			select();
		}
		else
		{
			unselect();
		}
	}

	private void select()
	{
	}

	private void uiSelect()
	{
		if(tv_xuanzhe==null)
		{
			return;
		}
		// Shows "不选" with the unselect-all icon, then refreshes the adapter so its pages rebind.
		tv_xuanzhe.setText("不选");
		iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_unselect_all));
		adapter.notifyDataSetChanged();
	}

	private void unselect()
	{
	}

	private void uiUnselect()
	{
		if(tv_xuanzhe==null)
		{
			return;
		}
		tv_xuanzhe.setText("选择");
		iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_select_all));
	}

	private void showLoadingView()
	{
		// The loading view is inflated once and reused on later calls.
		if(this.cell_recover_loading_bottom==null)
		{
			this.cell_recover_loading_bottom=LayoutInflater.from(this.context).inflate(R.layout
					.cell_recover_loading_bottom,null);
		}

		// Clearing first makes the loading view the bottom bar's only child.
		this.ll_bottom.removeAllViews();
		this.ll_bottom.addView(this.cell_recover_loading_bottom,new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void showRecoveryView()
	{
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public AppCompatActivity activity()
	{
		return this;
	}

	public void showSelectPhotoCount()
	{

	}

	private int listCount(List<ImageInfo> list, Filter<ImageInfo> filter)
	{
		// A null or empty list counts as 0; otherwise each element the filter accepts adds one.
		if(list==null) return 0;
		if(list.isEmpty()) return 0;
		int count=0;
		for(ImageInfo imageInfo:list)
		{
			if(filter.accept(imageInfo))
			{
				count++;
			}
		}
		return count;
	}

	@Override public void onYulanSelect(boolean select, int position)
	{
		// Routes the fragment's callback by its flag alone; the page index is not used here.
		if(select)
		{
			select();
		}
		else
		{
			unselect();
		}
	}

	@Override protected void onResume()
	{
		super.onResume();
	}
}
