// The phone app's start command (the host's part, not a test of the app): starts the replacement server,
// points the app at it, launches the manifest's launcher activity under Robolectric, follows the screens it
// opens, prints what the last one shows and saves it as target/telefono.png. With -Dlanzador.cuenta=NAME it
// first signs up a dog owner NAME and stores its credentials, as a signed-in phone has them.
// Run: mvn -q test -Dtest=Lanzador -Dsurefire.failIfNoSpecifiedTests=false [-Dlanzador.cuenta=Ana]
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Lanzador extends BaseApp {

	@Test
	public void lanzar() throws Exception {
		String cuenta = System.getProperty("lanzador.cuenta");
		if (cuenta != null) {
			cuenta(cuenta);
			guardarCredenciales(cuenta);
		}
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = abrir(i);
		// Follows the screens the app opens until none comes for about 3 s
		for (int k = 0; k < 150; k++) {
			LockSupport.parkNanos(20_000_000);
			shadowOf(Looper.getMainLooper()).idle();
			Intent sig = shadowOf(a).getNextStartedActivity();
			if (sig != null && sig.getComponent() != null) {
				a = abrir(sig);
				k = 0;
			}
		}
		System.out.println("Pantalla: " + a.getClass().getSimpleName());
		for (String t : textos(a.getWindow().getDecorView())) System.out.println("  " + t);
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream f = new FileOutputStream("target/telefono.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("Captura: target/telefono.png");
	}
}
