package com.norderio.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenModeSettingsTest {
	@Test
	public void savedModesComeBackInANewInstance() {
		Application context = RuntimeEnvironment.getApplication();
		ScreenModeSettings settings = new ScreenModeSettings(context);
		assertEquals(1, settings.getColorMode());
		assertEquals(0, settings.getClipScreenMode());
		settings.setColorMode(3);
		settings.setLevelMode(true);
		settings.saveSettings(context);
		settings.setClipScreenMode(context, 1);

		ScreenModeSettings reloaded = new ScreenModeSettings(context);
		assertEquals(3, reloaded.getColorMode());
		assertTrue(reloaded.isLevelMode());
		assertEquals(false, reloaded.isSpeakMode());
		assertEquals(1, reloaded.getClipScreenMode());
	}
}
