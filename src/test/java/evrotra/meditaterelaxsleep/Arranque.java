package evrotra.meditaterelaxsleep;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the app under Robolectric, not one of the tests: the README's start command runs
 * it. It starts the activity of the manifest's MAIN/LAUNCHER intent as the phone's launcher does,
 * and saves a picture of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    /**
     * Resolves the launcher's intent for this package through the package manager, then creates and
     * resumes that activity.
     */
    static Activity lanzar() throws ClassNotFoundException {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo actividad = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(lanzador, 0).activityInfo;
        lanzador.setClassName(actividad.packageName, actividad.name);
        return Robolectric.buildActivity(Class.forName(actividad.name).asSubclass(Activity.class), lanzador)
                .setup().get();
    }

    @Test
    public void arrancar() throws Exception {
        View pantalla = lanzar().getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        File png = new File("target/principal.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println(png.getAbsolutePath());
    }
}
