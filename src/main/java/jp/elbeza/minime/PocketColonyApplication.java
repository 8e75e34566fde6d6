/*
 * Runs once per process before any screen. It sets the debug flag from the build and starts the
 * two service locators. It copies build-specific values from string resources into Variables and
 * prepares the message storage. It then configures the shared image loader with the default
 * display options and sends crash reports to SendCrashReportThread.
 */
package jp.elbeza.minime;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import jp.elbeza.minime.common.CommonMessageStorage;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.upload.SendCrashReportThread;

/**
 * Sets up the locators, settings, image loader and crash reporting before any screen.
 */
@ReportsCrashes(formKey = "")
public class PocketColonyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// This is set first, so every later log call through DebugManager already follows the
		// build: on for a debuggable build, off otherwise.
		DebugManager.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		CommonServiceLocator.init(this);
		ServiceLocator.init(this);

		Variables.PHASE = getString(R.string.PHASE);
		// Integer.parseInt throws NumberFormatException if the MARKETID resource is not a whole
		// number, and that would stop the app during start.
		Variables.MARKETID = Integer.parseInt(getString(R.string.MARKETID));
		Variables.MARKET_APPID_1 = getString(R.string.MARKET_APPID_1);

		CommonMessageStorage.getInstance().initStorage(this);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(getDefaultDisplayImageOptionsBuilder().build())
				.build();
		// The global ImageLoader must be initialised before any screen displays an image with it,
		// or the library throws.
		ImageLoader.getInstance().init(config);

		ACRA.init(this);
		// Replaces ACRA's default sender, so each collected report goes to SendCrashReportThread
		// with this application as context.
		ACRA.getErrorReporter().setReportSender(new ReportSender() {
			@Override
			public void send(CrashReportData errorContent) throws ReportSenderException {
				SendCrashReportThread.sendCrashReport(PocketColonyApplication.this, errorContent);
			}
		});
	}

	/**
	 * A new builder on each call: memory and disc cache, RGB_565.
	 */
	public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
		// RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888. Callers
		// may change the returned builder freely, because the loader's defaults were built from a
		// separate instance.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
