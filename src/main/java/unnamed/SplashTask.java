package unnamed;

import java.util.TimerTask;

/**
 * Tarea asincrónica para desplegar el contexto de la aplicación
 * (tras descartar la pantalla de inicio).
 */
public final class SplashTask extends TimerTask
{
    
    /**
     * Pantalla de inicio a descartar.
     */
    private final SplashCanvas owner;
    
    /**
     * Constructor principal.
     * @param c referencia "padre"
     */
    SplashTask(SplashCanvas c) {
        owner = c;
    }
    
    /**
     * Ejecuta la tarea encomendada
     */
    public final void run() {
        // Runs on the timer thread, not the UI thread.
        owner.dismiss();
    }
    
}
