package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Pantalla que muestra una lista de servicios o recursos disponibles en
 * un servidor.  Cada ítem de la lista incluye un nombre, una descripción
 * y un ícono, y al seleccionarlo se despliega una nueva pantalla
 * con el recurso elegido.
 */
public final class ServerListScreen extends List
    implements CommandListener, Runnable
{
    
    /**
     * Referencia a la pantalla predecesora para eventual regreso.
     */
    private Displayable previousScreen;
    
    /**
     * URL base de donde obtener los datos de la lista.
     */
    private String baseUrl;
    
    /**
     * Nombres de los ítemes en la lista.
     */
    private String[] itemNames = null;
    
    /**
     * Descripciones de los ítemes en la lista.
     */
    private String[] itemDescriptions = null;
    
    /**
     * Los íconos que cada ítem de la lista presenta para facilitar su
     * identificación visual.
     */
    private Image[] itemIcons = null;
    
    /**
     * Comando para abrir la página/contenido seleccionado del servidor.
     */
    private Command openCommand;
    
    /**
     * Comando para regreso a la pantalla previa.
     */
    private Command backCommand;
    
    /**
     * Cache para las imágenes para no repetir cargas.
     */
    private Image[] iconCache = null;
    
    /**
     * Nombres de los archivos de imágenes.
     */
    private final String[] iconFileNames = {
        "icon_mg_other.png",     // 0
        "icon_mg_bg.png",        // 1
        "icon_mg_callservice.png", // 2
        "icon_mg_game.png",      // 3
        "icon_mg_poly.png"       // 4
    };
    
    private String iconSearchPath = "/res/";
    
    /**
     * Observador de la conexión mientras se carga la lista.
     */
    private ConnectionWatcher loader;
    
    /**
     * Static, so each new screen replaces the language for every instance, even though it is
     * assigned through this.
     */
    public static String language;
    
    /**
     * Constructor principal. Lee la configuración de la lista desde
     * el servidor
     * @param baseURL URL base de donde leer la configuración de la lista
     * @param iconSearchPath ruta donde se buscan los archivos de íconos
     * @param language código de lenguaje de la configuración; "en" si es nulo
     */
    public ServerListScreen(String baseURL,String iconSearchPath, String language) {
        super(AppContext.menuLabels[4], Choice.IMPLICIT);
        previousScreen = AppContext.getDisplay().getCurrent();
        baseUrl = baseURL;
        this.iconSearchPath = iconSearchPath;
         
        openCommand = new Command("Open", Command.ITEM, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
         
        if (language != null) {        
          this.language=language;
        }else {          
          this.language="en";
        }      
             
        // Loading starts only after every field is set, because run() reads baseUrl, language and
        // iconSearchPath.
        new Thread(this).start();
    }
    
    /**
     * Ejecuta de manera concurrente la lectura desde la URL de la
     * lista de recursos.
     */
    public final void run() {
        HttpConnection conn = null;
        DataInputStream in = null;
        
        loader = new ConnectionWatcher(this);
        
        try {
            System.out.println(baseUrl+"conf/phoneConf_"+language+".txt");
            conn = (HttpConnection)Connector.open(baseUrl+"conf/phoneConf_"+language+".txt",
                                                  Connector.READ);
            conn.setRequestProperty("Connection", "close");
            in = conn.openDataInputStream();
            // Any status other than 200 goes to the same error entry as an I/O failure.
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
        
            // "Open" is added only after a good response. On error itemNames stays null and
            // selection does nothing.
            addCommand(openCommand);
        
            try {
                String itemName, iconBaseFileName;
                
                Vector detailsVector = new Vector(10, 5);
                Object[] details;
                // The file holds records of three fields (name, description and icon file), each
                // ending in '|' or a newline. An empty name ends the list, and an empty
                // description becomes null.
                while ((itemName = readLine(in)) != null) {
                    details = new Object[3];
                    
                    details[0] = itemName; // nombre del elemento
                    
                    // descripción del elemento...
                    details[1] = readLine(in);
                    
                    // archivo del ícono...
                    iconBaseFileName = readLine(in);
                    details[2] = loadIcon(iconBaseFileName);
                    
                    detailsVector.addElement(details);
                }
                
                itemNames = new String[detailsVector.size()];
                itemDescriptions = new String[itemNames.length];
                itemIcons = new Image[itemNames.length];
                for (int j = 0; j < itemNames.length; j++) {
                    details = (Object[])detailsVector.elementAt(j);
                    itemNames[j] = (String)details[0];
                    itemDescriptions[j] = (String)details[1];
                    itemIcons[j] = (Image)details[2];
                }
                // Items are appended in file order, so a list index also indexes the three arrays.
                detailsVector.removeAllElements();
                
                for (int j = 0; j < itemNames.length; j++) {
                    append(itemNames[j], itemIcons[j]);
                }
                
            } catch (NumberFormatException e) { }
        } catch (IOException e) {
            // Lines already appended stay in the list, and the error entry follows them.
            append("ERROR:  Not found.", null);
        }
        
        // The watcher is stopped whether loading worked or not.
        if (loader != null) {
            loader.stop();
            loader = null;
        }
        
        try {
            if (in != null) in.close();
            if (conn != null) conn.close();
        } catch (IOException ioe) { }
    }
    
    /**
     * Lee una línea del stream de entrada proporcionada.
     * @param in stream de entrada del cual leer una línea
     * @return string con los datos leídos antes de la marca '|', del fin de
     * línea o del final del archivo. Si no se leyeron datos retorna nulo.
     */
    private static String readLine(DataInputStream in) {
        ByteArrayOutputStream lineBAOS = new ByteArrayOutputStream();
        int c;
        
        try {
            while (true) {
                if ((c = in.read()) == -1 || c == '|' || c == '\n') break;
                // Control bytes such as '\r' are dropped. The rest are decoded with the platform
                // default encoding.
                if (c > 0x1f) lineBAOS.write(c);
            }
            
            byte[] bytes = lineBAOS.toByteArray();
            lineBAOS.close();
            return (bytes != null && bytes.length > 0) ? new String(bytes)
                                                       : null;
        } catch (IOException ioe) { }
        return null;
    }
    
    /**
     * Inicializa y carga, si no esta previamente cacheada, la imagen
     * que acompañará el ítem a agregar en la lista.
     * @param iconName nombre del archivo del ícono; se usa el ícono conocido
     * cuyo archivo comience con su nombre sin extensión
     * @return ícono cargado, o el ícono por defecto si no hay coincidencia
     */
    private Image loadIcon(String iconName) {
        Image icon = null;
        // Drops a four-character extension, so "icon_mg_game.png" becomes "icon_mg_game" and
        // matches entry 3. Names shorter than four characters are used whole.
        String iconBaseFileName = (iconName != null && iconName.length() >= 4) ?
                                  iconName.substring(0, iconName.length()-4) : iconName;
        try {
          // cargamos el ícono default por defecto...
          if (iconCache==null) { 
                   
          iconCache = new Image[this.iconFileNames.length];
          // The default icon is loaded once and always kept, as the fallback for unmatched names.
          iconCache[0] = Image.createImage(iconSearchPath+iconFileNames[0]);
                    
          }                               
          if (iconName != null) {
                        
            // The first known file whose name starts with the base wins. An empty base matches
            // entry 1. Icons are loaded on first match and then reused.
            for (int i = 1; i < iconCache.length; i++) {
              if (iconFileNames[i].startsWith(iconBaseFileName)) {
                if (iconCache[i] == null) {                              
                  iconCache[i] =
                 Image.createImage(iconSearchPath+iconFileNames[i]);                  
                }
                icon = iconCache[i];
                break;
              }
            }
          }
        } catch (NullPointerException npe) {
        } catch (IOException exc){
          System.out.println("EXCEPCION IMAGEN");
        }
  
        if (icon == null) {
          // If the default itself failed to load, this is null and the item shows no image.
          icon = iconCache[0];
        }
 
        return icon;
    }     

    
    /**
     * Reacciona ante la invocación de comandos en la lista.
     * @param c comando invocado
     * @param s pantalla que despachó el comando
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            
            AppContext.getDisplay().setCurrent(previousScreen);
            System.gc();
        } else if ((c == List.SELECT_COMMAND || c == openCommand) && itemNames != null) {
            // The index maps directly into the arrays because items were appended in the same
            // order.
            int index = getSelectedIndex();
            new ResourceList(baseUrl, itemNames[index], itemDescriptions[index],
                             itemIcons[index]);
        }
    }
    
}
