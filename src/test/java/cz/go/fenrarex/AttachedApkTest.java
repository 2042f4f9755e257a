/*
 * Runs the classic activity and the preview with the attach info assets present. It checks that
 * the parts merge in order before the preview opens, and that the download button installs the
 * merged file or falls back to the apkurl. Both tests share the one merge file path on external
 * storage.
 */
package cz.go.fenrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs with the test apk, whose assets add src/test/assets: attach info and two APK parts. */
@RunWith(AttachedApkTest.Runner.class)
public class AttachedApkTest {
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Properties getBuildSystemApiProperties() {
			Properties properties = super.getBuildSystemApiProperties();
			// Robolectric reads resources and assets from the file named by android_resource_apk,
			// so this points it at the resource package that contains the test assets.
			properties.setProperty("android_resource_apk", "target/test-resources.ap_");
			return properties;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void noLauncher_mergesPartsInOrderThenOpensPreview() throws Exception {
		Robolectric.setupActivity(classic.class);
		Intent preview = null;
		// The merge runs on a worker thread and reports through a Handler, so the test polls up to
		// 100 times 20 ms, about 2 s, idling the main looper each time so the message can be
		// handled.
		for (int i = 0; i < 100 && preview == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			preview = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(ViewPageActivity.class.getName(), preview.getComponent().getClassName());
		// The merged file must equal the parts' bytes joined in asset order; ISO-8859-1 maps each
		// byte to one char so the comparison is byte for byte.
		assertEquals("PK\003\004firstsecond", new String(Files.readAllBytes(new File(MergeUtil.getMergeFileName()).toPath()), "ISO-8859-1"));
	}

	@Test
	public void download_installsMergedFileElseDownloadsFromAttachUrl() throws Exception {
		// Even an empty file makes the preview offer Install, so presence of the file alone
		// decides the button.
		new FileOutputStream(MergeUtil.getMergeFileName()).close();
		ViewPageActivity activity = Robolectric.setupActivity(ViewPageActivity.class);
		Button download = activity.findViewById(R.id.download);
		assertTrue(download.getText().toString().startsWith("Install"));
		download.performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(MergeUtil.getMergeFileName()), new File(install.getData().getPath()));
		assertTrue(activity.isFinishing());

		// Without the merge file the same button opens the apkurl from the attach info instead.
		new File(MergeUtil.getMergeFileName()).delete();
		Robolectric.setupActivity(ViewPageActivity.class).findViewById(R.id.download).performClick();
		assertEquals("https://mirror.example/launcher.apk", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
