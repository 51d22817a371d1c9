package unnamed;

import Main.MiM;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

/**
 * Presentador de la pantalla de inicio (splash screen).
 */
public final class SplashCanvas extends Canvas
{
    
    /**
     * Color de base de la pantalla.
     */
    private int color;
    
    /**
     * Bandera de primera vez desplegando (para temporización).
     */
    private boolean firstTime = true;
    
    /**
     * Imagen de presentación.
     */
    private ImageItem image = null;
    
    /**
     * Posición x de la imagen.
     */
    private int imageX;
    
    /**
     * Posición y de la imagen.
     */
    private int imageY;
    
    /**
     * Temporizador para el cambio de pantalla en la primera vez desplegada.
     */
    private Timer timer;
    
    /**
     * Contexto de la aplicación a mostrarse cuando se "descarte" esta pantalla.
     */
    private AppContext context;
    
    /**
     * Constructor principal.
     * @param c color de fondo a usarse para el canvas
     * @param p ruta de la imagen a cargarse y desplegarse
     * @param d instancia del Display del MIDlet
     * @param m referencia al MIDlet principal
     */
    public SplashCanvas(int c, String p, Display d, MiM m) {
        color = c;
        // The image is centred. One larger than the screen gets negative offsets and is cropped on
        // both sides.
        if((image = loadImage(p)) != null) {
            imageX = (getWidth() - image.getImage().getWidth()) / 2;
            imageY = (getHeight() - image.getImage().getHeight()) / 2;
        }
        
        // The context is built before the splash is shown, so the menu is ready when dismiss runs.
        context = new AppContext(d, m);
        timer = new Timer();
        
        d.setCurrent(this);
    }
    
    /**
     * Libera el temporizador y muestra la pantalla del contexto
     * de la aplicación.
     */
    public final void dismiss() {
        // dismiss may run from both the timer and a key press. The timer is cancelled once, but
        // showMenu runs on every call.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        context.showMenu();
    }
    
    /**
     * Carga la imagen que presentará la pantalla de inicio.
     * @param iconName nombre del archivo bajo "/res/" contenedor del logo
     * @return ícono de logo cargado, o nulo si no pudo leerse
     */
    private static ImageItem loadImage(String iconName) {
        ImageItem ii = null;
        
        try {
            Image img = Image.createImage("/res/" + iconName);
            ii = new ImageItem("", img, ImageItem.LAYOUT_CENTER, "");
        } catch (IOException e) { }
        
        return ii;
    }
    
    /**
     * Según la pantalla y el color del fondo,
     * dibuja en el contexto proporcionado el fondo y la imagen cargada.
     * @param g objeto contexto para graficar
     */
    public final void paint(Graphics g) {
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        if (image != null) {
            g.drawImage(image.getImage(), imageX, imageY,
                        Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Ante la primera vez que se muestre esta pantalla,
     * crea la temporización (en 5 segundos) requerida para luego descartarla.
     */
    public final void showNotify() {
        // A timer already cancelled by a key press is never scheduled. Later displays do not
        // reschedule it.
        if (timer != null) {
            if (firstTime) {
                timer.schedule(new SplashTask(this), 5000L);
                firstTime = false;
            }
        }
    }
    
    /**
     * Ante la pulsación de una tecla también se descarta esta pantalla.
     * @param keyCode ignorado
     */
    public final void keyPressed(int keyCode) {
        dismiss();
    }
    
}
