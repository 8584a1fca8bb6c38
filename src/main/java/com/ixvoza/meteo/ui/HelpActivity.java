/*
 * Shows the app's help as four swipeable pages mirrored by action bar tabs. onCreate loads the tab
 * titles into static strings, builds AppSectionsPagerAdapter and links the pager and the tabs so
 * each follows the other: a swipe selects the matching tab, and a tab selection moves the pager.
 * The adapter creates one MainSettingFragment per page, and that fragment picks its layout from
 * its page index. Pages 0 and 3 hold a legend list whose row clicks load a picture through
 * Picasso, while pages 1 and 2 show HTML text.
 */
package com.ixvoza.meteo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.vfweather.R;
import com.squareup.picasso.Picasso;

public class HelpActivity extends ActionBarActivity implements
		ActionBar.TabListener {

	public static String lang = "ro";
	/**
	 * Sets both getCount and the number of tabs built in onCreate. getItem and getPageTitle only
	 * have cases for positions 0 to 3.
	 */
	public static int NUM_PAGES = 4;
	/**
	 * These are static so the static nested adapter can read them. onCreate assigns them before
	 * any tab asks getPageTitle for its text.
	 */
	public static String main_setting_header, choose_location_help,
			settings_help, widget_help;

	AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		main_setting_header = getString(R.string.main_screen_header);
		choose_location_help = getString(R.string.choose_location_header);
		settings_help = getString(R.string.settings_header);
		widget_help = getString(R.string.widget_help);

		// Create the adapter that will return a fragment for each of the
		// help sections.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		// With no action bar, no tabs are added, and the pager still works by swiping alone.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setTitle(R.string.settings_item_help);
		}

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// mViewPager is assigned before the tabs are added below, because onTabSelected reads it
		// whenever a tab becomes selected.
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Keeps the tab bar in step with swipes. onTabSelected does the reverse, so a tab tap and
		// a swipe end on the same page.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select
						// the corresponding tab.
						if (actionBar != null)
							actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// listener for when this tab is selected.
			if (actionBar != null)
				actionBar
						.addTab(actionBar
								.newTab()
								.setText(
										mAppSectionsPagerAdapter
												.getPageTitle(i))
								.setTabListener(this));
		}
	}

	/**
	 * Tab positions equal pager positions because the tabs are added in adapter order, 0 to
	 * NUM_PAGES - 1.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Only onTabSelected changes the page, so a tab losing selection needs no action.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Reselecting the current tab leaves the page as it is.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Builds a new fragment for page i. FragmentPagerAdapter reuses a fragment it has already
		 * added, so this runs about once per page while the fragment manager still holds it.
		 * Positions above 3 fall back to page 0.
		 */
		@Override
		public Fragment getItem(int i) {

			switch (i) {
			case 0:
				return new MainSettingFragment(0);

			case 1:
				return new MainSettingFragment(1);

			case 2:
				return new MainSettingFragment(2);

			case 3:
				return new MainSettingFragment(3);

			default:
				return new MainSettingFragment(0);
			}
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		/**
		 * Titles follow page order: main screen, settings, location, widget. For example, tab 1
		 * reads settings_help, and fragment 1 shows the settings help text. An unknown position
		 * gives an empty title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String retval = "";
			switch (position) {
			case 0:
				retval = main_setting_header;
				break;
			case 1:
				retval = settings_help;
				break;
			case 2:
				retval = choose_location_help;
				break;
			case 3:
				retval = widget_help;
				break;
			}
			return retval;

		}
	}

	/**
	 * ValidFragment is suppressed because the page index arrives through a constructor argument.
	 * It is kept in the arguments too, so a fragment the system recreates shows the same page.
	 */
	@SuppressLint("ValidFragment")
	public static class MainSettingFragment extends Fragment {
		/**
		 * Page index from 0 to 3. The one-argument constructor sets it, and onCreateView
		 * overwrites it from the arguments.
		 */
		int position = 0;

		/**
		 * Used when the system recreates the fragment. The page index then comes only from the
		 * arguments bundle.
		 */
		public MainSettingFragment() {
		}

		public MainSettingFragment(int pos) {
			position = pos;
			Bundle args = new Bundle();
			args.putInt("position", pos);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = null;
			// Arguments take priority over the field, so a recreated fragment, which starts with
			// position 0, still shows its saved page. With no arguments, the field keeps its
			// current value.
			if (getArguments() != null)
				position = getArguments().getInt("position");
			// Pages 0 and 3 get legend layouts with their own lists, while pages 1 and 2 share one
			// text-and-image layout.
			if (position == 0) {
				rootView = inflater.inflate(R.layout.help_app_fragment,
						container, false);
				setUpAppList(rootView.getContext(), rootView);
			} else if (position == 3) {
				rootView = inflater.inflate(R.layout.help_widget_fragment,
						container, false);
				setUpWidgetList(rootView.getContext(), rootView);

			} else {
				rootView = inflater.inflate(R.layout.fragment_section_main_screen,
						container, false);
				TextView textView = (TextView) rootView
						.findViewById(R.id.text1);
				ImageView imageView = (ImageView) rootView
						.findViewById(R.id.image);

				switch (position) {
				case 0:
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.application_help);
					textView.setText(Html
							.fromHtml(getString(R.string.main_screen_help_info)));
					break;

				// The text pages hide the image and render the string resource as HTML, so markup
				// in the resource shows as formatting.
				case 1:
					imageView.setVisibility(View.GONE);
					textView.setText(Html
							.fromHtml(getString(R.string.settings_help)));
					break;

				case 2:
					imageView.setVisibility(View.GONE);
					textView.setText(Html
							.fromHtml(getString(R.string.location_help)));
					break;

				}
			}

			return rootView;
		}

		/**
		 * Fills the main-screen legend with ten help strings. A click on row i loads drawable
		 * verde_(i+1) into the picture, so row 0 shows verde_1 and row 9 shows verde_10.
		 */
		private void setUpAppList(final Context ctx, final View rootView) {

			ListView list_legend = (ListView) rootView
					.findViewById(R.id.list_legend);
			final ImageView imageView = (ImageView) rootView
					.findViewById(R.id.helpapp_image_0);

			// The order of this array decides which picture each row shows, because the click
			// switch maps row index to drawable.
			final String[] values = { getString(R.string.help_app_1),
					getString(R.string.help_app_2),
					getString(R.string.help_app_3),
					getString(R.string.help_app_4),
					getString(R.string.help_app_5),
					getString(R.string.help_app_6),
					getString(R.string.help_app_7),
					getString(R.string.help_app_8),
					getString(R.string.help_app_9),
					getString(R.string.help_app_10) };

			HelpAppLegendAdapter adapter = new HelpAppLegendAdapter(ctx, values);
			list_legend.setAdapter(adapter);
			list_legend.setVisibility(ListView.VISIBLE);
			list_legend
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long arg3) {
							// Here position is the clicked row, which shadows the fragment's page
							// field. Rows outside 0 to 9 load nothing.
							switch (position) {
							case 0:
								// Picasso loads the resource and sets it into imageView, replacing
								// the picture shown there.
								Picasso.with(ctx).load(R.drawable.verde_1)
										.into(imageView);
								break;

							case 1:
								Picasso.with(ctx).load(R.drawable.verde_2)
										.into(imageView);
								break;

							case 2:
								Picasso.with(ctx).load(R.drawable.verde_3)
										.into(imageView);

								break;

							case 3:
								Picasso.with(ctx).load(R.drawable.verde_4)
										.into(imageView);

								break;

							case 4:
								Picasso.with(ctx).load(R.drawable.verde_5)
										.into(imageView);
								break;

							case 5:
								Picasso.with(ctx).load(R.drawable.verde_6)
										.into(imageView);
								break;

							case 6:
								Picasso.with(ctx).load(R.drawable.verde_7)
										.into(imageView);
								break;

							case 7:
								Picasso.with(ctx).load(R.drawable.verde_8)
										.into(imageView);
								break;

							case 8:
								Picasso.with(ctx).load(R.drawable.verde_9)
										.into(imageView);
								break;

							case 9:
								Picasso.with(ctx).load(R.drawable.verde_10)
										.into(imageView);
								break;

							default:
								break;
							}

						}

					});

		}

		/**
		 * Follows the same pattern as setUpAppList for the widget page, with four rows whose
		 * clicks load widget_1 to widget_4.
		 */
		private void setUpWidgetList(final Context ctx, final View rootView) {
			ListView list_legend = (ListView) rootView
					.findViewById(R.id.list_legend);
			final ImageView imageView = (ImageView) rootView
					.findViewById(R.id.helpwidget_image_0);
			final String[] values = { getString(R.string.help_widget_1),
					getString(R.string.help_widget_2),
					getString(R.string.help_widget_3),
					getString(R.string.help_widget_4) };
			final String[] details = { getString(R.string.help_widget_d_1),
					getString(R.string.help_widget_d_2),
					getString(R.string.help_widget_d_3),
					getString(R.string.help_widget_d_4) };

			// values become the row headers and details the row text, matching HelpLegendAdapter's
			// (context, header, data) order. The row count follows details.
			HelpLegendAdapter adapter = new HelpLegendAdapter(ctx, values,
					details);
			list_legend.setAdapter(adapter);
			list_legend.setVisibility(ListView.VISIBLE);
			list_legend
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long arg3) {
							switch (position) {
							case 0:
								Picasso.with(ctx).load(R.drawable.widget_1)
										.into(imageView);
								break;

							case 1:
								Picasso.with(ctx).load(R.drawable.widget_2)
										.into(imageView);
								break;

							case 2:
								Picasso.with(ctx).load(R.drawable.widget_3)
										.into(imageView);

								break;

							case 3:
								Picasso.with(ctx).load(R.drawable.widget_4)
										.into(imageView);

								break;
							default:
								break;
							}

						}

					});

		}
	}

	/**
	 * The action bar's up button acts like back and then finishes this activity, and returning
	 * true marks the item as handled. Other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			finish();
			retval = true;
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;

	}

}
