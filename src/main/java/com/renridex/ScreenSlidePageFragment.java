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
	 * These fields are static, so every page shares them, and each call to create replaces them
	 * for all pages already made.
	 */
	private static ViewPager mPager;

	private static int total;

	private int mPageNumber;

	private static Activity activity;

	private static ArrayList<String> carta = new ArrayList<String>();


	/**
	 * The page number is stored in the arguments, so it is restored when the fragment is
	 * recreated. The static fields are not restored.
	 */
	public static Fragment create(int pageNumber, ViewPager mPager2,
			int sliderTotal, FragmentActivity contenedor,
			ArrayList<String> cartaPh)
	{
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		mPager = mPager2;
		fragment.setArguments(args);
		total = sliderTotal;
		activity = contenedor;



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

		// The first page hides the back arrow and the last page hides the forward arrow. These are
		// exclusive branches, so with a single page only the back arrow is hidden.
		if (mPageNumber == 0)
		{
			ImageView ImgPrev = (ImageView) rootView
					.findViewById(R.id.sliderPrev);
			ImgPrev.setVisibility(View.INVISIBLE);
		}
		else if (mPageNumber == total - 1)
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
				// Moves the shared pager by one page. ViewPager clamps the index to the adapter's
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
