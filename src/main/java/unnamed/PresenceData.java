package unnamed;

/**
 * Datos usados para refencia cruzada de los países con lenguaje y región
 * "Messenger", y los nombres de los estatus.<br>
 * A ser implementado por estructuras que requieran acceder a estos datos.
 */
public interface PresenceData
{
    
    /**
     * Nombres de los países.
     */
    public static final String[] countryNames =
    {
        "USA", "Denmark", "Deutschland", "France", "Holland", "Indonesia",
        "Pakistan", "Philippines", "Russia", "UK"
    };
    
    /**
     * Códigos de dos caracteres de los países.
     */
    public static final String[] countryCodes =
    {
        "us", "dk", "de", "fr", "nl", "id", "pk", "ph", "ru", "uk"
    };
    
    /**
     * Lenguaje de los países (código de dos caracteres).
     */
    public static final String[] languageCodes =
    {
        "en", "en", "en", "en", "en", "en", "en", "en", "en", "en"
    };
    
    /**
     * Indicadores de país por defecto.
     */
    public static final boolean[] isDefault =
    {
        false, false, false, false, false, false, false, false, false, true
    };
    
    /**
     * Nombres de los estatus que un usuario puede asumir.
     */
    public static final String[] statusNames = {
      "Online",
      "Offline",
      "On the Phone",
      "Be Right Back",
      "Away",
      "Not Available",
      "Traveling",
      "Blocked (Online)",
      "Blocked (Offline)",
      "Out for Lunch",
      "In a Meeting"
    };
    
}
