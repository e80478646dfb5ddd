/*
 * Plain static fields: soundPool is null and both ids are 0 until they are assigned.
 */
package app.text;

import android.media.SoundPool;

/**
 * The sound pool of the main screen with the ids of its two sounds.
 */
public class SoundPlayer
{
	public static SoundPool soundPool;
	public static int beep;
	public static int beepErr;
}
