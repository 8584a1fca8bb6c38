/*
 * Renders the navigation drawer rows from a list of DrawerItem objects and acts on taps by row
 * position. Each row layout holds three alternative layouts (a spinner, a section header and an
 * icon item), and getView shows one of them according to the item. A tap passes the row position
 * to selectItem, which closes the drawer for some positions and opens the location chooser, a
 * language dialog, the about or help screen, or the share flow. The language dialog reads and
 * writes the activity's selected and new_lang fields and the stored language, then calls the
 * activity's init.
 */
package com.ixvoza.meteo.navigationdrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;
import com.ixvoza.meteo.ui.AboutActivity;
import com.ixvoza.meteo.ui.ChooseLocationActivity;
import com.ixvoza.meteo.ui.HelpActivity;
import com.ixvoza.meteo.utils.CustomShare;
import com.ixvoza.meteo.utils.FontsManager;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;
import com.ixvoza.meteo.utils.StringsManager;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	MeteoVodafone meteoVodafone;
	Context context;
	List<DrawerItem> drawerItemList;
	int layoutResID;

	/**
	 * The activity is also stored as the Context, so getView can cast context to Activity to get
	 * its layout inflater.
	 */
	public CustomDrawerAdapter(MeteoVodafone activity, int layoutResourceID,
            List<DrawerItem> listItems) {
		super(activity, layoutResourceID, listItems);
		this.meteoVodafone = activity;
		this.context = meteoVodafone;
		drawerItemList = listItems;
		layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		View view = convertView;
		DrawerItemHolder drawerHolder;
		
		// A row is inflated only when there is no recycled view; its child views are looked up
		// once and kept as the view's tag, so a recycled row takes its holder back from getTag.
		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.ItemName = (TextView) view
					.findViewById(R.id.drawer_itemName);
			drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
			drawerHolder.line = view.findViewById(R.id.line_header);
			drawerHolder.title = (TextView) view.findViewById(R.id.drawerTitle);
			drawerHolder.headerLayout = (LinearLayout) view
					.findViewById(R.id.headerLayout);
			drawerHolder.itemLayout = (LinearLayout) view
					.findViewById(R.id.itemLayout);
			drawerHolder.spinnerLayout=(LinearLayout) view
					.findViewById(R.id.spinnerLayout);
			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();

		}

		// The item chooses the row type: the spinner flag is checked first, then a non-null title
		// makes a header, and any other item becomes an icon row.
		DrawerItem dItem = this.drawerItemList.get(position);

		// Recycled rows keep their earlier visibility, so each branch resets the layouts it shows
		// or hides.
		if (dItem.isSpinner()) {
			drawerHolder.headerLayout.setVisibility(View.INVISIBLE);
			drawerHolder.spinnerLayout.setVisibility(View.VISIBLE);
			
			drawerHolder.itemLayout.setVisibility(View.INVISIBLE);
		} else if (dItem.getTitle() != null) {
		
			
			drawerHolder.headerLayout.setVisibility(View.VISIBLE);
			drawerHolder.itemLayout.setVisibility(View.INVISIBLE);
			drawerHolder.spinnerLayout.setVisibility(View.INVISIBLE);

			drawerHolder.title.setText(dItem.getTitle().toUpperCase());
			// An empty title still gives a header row but hides its divider line; for example, a
			// title of "" shows a blank header with no line.
			if (dItem.getTitle().length() == 0)
				drawerHolder.line.setVisibility(View.INVISIBLE);
			else
				drawerHolder.line.setVisibility(View.VISIBLE);
			drawerHolder.title.setTypeface(FontsManager.type_vodafone);
			LogUtils.LOGD("Getview", "Passed4");
			view.setOnClickListener(null);
		} else {
			
			drawerHolder.headerLayout.setVisibility(View.INVISIBLE);
			drawerHolder.spinnerLayout.setVisibility(View.INVISIBLE);
			drawerHolder.itemLayout.setVisibility(View.VISIBLE);
			// The item's image resource ID is resolved through the row's resources each time the
			// row is bound.
			Drawable d = view.getResources().getDrawable(
					dItem.getImgResID());
			
		
			drawerHolder.icon.setImageDrawable(d);
			drawerHolder.ItemName.setText(dItem.getItemName());
			LogUtils.LOGD("Getview", "Passed5");
			
		}
		int[] header = { 0, 2, 4, 7 };
		for (int i : header) {

			if (i == position) {
				view.setOnClickListener(null);
			}
		}
		view.setOnClickListener(new DrawerItemClickListener(position));

		return view;
		
		
	}
	/**
	 * Holds the position the row had when it was bound; getView makes a new listener on every
	 * bind, so a recycled view reports its current position.
	 */
	private class DrawerItemClickListener implements View.OnClickListener {
		int position = 0;

		public DrawerItemClickListener(int pos) {

			position = pos;

		}

		@Override
		public void onClick(View view) {
			

		
			selectItem(position);

		}

		private void selectItem(int position) {
			LogUtils.LOGD("menu", position + "");
			// Positions 2, 6 and 7 close the drawer before their action runs; position 4 closes it
			// only after OK in the language dialog, and position 9 leaves it open.
			int[] closefor = { 2, 6, 7 };
			for (int i : closefor) {

				if (i == position) {
					meteoVodafone.mDrawerLayout.closeDrawer(meteoVodafone.mDrawerList);
					
				}

			}
			switch (position) {

			case 2:
				Log.d("chooselocation","select"+position);
				Intent i=new Intent(meteoVodafone, ChooseLocationActivity.class);
				// Request code 100 marks the chooser's result when it comes back to the activity.
				meteoVodafone.startActivityForResult(i, 100);
				break;

			case 4:
				android.app.AlertDialog.Builder adb = new AlertDialog.Builder(
						meteoVodafone);
        		
				// The preselected choice comes from the stored language: "en" in any case selects
				// row 0 and any other value selects row 1, matching the order of the items below.
				String cur=SessionManager.getLanguage(meteoVodafone);
					if (cur.equalsIgnoreCase("en")) {
				meteoVodafone.selected = 0;
                        Log.d("lang", "select" + meteoVodafone.selected);
                    }
				else
					{
					meteoVodafone.selected = 1;
                        Log.d("lang", "select" + meteoVodafone.selected);
                    }
				
				

				String[] items = {
						meteoVodafone.getString(R.string.lang_en),
						meteoVodafone.getString(R.string.lang_ro)};
				ListAdapter adapter = new ArrayAdapter<String>(
						meteoVodafone.getApplicationContext(),
						R.layout.select_dialog_singlechoice,
						android.R.id.text1, items);
				LayoutInflater inflater = meteoVodafone.getLayoutInflater();
			
				
				adb.setCustomTitle(inflater.inflate(
						R.layout.custom_alert_title, null));
				// Tapping a choice only updates selected; nothing is stored until OK is pressed,
				// and Cancel leaves the stored language unchanged.
				adb.setSingleChoiceItems(adapter, meteoVodafone.selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								meteoVodafone.selected = i;
                                Log.d("lang", "" + meteoVodafone.selected);
							}
						});
				adb.setNegativeButton(meteoVodafone.getString(R.string.CANCEL),
						null);
				adb.setPositiveButton(meteoVodafone.getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
							
 								// Index 1 maps to "ro" and anything else to "en"; for example, a
 								// stored "en" with row 1 chosen gives new_lang "ro", so
 								// localeHasChanged becomes true.
 								meteoVodafone.new_lang = meteoVodafone.selected == 1 ? "ro" : "en";
 								String old_lang=SessionManager.getLanguage(meteoVodafone);
								Log.d("lang", old_lang+meteoVodafone.new_lang+meteoVodafone.selected);
								if(!old_lang .equalsIgnoreCase(meteoVodafone.new_lang ))
								{
									StringsManager.localeHasChanged=true;
							
								}	
								else
								{
								
										StringsManager.localeHasChanged=false;
										
								}

										Log.d("drawer","storeFinalLang change = "+StringsManager.localeHasChanged);
								// The new language is stored before forceLanguageChange reads it
								// back, so these two calls must stay in this order; init runs
								// last, after the change flag and the stored language are both
								// set.
								SessionManager.setLanguage(meteoVodafone,meteoVodafone.new_lang);
								SessionManager.forceLanguageChange(meteoVodafone, SessionManager.getLanguage(meteoVodafone));
								meteoVodafone.mDrawerLayout.closeDrawer(meteoVodafone.mDrawerList);
								meteoVodafone.init();
								
								
							}
						});
				

				View customTitle = View.inflate(meteoVodafone.getApplicationContext(),
                        R.layout.custom_alert_title, null);

				adb.setCustomTitle(customTitle);

				AlertDialog dialog = adb.create();
				dialog.show();
				Resources res = meteoVodafone.getResources();
				// The divider is looked up by name among the platform's own IDs because it has no
				// constant in R; the lookup comes after show() so that the dialog's views exist.
				int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
				View titleDivider = dialog.findViewById(titleDividerId);
				// Not every dialog theme has a title divider
				if (titleDivider != null) {
					titleDivider.setBackgroundColor(res.getColor(R.color.red));
				}

				break;

			case 6:
				meteoVodafone. startActivity(new Intent(meteoVodafone, AboutActivity.class));
				break;
			case 7:
				meteoVodafone.startActivity(new Intent(meteoVodafone, HelpActivity.class));
				break;
				
			
			case 9:
				CustomShare.startShareIntent(meteoVodafone);
				
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Caches the child views of one row so that rebinding a recycled row skips findViewById.
	 */
	private static class DrawerItemHolder {
		TextView ItemName,title;
		ImageView icon;
		LinearLayout headerLayout,itemLayout,spinnerLayout;
	
		View line;

	}
}
