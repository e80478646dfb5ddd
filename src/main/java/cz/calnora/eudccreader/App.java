/*
 * Gives WorkManager a default configuration with no custom worker factory, executor or other
 * settings.
 */
package cz.calnora.eudccreader;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The application: starts WorkManager on demand, which runs the daily certificate download.
 */
public class App extends Application implements Configuration.Provider
{
	@Override public Configuration getWorkManagerConfiguration()
	{
		return new Configuration.Builder().build();
	}
}
