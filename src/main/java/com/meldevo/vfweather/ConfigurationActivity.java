/*
 * Lets the user choose how the home-screen weather widget looks and shows each choice live on a
 * copy of the widget inside this activity's layout. onCreate first resets the shared static color
 * fields in init. initListViews then wires the OK button and fills the copy from SessionManager
 * data, falling back to fixed defaults, after which setUpListeners attaches the option handlers.
 * Each handler updates the static fields and redraws the copy. Pressing OK copies the chosen
 * values into MeteoAppWidgetProvider, persists them through SessionManager, refreshes the widget
 * and returns its id as the result.
 */
package com.meldevo.vfweather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvoza.meteo.ui.ColorPickerDialog;
import com.ixvoza.meteo.ui.ImageSelector;
import com.ixvoza.meteo.utils.DictionaryManager;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;
import com.ixvoza.meteo.utils.TypefaceBitmap;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class ConfigurationActivity extends Activity {
	private static final String TAG = "configactivity";
	 private String mDateFormat;
	    private String mTimeFormat;
	    private Calendar mCalendar;
	    private String mAM;
	    private String mPM;
	/**
	 * Starting color for the custom-background picker; reset to white in init and replaced by each
	 * color confirmed in that picker.
	 */
	static public int colorBgdPrev;
    public static final String info_en = "";
	public static final String info_ro = ""; 
	/**
	 * Widget id read from the launching intent in showAppWidget and echoed back in the result.
	 */
	int mAppWidgetId;

	
	 /**
	  * Set in initWidget from the stored language; picks the spelling of the fallback location
	  * name in populateWidgetData.
	  */
	 private boolean isRo = false;
	 /**
	  * These static color and mode fields outlive the activity instance, so init resets all of
	  * them on every onCreate; otherwise a new session would start from the previous session's
	  * picks.
	  */
	 static public int colorBgdTrans = Color.WHITE;
	 static public int colorBgdSolid = Color.WHITE;
     static public int colorText = Color.WHITE;
     static public int highlightColor = Color.WHITE;
   
     /**
      * True when a translucent background is chosen, so colorBgdTrans is the background color;
      * false means colorBgdSolid is used.
      */
     public static boolean transon = true;
     /**
      * Preview TextViews recolored together by setWidgetText; null until setUpListeners fills it,
      * which happens before any listener can call setWidgetText.
      */
     ArrayList<TextView> textResources;
	  
     
	protected void onCreate(Bundle savedInstanceState) {
		
	
		super.onCreate(savedInstanceState);
		
	
		setContentView(R.layout.layout_config_activity);
		// Set before anything else so that leaving by Back without pressing OK reports
		// cancellation to the widget host; only showAppWidget replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		// init must run first because populateWidgetData, reached through initListViews, formats
		// with mTimeFormat, mDateFormat and mCalendar.
		init();
		initListViews();
		
	}
	private static boolean is24HourMode(final Context context) {
		LogUtils.LOGD(TAG, "is24HourMode");
	
        return android.text.format.DateFormat.is24HourFormat(context);
        
    }
	private void init(){
		colorText = Color.WHITE;
		colorBgdPrev = Color.WHITE;
		highlightColor = Color.WHITE;
		colorBgdSolid = Color.WHITE;
		colorBgdTrans = Color.WHITE;
		transon = true;
		 String[] ampm = new DateFormatSymbols().getAmPmStrings(); 
		
		  this.mDateFormat = this.getString(R.string.date_format);
          // The 12-hour pattern has no AM/PM marker; populateWidgetData shows mAM or mPM in a
          // separate view instead.
          this.mTimeFormat = is24HourMode(this)?"kk:mm":"h:mm";
          // Every preview time and date is formatted from this one Calendar snapshot, so the
          // preview shows the moment the activity opened and does not advance.
          this.mCalendar = Calendar.getInstance();
          // getAmPmStrings gives the AM marker at index 0 and PM at index 1 for the default
          // locale; both are lowercased for display.
          this.mAM = ampm[0].toLowerCase();
		this.mPM = ampm[1].toLowerCase();
		
	}
	public void initListViews(){
		
	     
	      
	      Button okButton = (Button) findViewById(R.id.okButton);
	      okButton.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View v) {
      			handleOkButton();
      		
      		}
      	});
	      initWidget();
	   
  }
	
	
	
	private void initWidget(){
		
		 String loc = SessionManager.getLanguage(this);
		 String info = "";
		 if (loc.equalsIgnoreCase("ro")){
			info = info_ro;
			 isRo = true;
		 }else{
			 isRo = false;
		 }
		 
		// Data is filled before the listeners are attached; setUpListeners also builds
		// textResources, which only the listeners read.
		populateWidgetData(info);
		setUpListeners();
		
		
	}
	
	private void setUpListeners(){
		final RadioButton bgd_color_sdark = (RadioButton)findViewById(R.id.bgd_dark_color);
	
		final  RadioButton bgd_color_swhite = (RadioButton)findViewById(R.id.bgd_white_color);
		final  RadioButton bgd_color_scustom = (RadioButton)findViewById(R.id.bgd_custom_color);
		
		final RadioButton bgd_color_tdark = (RadioButton)findViewById(R.id.bgd_trans_black);
	
		final RadioButton bgd_color_twhite = (RadioButton)findViewById(R.id.bgd_trans_white);
		
		
		final   RadioButton txt_color_sdark = (RadioButton)findViewById(R.id.txt_dark_color);
	
		final RadioButton txt_color_swhite = (RadioButton)findViewById(R.id.txt_white_color);
		
		final RadioButton txt_color_scustom = (RadioButton)findViewById(R.id.txt_custom_color);
		 final Activity activity = this;
		 
		// The five background options are separate radio buttons, so each handler unchecks the
		// other four itself to keep a single selection. Unchecking fires the others' checked
		// listeners with isChecked false, and those do nothing.
		bgd_color_sdark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			        if (isChecked) {
			        	transon = false;
			        	bgd_color_tdark.setChecked(false);
			        	bgd_color_twhite.setChecked(false);
			        	bgd_color_swhite.setChecked(false);
			        	bgd_color_scustom.setChecked(false);
			        	colorBgdSolid = Color.BLACK;
			        	setWidgetBackground();
			        }
			    	
			    }
			});
		 bgd_color_swhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			        if (isChecked) {
			        	transon = false;
			        	bgd_color_tdark.setChecked(false);
			        	bgd_color_twhite.setChecked(false);
			        	colorBgdSolid = Color.WHITE;
			        	bgd_color_sdark.setChecked(false);
			        	bgd_color_scustom.setChecked(false);
			        	setWidgetBackground();
			        }
			    	
			    }
			});
		 // A click listener rather than a checked listener, so the picker opens on every click,
		 // even when this option is already checked and no check change would fire.
		 bgd_color_scustom.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
             	if (bgd_color_scustom.isChecked()){
             		 // The picker opens on the last confirmed custom color. Only onOk changes
             		 // colorBgdSolid, while transon is already false below, so after choosing
             		 // solid white and then cancelling the picker, OK stores solid white.
             		 ColorPickerDialog dialog = new ColorPickerDialog(activity, colorBgdPrev, new ColorPickerDialog.OnAmbilWarnaListener() {
                         @Override
                         public void onOk(ColorPickerDialog dialog, int color) {
                             // color is the color selected by the user.
                        	 colorBgdSolid = color;
                        	 colorBgdPrev = color;
                        	 bgd_color_scustom.setBackgroundColor(color);         	
                        	 // setWidgetBackground only tells white from non-white, so any custom
                        	 // color other than pure white previews with the black solid drawable;
                        	 // red, for example, shows the black background.
                        	 setWidgetBackground();
                         }
                         

                         @Override
                         public void onCancel(ColorPickerDialog dialog) {
                             // cancel was selected by the user
                         	
                         }
                     });

             		 dialog.show();  
             		// These run right after show(), while the dialog is still open, not after the
             		// user confirms.
             		bgd_color_tdark.setChecked(false);
    	            bgd_color_twhite.setChecked(false);
    	        	bgd_color_sdark.setChecked(false);
    	        	bgd_color_swhite.setChecked(false);
    	        	transon = false;
                    }
             	}
         });
		 
		 
		 bgd_color_tdark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			        if (isChecked) {
			        	// Translucent options set colorBgdTrans and leave colorBgdSolid as it was,
			        	// so switching between the two modes keeps both values.
			        	transon = true;
			        	colorBgdTrans = Color.BLACK;
			        	 bgd_color_sdark.setChecked(false);
			
					    bgd_color_swhite.setChecked(false);
					  
			        	bgd_color_scustom.setChecked(false);
			        	bgd_color_twhite.setChecked(false);
			        	setWidgetBackground();
			        }
			    	
			    }
			});
		 
		 bgd_color_twhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			        if (isChecked) {
			        	transon = true;
			        	colorBgdTrans = Color.WHITE;
			        	 bgd_color_sdark.setChecked(false);
			
					    bgd_color_swhite.setChecked(false);
					  
			        	bgd_color_scustom.setChecked(false);
			        	bgd_color_tdark.setChecked(false);
			        	setWidgetBackground();
			        }
			    	
			    }
			});
		

		 
		 txt_color_sdark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			        if (isChecked) {
			        	colorText = Color.BLACK;
					    
			        	setWidgetText();
			        }
			    	
			    }
			});
		 txt_color_swhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			        if (isChecked) {
			        	colorText = Color.WHITE;
			        	setWidgetText();
			        }
			    	
			    }
			});
		 // The custom text option sets highlightColor, not colorText. Through setAccentText it
		 // redraws only the time and temperature bitmaps, and the TextViews in textResources keep
		 // their color.
		 txt_color_scustom.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
             	if (txt_color_scustom.isChecked()){
            		 ColorPickerDialog dialog = new ColorPickerDialog(activity, highlightColor, new ColorPickerDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(ColorPickerDialog dialog, int color) {
                            // color is the color selected by the user.
                       	 
                       	highlightColor = color;
                        	 txt_color_scustom.setBackgroundColor(color);         	
                       	    setAccentText();
                        }

                        @Override
                        public void onCancel(ColorPickerDialog dialog) {
                            // cancel was selected by the user
                        }
                    });
            		 dialog.show();
                   }
             	
             }
         });

		

		 // Every TextView that setWidgetText should recolor must be added here; a view left out
		 // keeps its layout color in the preview.
		 textResources = new ArrayList<TextView>();
		 textResources.add( (TextView) findViewById(R.id.widget_descr));
		 textResources.add( (TextView) findViewById(R.id.widget_min));
		 textResources.add( (TextView) findViewById(R.id.widget_max));
		 textResources.add( (TextView) findViewById(R.id.widget_min_tag));
		 textResources.add( (TextView) findViewById(R.id.widget_max_tag));
	
		
		 textResources.add( (TextView) findViewById(R.id.DateLocation));
		 textResources.add( (TextView) findViewById(R.id.NextAlarm));
		 textResources.add( (TextView) findViewById(R.id.widget_updated_tag));
	}
   private void setWidgetBackground(){
	   // Text is redrawn first because every background handler comes through here.
	   setWidgetText();
	   FrameLayout widget  = (FrameLayout)findViewById(R.id.widget_main);
	   if (transon == false){
		   // Only pure white matches; any other color, including custom ones, falls to the black
		   // drawable.
		   if (colorBgdSolid == Color.WHITE){
			   widget.setBackgroundResource(R.drawable.widget_bgd_back_white);
		   }else{
			   widget.setBackgroundResource(R.drawable.widget_bgd_back_black);
		   }
	   }else{
		   if (colorBgdTrans == Color.WHITE){
			   widget.setBackgroundResource(R.drawable.widget_bgd_back_white_transp);
		   }else{
			   widget.setBackgroundResource(R.drawable.widget_bgd_back_black_transp);
		   }
		   
	   }
   }
   private void  setWidgetText(){
	   int shadowColor;
	   if (colorText == Color.WHITE){
		   // The shadow contrasts with the text: white text gets a dark shadow and any other color
		   // a light one, both with alpha C0, so they are partly transparent.
		   shadowColor =  Color.parseColor("#C0000000");
	   }else{
		   shadowColor =  Color.parseColor("#C0ffffff");

	   }
		
	   for (TextView text: textResources){
		   text.setTextColor(colorText);
		   text.setShadowLayer(3, 0, 0, shadowColor);
	   }
	   // The icons follow the same white-versus-other test, so their dark variants match dark
	   // text.
	   if (colorText == Color.WHITE){
		   ((ImageView)findViewById(R.id.alarm_icon)).setImageResource(R.drawable.alarm);
		   ((ImageView)findViewById(R.id.widget_reload_static)).setImageResource(R.drawable.ic_action_refresh);
	   }else{
		   ((ImageView)findViewById(R.id.alarm_icon)).setImageResource(R.drawable.ic_action_alarms_dark);
		   ((ImageView)findViewById(R.id.widget_reload_static)).setImageResource(R.drawable.ic_action_refresh_dark);
	   }
	   
   }
   /**
    * Redraws the time and temperature bitmaps in highlightColor with the same formatting and
    * fallback as populateWidgetData; a null bitmap leaves the previous image in place.
    */
   private void  setAccentText(){
	   ImageView image_time = (ImageView) findViewById(R.id.TimeView);
	   CharSequence timeString = DateFormat.format(mTimeFormat, mCalendar);
		Bitmap bm = TypefaceBitmap.generateBmpTextView(getApplicationContext(),
				timeString.toString(), MeteoAppWidgetProvider.size, highlightColor);
		if (bm != null) {
			image_time.setImageBitmap(bm);
		}
		String temp_formated = SessionManager.getTodayTemp(
				getApplicationContext()).toString();
		if (temp_formated.length() == 0) {
			temp_formated = "24";
		}
		Bitmap bm_temp = TypefaceBitmap.generateBmpTextView(
				getApplicationContext(), temp_formated + "\u00B0",
				MeteoAppWidgetProvider.size, highlightColor);
		if (bm_temp != null) {
			ImageView imageView = (ImageView) findViewById(R.id.widget_temp_formated);
			imageView.setImageBitmap(bm_temp);
		}
		   
	    
   }
  /**
   * Fills each preview view once from SessionManager, drawing the bitmaps in colorText; each empty
   * stored value is replaced with a fixed default.
   */
  private void populateWidgetData(String info){

	
		ImageView image_time = (ImageView) findViewById(R.id.TimeView);

		CharSequence timeString = DateFormat.format(mTimeFormat, mCalendar);
		Bitmap bm = TypefaceBitmap.generateBmpTextView(getApplicationContext(),
				timeString.toString(), MeteoAppWidgetProvider.size, colorText);
		if (bm != null) {
			image_time.setImageBitmap(bm);
		}
		TextView tAMPMView = (TextView) findViewById(R.id.AM_PM);
	 if (  !is24HourMode(this)) {
         // Calendar.AM_PM is 0 before noon, so 09:15 shows mAM and 21:15 shows mPM.
         boolean isMorning = mCalendar.get(Calendar.AM_PM) == 0;
         tAMPMView.setText(isMorning?mAM:mPM);
     }
     else {
         tAMPMView.setText("");
     }
		
		
		String nextAlarm = android.provider.Settings.System
				.getString(getContentResolver(),
						android.provider.Settings.System.NEXT_ALARM_FORMATTED);

		View alarmIcon = findViewById(R.id.alarm_icon);
		// A null or empty next-alarm text hides the icon with INVISIBLE, which keeps its space in
		// the layout.
		if (nextAlarm != null && nextAlarm.length() != 0) {
			alarmIcon.setVisibility(View.VISIBLE);
			TextView alarmIconText = (TextView) findViewById(R.id.NextAlarm);
			alarmIconText.setText(nextAlarm);
		} else {
			alarmIcon.setVisibility(View.INVISIBLE);
		}

		CharSequence dateString = DateFormat.format(mDateFormat, mCalendar);

		String location_name = SessionManager
				.getLocationName(getApplicationContext()).toString();

		// The fallback city spelling follows isRo, which initWidget sets before this runs.
		if (location_name.length() == 0) {
			if (isRo) {
				location_name = "Bucuresti";
			} else {
				location_name = "Bucharest";
			}
		}
		// In this code path the no-info overlay is always hidden.
		findViewById(R.id.widget_noinfo).setVisibility(View.INVISIBLE);
		TextView datel = (TextView) findViewById(R.id.DateLocation);
		datel.setText(dateString.toString() + " | " + location_name);
		String main_descr = SessionManager.getTodayDescr(
				getApplicationContext()).toString();
		if (main_descr.length() == 0) {
			main_descr = "Vreme predominant frumoasa";
		}
		TextView descriptionWeaher = (TextView) findViewById(R.id.widget_descr);
		
		// The description, stored or default, is passed through DictionaryManager.translate for
		// the stored language.
		descriptionWeaher.setText(DictionaryManager.translate(main_descr,
				SessionManager.getLanguage(getApplicationContext())));
		/* temp formated */
		String temp_formated = SessionManager.getTodayTemp(
				getApplicationContext()).toString();
		if (temp_formated.length() == 0) {
			temp_formated = "24";
		}
		 Bitmap bm_temp = TypefaceBitmap.generateBmpTextView(
				getApplicationContext(), temp_formated + "\u00B0",
				MeteoAppWidgetProvider.size, colorText);
		if (bm_temp != null) {
			ImageView imageView = (ImageView) findViewById(R.id.widget_temp_formated);
			imageView.setImageBitmap(bm_temp);
		}
		String min_today_s = SessionManager.getTodayMin(getApplicationContext())
				.toString();
		if (min_today_s.length() == 0) {
			min_today_s = "18";
		}
		TextView minCurr = (TextView) findViewById(R.id.widget_min);
		minCurr.setText(min_today_s + "\u2103");

		String max_today_s = SessionManager.getTodayMax(getApplicationContext())
				.toString();
		if (max_today_s.length() == 0) {
			max_today_s = "28";
		}
		TextView maxCurr = (TextView) findViewById(R.id.widget_max);
		maxCurr.setText(max_today_s + "\u2103");
		int idicon = SessionManager.getTodayIcon(getApplicationContext());
		// Icon ids of zero or below become 1 before ImageSelector maps them to a drawable.
		if (idicon <= 0)
			idicon = 1;
		int icon_drawable = ImageSelector.getImage(idicon);
		ImageView weather_icon = (ImageView) findViewById(R.id.widget_icon);
		weather_icon.setImageResource(icon_drawable);

		TextView updatedLabel = (TextView) findViewById(R.id.widget_updated_tag);
		// The update time shown here is fixed text, not read from stored data.
		updatedLabel.setText(getString(R.string.TIME_ACT_SHORT) + " " + "14:00");
   }
	
	private void handleOkButton() {
		// Values are stored first so that MeteoAppWidgetProvider's static fields already hold the
		// new choices when showAppWidget calls updateAppWidget.
		storeValuesInPreferences();
		showAppWidget();
	}
	private void storeValuesInPreferences() {
		MeteoAppWidgetProvider.textColor = colorText;
      // Only one background color is kept: the translucent one when transon is true, otherwise the
      // solid one. Translucent black, for example, gives bgdColor BLACK with bgdTrans true.
      if (transon){
    	  MeteoAppWidgetProvider.bgdColor = colorBgdTrans;
      }else{
    	  MeteoAppWidgetProvider.bgdColor = colorBgdSolid;
      }
    
      MeteoAppWidgetProvider.bgdTrans = transon;
      MeteoAppWidgetProvider.highlightColor = highlightColor;
      LogUtils.LOGD("widget","transon storeValuesInPreferences" + transon + (MeteoAppWidgetProvider.bgdColor ==  Color.WHITE));
     
      MeteoAppWidgetProvider.highlightColor = highlightColor;
     
      if (transon){
    	  SessionManager.storeWidgetValuesConfig(this, transon,colorBgdTrans, colorText, highlightColor);
      }else{
    	    
    	  SessionManager.storeWidgetValuesConfig(this, transon,colorBgdSolid, colorText, highlightColor);
      }
		
	}

	private void showAppWidget() {
		// Reset first so a launch without extras leaves the id invalid.
		mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With extras present, the provider redraws that widget and the activity finishes with
		// RESULT_OK carrying the id, which the host needs in order to keep the widget.
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			final Context context = ConfigurationActivity.this;

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			// refresh the widget with the chosen configuration
			MeteoAppWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId);

			// return the widget id as the activity result and finish
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}

		// Without extras the id is still invalid here, so the activity finishes with the
		// RESULT_CANCELED set in onCreate.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.i("I am invalid", "I am invalid");
			finish();
		}

	}
	
}
