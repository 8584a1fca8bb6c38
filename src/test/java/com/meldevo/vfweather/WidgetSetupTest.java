/*
 * Drives the widget configuration screen as a launcher would. open() has the shadow widget manager
 * create a widget and starts ConfigurationActivity with that widget's id, which it keeps in the id
 * field for the checks after OK. The tests then click colour choices, check the preview, and press
 * OK or Back. pick() works on the colour dialog that the preceding click opened.
 */
package com.meldevo.vfweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvoza.meteo.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Widget set-up: the configuration screen previews the widget in the chosen colours; OK stores
 * them, draws the widget and hands its id back; Back cancels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetSetupTest extends AppTestBase {
	private int id;

	// Background and text choices change the preview; OK stores them, draws the widget and returns its id.
	@Test
	public void choicesChangePreviewAndOkStoresThemAndDrawsWidget() throws Exception {
		SessionManager.storeLastKnownResp(app, serverWeather(2, "RO"));
		ConfigurationActivity config = open();
		// With a stored answer, the preview's date line ends with that answer's place; the third
		// test, with nothing stored, sees the sample place instead.
		assertTrue(text(config, R.id.DateLocation).endsWith(" | Cluj-Napoca"));

		config.findViewById(R.id.bgd_dark_color).performClick();
		assertEquals(R.drawable.widget_bgd_back_black, background(config));
		// A later choice replaces an earlier one: after dark then transparent white, OK stores
		// transparence on and white, not black.
		config.findViewById(R.id.bgd_trans_white).performClick();
		assertEquals(R.drawable.widget_bgd_back_white_transp, background(config));
		config.findViewById(R.id.txt_dark_color).performClick();
		assertEquals(Color.BLACK, ((TextView) config.findViewById(R.id.widget_descr)).getCurrentTextColor());
		// No looper idling follows, so the assertions rely on OK storing, drawing and setting the
		// result within the click itself.
		config.findViewById(R.id.okButton).performClick();

		assertTrue(SessionManager.getWidgetTransparence(app));
		assertEquals(Color.WHITE, SessionManager.getWidgetBgdColor(app));
		assertEquals(Color.BLACK, SessionManager.getWidgetTextColor(app));
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.widget_descr)).getCurrentTextColor());
	}

	// Custom colours from the colour dialog reach the preview and are stored.
	@Test
	public void customColoursFromPickerReachPreviewAndAreStored() {
		ConfigurationActivity config = open();
		config.findViewById(R.id.bgd_custom_color).performClick();
		// Sliders at 0x33, 0x66 and 0x99 give the opaque colour 0xff336699 on the swatch.
		pick(0x33, 0x66, 0x99);
		assertEquals(0xff336699, ((ColorDrawable) config.findViewById(R.id.bgd_custom_color).getBackground()).getColor());
		// The preview background is still built from the black drawable; the custom colour shows
		// on the swatch and is stored on OK.
		assertEquals(R.drawable.widget_bgd_back_black, background(config));

		config.findViewById(R.id.txt_custom_color).performClick();
		pick(0xcc, 0x33, 0x00);
		assertEquals(0xffcc3300, ((ColorDrawable) config.findViewById(R.id.txt_custom_color).getBackground()).getColor());
		// The custom text colour becomes the highlight, and OK stores it as the text highlight.
		// The time and temperature are images, so their pixels are scanned for the colour.
		assertTrue(WidgetTest.drawnIn(config.findViewById(R.id.TimeView), 0xffcc3300));
		assertTrue(WidgetTest.drawnIn(config.findViewById(R.id.widget_temp_formated), 0xffcc3300));

		config.findViewById(R.id.okButton).performClick();
		assertEquals(0xff336699, SessionManager.getWidgetBgdColor(app));
		assertEquals(0xffcc3300, SessionManager.getWidgetTextHighlight(app));
	}

	// With nothing stored the preview shows samples; Back cancels the set-up.
	@Test
	public void previewWithoutWeatherShowsSamplesAndBackCancels() {
		ConfigurationActivity config = open();
		assertTrue(text(config, R.id.DateLocation).endsWith(" | Bucuresti"));
		assertEquals("Vreme predominant frumoasa", text(config, R.id.widget_descr));
		assertEquals("18℃", text(config, R.id.widget_min));

		config.onBackPressed();
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
	}

	/** The host adds a widget and opens its configuration. */
	private ConfigurationActivity open() {
		id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MeteoAppWidgetProvider.class, R.layout.widget_main);
		// The widget id goes in as EXTRA_APPWIDGET_ID, as a launcher passes it; setup() then runs
		// create, start and resume so the preview is laid out.
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
	}

	private static int background(Activity config) {
		// The preview backgrounds are resource drawables, so this compares the resource each one
		// was loaded from.
		return shadowOf(config.findViewById(R.id.widget_main).getBackground()).getCreatedFromResId();
	}

	/** Sets the colour dialog's red, green and blue sliders and presses OK. */
	private static void pick(int... rgb) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup sliders = (ViewGroup) shadowOf(dialog).getView();
		// n counts SeekBars alone, so other children are skipped and the first three sliders in
		// child order take red, green and blue.
		for (int i = 0, n = 0; i < sliders.getChildCount(); i++) {
			if (sliders.getChildAt(i) instanceof SeekBar) {
				((SeekBar) sliders.getChildAt(i)).setProgress(rgb[n++]);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
