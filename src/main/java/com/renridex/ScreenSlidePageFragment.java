package com.renridex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page of a ViewPager slider with previous and next arrows.
 */
public class ScreenSlidePageFragment extends Fragment
{
	public static final String ARG_PAGE = "page";

	/**
	 * The pager and activity belong to each page. total and carta are static, so every page shares
	 * them, and each call to create replaces them for all pages already made.
	 */
	private ViewPager mPager;

	private static int total;

	private int mPageNumber;

	private Activity activity;

	private static ArrayList<String> carta = new ArrayList<String>();


	/**
	 * The page number is stored in the arguments, so it is restored when the fragment is
	 * recreated. The other fields are not restored.
	 */
	public static Fragment create(int pageNumber, ViewPager mPager2,
			int sliderTotal, FragmentActivity contenedor,
			ArrayList<String> cartaPh)
	{
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.mPager = mPager2;
		fragment.setArguments(args);
		total = sliderTotal;
		fragment.activity = contenedor;



		return fragment;
	}

	public ScreenSlidePageFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() is only set by create, so this fragment must be built through create
		// rather than the empty constructor.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.slider_carta, container, false);

		System.out.println("ENTRO 3");

		// The page sits in its pager, also when the system restores it without create.
		mPager = (ViewPager) container;

		// The first page hides the back arrow and the last page hides the forward arrow, so a
		// single page hides both.
		if (mPageNumber == 0)
		{
			ImageView ImgPrev = (ImageView) rootView
					.findViewById(R.id.sliderPrev);
			ImgPrev.setVisibility(View.INVISIBLE);
		}
		if (mPageNumber == total - 1)
		{
			ImageView ImgNext = (ImageView) rootView
					.findViewById(R.id.sliderNext);
			ImgNext.setVisibility(View.INVISIBLE);
		}

		ImageView ImgPrev = (ImageView) rootView
				.findViewById(R.id.sliderPrev);

		ImgPrev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.e(this.toString(), "onClick");
				// Moves the page's pager by one page. ViewPager clamps the index to the adapter's
				// range.
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
		});
		ImageView ImgNext = (ImageView) rootView
				.findViewById(R.id.sliderNext);

		ImgNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.e(this.toString(), "onClick");
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		});

		return rootView;
	}

	public int getPageNumber()
	{
		return mPageNumber;
	}



}
