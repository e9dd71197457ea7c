// Arranca la app del reloj (MapaPager) en Robolectric, imprime los textos de la pantalla y guarda target/reloj.png.
package info.si2.android.unidogs.reloj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.si2.android.unidogs.app.MapaPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Native graphics mode makes drawing produce real pixels, and the qualifiers fix a 360x640dp xhdpi
 * screen, so the decor view has a size to draw into.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanzadorReloj {

	/** Los textos visibles bajo v, uno por línea. */
	static String textos(View v) {
		// A view that is not VISIBLE adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Every TextView, Buttons included, adds its text and a newline; children are then visited
		// in order, depth-first.
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += textos(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void lanzar() throws Exception {
		MapaPager reloj = Robolectric.setupActivity(MapaPager.class);
		// One second of main-looper time lets the work posted during startup run before the screen
		// is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		View pantalla = reloj.getWindow().getDecorView();
		System.out.print(textos(pantalla));
		Bitmap foto = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(foto));
		// The path is relative to the working directory, so the write fails if target does not
		// exist there.
		try (FileOutputStream png = new FileOutputStream("target/reloj.png")) {
			foto.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
