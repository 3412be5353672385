package com.garravio.worldclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.iw.worldclock.model.LocationVO;
import com.iw.worldclock.utils.Utils;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part, which Android does on a device: the device's zone, media info for the app's
 * sound, and starting each activity that the app asks for.
 */
final class Host {

	/** Every MediaPlayer made since boot, or since start() opened the clock list, in order. */
	static final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	static void boot(String zone) {
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		DateTimeZone.setDefault(DateTimeZone.forID(zone));
		DateTimeUtils.setCurrentMillisSystem();
		Utils.stopAlarm();
		players.clear();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + Utils.getSoundFile()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The app's start as the launcher does it: the splash, its sound, then the clock list. */
	static MyLocationsActivity start() throws ClassNotFoundException {
		SplashActivity splash = launch(SplashActivity.class);
		idle(2);
		players.clear();
		return (MyLocationsActivity) next(splash);
	}

	/** Starts the activity that the given one asked for last, as the launcher would. */
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper until the condition holds, for work that other threads post to it. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A new start of the application over the same stored data. */
	static TimelyPiece restart() {
		TimelyPiece app = new TimelyPiece();
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
		return app;
	}

	/** The first view of that type under the root. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the service that the application started, as the system would. */
	static AlarmService startService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
	}

	/** Stops the service, as the system does, which ends its every-second loop. */
	static void stop(AlarmService service) {
		service.onDestroy();
	}

	/** Saves those cities as the lookup's tap does, without going through the screens. */
	static void save(Activity activity, String... cities) {
		for (String city : cities) {
			LocationVO location = TimeZoneLookupService.getInstance(activity).getTimeZoneForCity(city);
			location.initialize();
			((TimelyPiece) activity.getApplication()).addLocation(location);
		}
	}

	/** Clicks the row at that position, as a tap does. */
	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
