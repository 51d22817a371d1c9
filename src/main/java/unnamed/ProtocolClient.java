package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Worker that sends queued commands to the server over HTTP and polls it for incoming data, one
 * request at a time. Commands come from inQueue. Server lines and local status notices ("ISTAT",
 * "ERR", "EROK", "BADOUT") go to outQueue.
 */
public final class ProtocolClient
    implements Runnable
{
    
    private RingQueue inQueue;
    private RingQueue outQueue;
    
    public boolean connected = false;
    
    /**
     * Poll back-off in milliseconds, indexed by retryWeight. From weight 0 the loop polls at once,
     * then waits 2500, 3000, 3500, 4500 and 7000 ms, and after that 10000 ms between polls until
     * something resets the weight.
     */
    private long[] retryDelays = {
       0L, 2500L, 3000L, 3500L, 4500L, 7000L, 10000L
    };
    private int retryWeight = 0;
    private boolean active;
    private boolean running;
    private long lastCheck = 0L;
    
    private byte[] messageBytes = new byte[1024];
    
    private int lastErrorCode = 0;
    private MessengerSession owner;
    
    /**
     * Characters that encodeUrl and decodeUrl turn into and back from "%NN". Their position in
     * this array, plus accentDisplacement, is NN, so the order must not change.
     */
    private char[] accentChars =
    {
        0x20, 0xe1, 0xe9, 0xed, 0xf3, 0xfa,
        0xf1, 0xc1, 0xc9, 0xcd, 0xd3, 0xda,
        0xd1, 0xe0, 0xc0, 0xe8, 0xc8, 0xf2,
        0xd2, 0xe7, 0xc7, 0xef, 0xfc, '?'
    };
    
    /**
     * With 24 entries and this offset, NN always runs from 20 to 43 and has exactly two digits.
     */
    private int accentDisplacement = 20;
    
    public ProtocolClient(RingQueue inQ, RingQueue outQ, MessengerSession own) {
        inQueue = inQ;
        outQueue = outQ;
        owner = own;
        
        // The worker starts right away but only polls once a login sets connected.
        startWorker();
    }
    
    // One worker at a time: a login request reactivates the link, and starts a thread only when the
    // last one has left the loop (stop() ends it after bye); what that one left queued belongs to
    // the closed session and is dropped.
    private synchronized void startWorker() {
        active = true;
        if (!running) {
            inQueue.reset();
            running = true;
            new Thread(this).start();
        }
    }
    
    private synchronized boolean keepRunning() {
        // Stores the answer under the lock, so when stop() has cleared active, running is false as
        // the thread leaves and startWorker can start a new one.
        return running = active;
    }
    
    public final void run() {
        lastCheck = System.currentTimeMillis();
        while (keepRunning()) {
            long currTime = System.currentTimeMillis();
            
            // Queued commands always go before polling, so a busy queue delays polls.
            if (inQueue.hasItems()) {
                sendCommand(inQueue.poll());
            } else {
                // Polls only while connected. The comparison is strict, so weight 0 still needs
                // the clock to advance at least 1 ms.
                if (connected &&
                    (lastCheck + retryDelays[retryWeight]) < currTime)
                {
                    // The weight is raised before polling, so a poll that brings nothing waits
                    // longer next time.
                    retryWeight++;
                    if(retryWeight >= retryDelays.length)
                        retryWeight = retryDelays.length-1;
                    
                    // The owner is woken only when the poll dispatched a non-empty body.
                    if (poll()) owner.processInbox();
                    
                    lastCheck = currTime;
                }
            }
            
            // No sleep at weight 0, so after any real activity the loop spins straight back to the
            // queue and the server.
            if (retryWeight != 0) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) { }
            }
        }
    }
    
    /**
     * Ends the loop on its next check. Already queued commands stay in inQueue until startWorker
     * resets it.
     */
    private void stop() {
        active = false;
        connected = false;
    }
    
    private String serverUrl;
    private String userName;
    private String password;
    
    /**
     * Abre una conexión con los encabezados inicializados.
     * @return la conexión creada
     */
    private HttpConnection openConnection()
    throws IllegalArgumentException, ConnectionNotFoundException, IOException,
           SecurityException
    {
        // Every request opens its own connection and sends the credentials set by the last login.
        // login() must therefore assign serverUrl, userName and password before the first call.
        HttpConnection conn = (HttpConnection)Connector.open(serverUrl,
                                            Connector.READ_WRITE, false);
        conn.setRequestMethod(HttpConnection.POST);
               
        conn.setRequestProperty("IF-Modified-Since",
                                 "20 Oct 2001 16:19:14 GMT");
        
        String platform = System.getProperty("microedition.platform");
        // Falls back to a fixed MIDP/CLDC string when the platform property is absent.
        conn.setRequestProperty("User-Agent",
            (platform != null) ? platform : "Profile/MIDP-1.0 " +
            "Configuration/CLDC-1.0");
        
        conn.setRequestProperty("Content-Language", "en-US");
        
        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
        conn.setRequestProperty("Connection", "close");
        
        conn.setRequestProperty("username", userName);
        conn.setRequestProperty("pwd", password);
        
        return conn;
    }
    
    /**
     * Cierra una conexión HttpConnection ignorando errores.
     */
    private static boolean closeQuietly(HttpConnection conn) {
        // Returns true only if a non-null connection closed without error.
        boolean closed = false;
        
        if (conn != null) {
            try {
                conn.close();
                closed = true;
            } catch (IOException ioe) { }
        }
        
        return closed;
    }
    
    
    //######################	    READ FROM SERVER    ######################
    /**
     * Consulta el servidor en busca de mensajes y actividad que este puede
     * querernos hacer llegar.
     */
    private boolean poll() {
        // Returns true only when a non-empty body was read and dispatched. An empty body counts as
        // nothing received.
        boolean received = false;
        
        HttpConnection conn;
        if ((conn = fetchMessage()) != null) {
            byte[] messageData;
            if ((messageData = readBody(conn)) != null &&
                messageData.length > 0)
            {
                dispatchResponse(messageData);
                received = true;
            }
            
            closeQuietly(conn);
        }
        System.gc();
        
        return received;
    }
    
    /**
     * Interpreta los mensajes/datos enviados desde el servidor.
     * Cada línea contiene parámetros terminados en espacio; el primero es
     * el comando y los siguientes se decodifican.
     * @param messageData mensaje con los datos enviados por el servidor
     */
    private void dispatchResponse(byte[] messageData) {
      
        // Prints every raw byte, showing control bytes as "<n>".
        for (int i = 0; i < messageData.length; i++)
          if(messageData[i] < 32)
             System.out.print("<"+messageData[i]+">");
          else
             System.out.print((char)messageData[i]);
  
        int next = 0, start;
        int length = messageData.length;
        
        // One slot per byte is always enough, because a line cannot hold more spaces than the body
        // has bytes.
        int[] spaces = new int[length];
        
        // Each pass handles one line. Every parameter must end in a space, and text after a line's
        // last space is dropped. For example, "MSG a b x\n" gives {"MSG", "a", "b"}.
        while (next <= length) {
            int count = 0;
            start = next;
            next = length + 1; // una última línea sin '\n' es la última
            for (int i = start; i < length; i++) {
                if (messageData[i] == ' ') {
                    spaces[count++] = i;
                } else if (messageData[i] == '\n') {
                    // A body ending in '\n' gives next == length, so the loop runs once more over
                    // an empty line and stops at the count check.
                    next = i+1;
                    break;
                }
            }
            
            // una línea sin parámetros termina la interpretación
            if (count == 0)
                return;
            
            String[] params = new String[count];
            
            for (int i = 0; i < count; i++) {
                // Steps past the separating space. The first parameter starts right at the line
                // start.
                if (i != 0) start++;
                params[i] = new String(messageData, start,
                                       spaces[i] - start);
                // Only arguments are decoded. The command name stays as sent.
                if (i > 0) params[i] = decodeUrl(params[i]);
                
                start = spaces[i];
            }
            
            // Any real data resets the back-off so the server is polled again at once. "P" and
            // "EMPTY" leave it growing.
            if (!params[0].equals("P") && !params[0].equals("EMPTY"))
                retryWeight = 0;
            // A server error moves straight to the longest delay.
            if(params[0].equals("ERR"))
                retryWeight = retryDelays.length-1;                
            
            // Blocks this worker until the screen finishes loading, so no command is sent and no
            // poll is made meanwhile. The line is still queued afterwards.
            if (params[0].equals("MIMSHOW") && params.length >= 4) {
                MessageScreen mess = new MessageScreen(params[1].toString(),
                                           params[2].toString(), 
                                           params[3].toString(), false);
                while (mess.loading) {
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException e) { }
                }
            }
            
            outQueue.enqueue(params);
        }
    }
    
    /**
     * Lee los datos de respuesta desde el servidor de la conexión proporcionada.
     *
     * @param conn conexión para leer
     * @return bytes de los datos de retorno desde el servidor
     */
    private byte[] readBody(HttpConnection conn) {
        byte[] respBytes = null;
        
        if (conn != null) {
            try {
                DataInputStream response;
                response = conn.openDataInputStream();
                
                int read = 0; int length = 0; int c;
                // Reads one byte per call. read++ also runs on the final call that returns -1, so
                // the byte count is read - 1.
                while ((c = response.read(messageBytes, read++, 1)) != -1) {
                    // Doubles the buffer when full, for example from 1024 to 2048 bytes. The field
                    // keeps the larger buffer for later reads.
                    if (read == messageBytes.length) {
                        byte[] grown = new byte[read * 2];
                        System.arraycopy(messageBytes, 0, grown, 0, read);
                        messageBytes = grown;
                    }
                }
                // An IOException before this point returns null, so partial data is dropped.
                respBytes = new byte[read - 1];
                for (int i = 0; i < respBytes.length; i++)
                    respBytes[i] = messageBytes[i];
                
                response.close();
            } catch (IOException ioe) { }
        }
        
        return respBytes;
    }
    
    private HttpConnection fetchMessage() {
        HttpConnection conn = null;
        
        try {
            if((conn = openConnection()) != null) {
                // Asks the server for pending data ("getb") with the stored credentials.
                conn.setRequestProperty("peticion", "getb");
                
                String resp;
                // A missing "respuesta" header counts the same as "NO".
                if ((resp = conn.getHeaderField("respuesta")) == null ||
                    resp.equals("NO"))
                {
                    lastErrorCode = 1;
                    closeQuietly(conn);
                }
            }
        } catch (IllegalArgumentException iae) {
            // These codes are one lower than the ones sendCommand and login use for the same
            // exceptions.
            lastErrorCode = -1;
            
        } catch (ConnectionNotFoundException cnfe) {
            lastErrorCode = -2;
            
        } catch (IOException ioe) {
            lastErrorCode = -3;
            
        } catch (SecurityException se) {
            lastErrorCode = -4;
            
        }
        
        return conn;
        
    }
    
    //#######################   END READ FROM SERVER   #####################
    
    
    //#######################    DATA SEND TO SERVER    ####################
    /**
     * Envía una comando a la interfaz al servidor.
     * @param msgData arreglo de cadenas con los datos/instrucciones
     * @return <CODE>true</CODE> si el servidor respondió un exitoso OK,
     * <CODE>false</CODE> de lo contrario
     */
    private boolean sendCommand(Object[] msgData) {
        boolean wasSuccessful = false;
        
        if (msgData != null) {
            HttpConnection conn = null;
            
            String usrCommand;
            // Only "ping" keeps the current back-off. Any other command makes the next poll
            // immediate.
            if (!(usrCommand = msgData[0].toString()).equals("ping"))
                retryWeight = 0;
            
            // Login must carry five elements: command, URL, user, password and status. login()
            // queues its own EROK/ERR result.
            if (usrCommand.equals("isn")) {
                loggedIn = false;
                connected = false;
                
                if (wasSuccessful = login(msgData[1].toString(),
                                          msgData[2].toString(),
                                          msgData[3].toString(),
                                          msgData[4].toString()))
                {
                    connected = true;
                    // "ISTAT 0" is queued after login's "EROK", so the owner sees both in that
                    // order.
                    String[] status = {"ISTAT", "0"};
                    outQueue.enqueue(status);
                    owner.processInbox();
                }
                
            } else {
                // Cleared so that only a failure of this send is reported below.
                lastErrorCode = 0;
                try {
                    conn = openConnection();
                    conn.setRequestProperty("peticion", usrCommand);
                    
                    // After the command name, elements come as header name and value pairs, up to
                    // four pairs. Values are encoded and names are not. An unpaired trailing
                    // element, or anything past index 8, is ignored.
                    if (msgData.length >= 3) {
                        conn.setRequestProperty((String)msgData[1],
                            encodeUrl((String)msgData[2]));
                        
                        if (msgData.length >= 5) {
                            conn.setRequestProperty((String)msgData[3],
                                encodeUrl((String)msgData[4]));
                            
                            if (msgData.length >= 7) {
                                conn.setRequestProperty((String)msgData[5],
                                    encodeUrl((String)msgData[6]));
                                
                                if (msgData.length >= 9) {
                                    conn.
                                        setRequestProperty((String)msgData[7],
                                        encodeUrl((String)msgData[8]));
                                }
                            }
                        }
                    }
                    
                    String response;
                    if ((response = conn.
                                getHeaderField("respuesta")) != null &&
                        response.equals("OK"))
                    {
                        wasSuccessful = true;
                        
                        boolean isBYE = false;
                        String type = "0";
                        if (usrCommand.equals("bye")) {
                            // "bye" also ends the worker, and "byem" does not. Both queue ISTAT 2
                            // or 3 respectively.
                            stop();
                            loggedIn = false;
                            
                            type = "2";
                            isBYE = true;
                        } else if (usrCommand.equals("byem")) {
                            loggedIn = false;
                            type = "3";
                            isBYE = true;
                        }
                        
                        if (isBYE) {
                            String[] status = {"ISTAT", type};
                            outQueue.enqueue(status);
                        }
                        
                    } else {
                        // A reply other than "OK" leaves lastErrorCode at 0, so only BADOUT is
                        // queued, without ERR.
                        String[] error = {"BADOUT"};
                        outQueue.enqueue(error);
                    }
                } catch (IllegalArgumentException iae) {
                    lastErrorCode = -2;
                    
                } catch (ConnectionNotFoundException cnfe) {
                    lastErrorCode = -3;
                    
                } catch (IOException ioe) {
                    lastErrorCode = -4;
                    
                } catch (SecurityException se) {
                    lastErrorCode = -5;
                }
                
                // conn is still null if openConnection threw, and closeQuietly accepts that.
                closeQuietly(conn);
                
                // un envío fallido se informa como el de login
                if (lastErrorCode != 0) {
                    String[] error = {"ERR", String.valueOf(-lastErrorCode)};
                    outQueue.enqueue(error);
                    owner.processInbox();
                }
                
                // Ends the worker on "bye" even when the server did not answer OK.
                if (usrCommand.equals("bye")) {
                    stop();
                }
            }
        }
        
        return wasSuccessful;
    }
    
    /**
     * Inicia el enlace con el servidor según los parámetros proporcionados.
     * Define el usuario (screen name) y la contraseña, además de abrir
     * la conexión a la dirección del servidor dada.
     *
     * @param serverURL URL del servidor de destino
     * @param uid ID del usuario a acceder
     * @param passwd contraseña del usuario
     * @param status estatus inicial del usuario
     * @return <CODE>true</CODE> si el servidor respondió un exitoso OK,
     * <CODE>false</CODE> de lo contrario
     */
    private boolean login(String serverURL, String uid, String passwd,
                          String status)
    {
        lastErrorCode = 0;
        boolean wasSuccessful = false;
        
        // estableceremos autenticadores
        userName = uid;
        // Set before opening, because openConnection reads these fields for the auth headers.
        password = passwd;
        serverUrl = serverURL;
        
        HttpConnection conn = null;
        try {
            if ((conn = openConnection()) != null) {
                String response = null;
                conn.setRequestProperty("peticion", "isn");
                conn.setRequestProperty("estado", status);
                conn.setRequestProperty("lang", AppContext.languageCode);
                conn.setRequestProperty("country", AppContext.countryCode);
                conn.setRequestProperty("phone", AppContext.phoneNumber);
                
                if ((response = conn.
                                     getHeaderField("respuesta")) != null &&
                    response.equals("OK"))
                {
                    conn.getHeaderField("ticker");
                    
                    // Drops output still queued from the previous session before this login's
                    // result is queued.
                    outQueue.reset();
                    
                    wasSuccessful = true;
                    connected = true;
                } else {
                    closeQuietly(conn);
                    
                    if ((response != null) && response.equals("NO")) {
                        lastErrorCode = 1;
                    } else if (response == null) {
                        // A missing header is reported like an IOException, as ERR 4.
                        lastErrorCode = -4;
                    } else {
                        // cualquier otra respuesta se usa como URL para reintentar, y ese
                        // intento informa su propio resultado
                        return login(response, uid, passwd, status);
                    }
                }
            }
        } catch (IllegalArgumentException iae) {
            lastErrorCode = -2;
            
        } catch (ConnectionNotFoundException cnfe) {
            lastErrorCode = -3;
            
        } catch (IOException ioe) {
            lastErrorCode = -4;
            
        } catch (SecurityException se) {
            lastErrorCode = -5;

        }
        
        // Results reach the owner as EROK 0 on success, ERR 0 on "NO", and ERR 2 to 5 for the
        // exceptions. The owner is woken here only on failure, while sendCommand wakes it after a
        // success.
        if (lastErrorCode == 0) {
            String[] error = {"EROK", String.valueOf(lastErrorCode)};
            outQueue.enqueue(error);
        } else {
            if (lastErrorCode == 1) {
                String[] error = {"ERR", String.valueOf(0)};
                outQueue.enqueue(error);
            } else {
                String[] error = {"ERR", String.valueOf(-lastErrorCode)};
                outQueue.enqueue(error);
            }
            
            owner.processInbox();
        }
        
        // On failure conn was already closed above. Errors from this second close are ignored.
        closeQuietly(conn);
        
        return wasSuccessful;
    }
    
    /**
     * Encola lo datos necesarios para efectuar un inicio hacia el servidor.
     * @param serverURL URL del servidor de destino
     * @param uid ID del usuario a acceder
     * @param passwd contraseña del usuario
     * @param status estatus inicial del usuario
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean requestLogin(String serverURL, String uid,
                                      String passwd, String status)
    {
        String[] message = {"isn", serverURL, uid, passwd, status};
        // The worker is started before enqueueing because startWorker may reset inQueue. The other
        // order could discard this login.
        startWorker();
        return inQueue.enqueue(message);
    }
    
    /**
     * Envía la instrucción para finalizar la sesión actual.  La señal de logout
     * no se envía directamente al servidor, sino que se encola como
     * transacción.
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean logout() {
        String[] message = {"bye"};
        // The local status changes at once, before the server confirms the logout.
        owner.self.status = MessengerSession.statusNamesAlt[0];
        
        return inQueue.enqueue(message);
    }
    
    public final boolean loginMessenger(String address,
                                        String password, String status)
    {
        String[] message = {"ismsn",
                            "estado", status,
                            "umsn", address,
                            "pmsn", password};
        
        return inQueue.enqueue(message);
    }
    
    /**
     * Encola la instrucción "byem" de fin de sesión.
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean logoutMessenger() {
        String[] message = {"byem"};
        owner.selfMobile.status = MessengerSession.statusNames[0];
        // Cleared before the server answers, unlike "bye", which clears it only after an OK.
        loggedIn = false;
        
        return inQueue.enqueue(message);
    }
    
    /**
     * Envía la instrucción para añadir un contacto a la lista de entradas.
     * @param contact nombre del contacto a añadir
     * @param messenger <CODE>true</CODE> para usar la variante "addcm" del
     * comando, <CODE>false</CODE> para "addc"
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean addContact(String contact, boolean messenger) {
        String[] message = {(messenger) ? "addcm":"addc", "usr", contact};
        return inQueue.enqueue(message);
    }
    
    /**
     * Envía la instrucción para remover un contacto de la lista de entradas.
     * @param contact nombre del contacto a remover
     * @param messenger <CODE>true</CODE> para usar la variante "remcm" del
     * comando, <CODE>false</CODE> para "remc"
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean removeContact(String contact, boolean messenger) {
        String[] message = {(messenger) ? "remcm":"remc", "usr", contact};
        return inQueue.enqueue(message);
    }
    
    public final boolean grantPermission(String contact, boolean messenger) {
        String[] message = {(messenger) ? "grantm":"grant", "usr", contact};
        return inQueue.enqueue(message);
    }
    
    /**
     * Envía la instrucción para bloquear un contacto de la lista de entradas.
     * @param contact nombre del contacto a bloquear
     * @param messenger <CODE>true</CODE> para usar la variante "blockm" del
     * comando, <CODE>false</CODE> para "block"
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean blockContact(String contact, boolean messenger) {
        String[] message = {(messenger) ? "blockm":"block", "usr", contact};
        return inQueue.enqueue(message);
    }
    
    /**
     * Envía la instrucción para cambiar el nombre del usuario.
     * @param name nombre a asignar
     * @param messenger <CODE>true</CODE> para usar la variante "renm" del
     * comando, <CODE>false</CODE> para "ren"
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean renameContact(String name, boolean messenger) {
        String[] message = {(messenger) ? "renm":"ren", "nombre", name};
        return inQueue.enqueue(message);
    }
    
    /**
     * Envía la instrucción para cambiar el estatus del usuario.
     * @param states nuevo estatus a asignar
     * @param messenger <CODE>true</CODE> para usar la variante "chem" del
     * comando, <CODE>false</CODE> para "che"
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean changeStatus(String states, boolean messenger) {
        String[] message = {(messenger) ? "chem":"che", "estado", states};
        return inQueue.enqueue(message);
    }
    
    /**
     * Envía la instrucción para enviar un mensaje a un usuario específico.
     * El usuario al que se hace referencia y el mensaje (cuerpo) a enviar es
     * encapsulado en la instrucción.
     * @param usr usuario destinatario
     * @param msg cuerpo del mensaje a enviar
     * @param messenger <CODE>true</CODE> para usar la variante "msgm" del
     * comando, <CODE>false</CODE> para "msg"
     * @return <CODE>true</CODE> si el comando se encoló exitosamente,
     * <CODE>false</CODE> de lo contrario
     */
    public final boolean sendMessage(String usr, String msg, boolean messenger) {
        String[] message = {(messenger) ? "msgm":"msg", "msg", msg, "usrd", usr};
        return inQueue.enqueue(message);
    }
    
    public final boolean sendVersion() {
        // Seven elements give three header pairs: major=1, minor=3 and final=lite.
        String[] message = {"ver", "major", "1", "minor", "3", "final", "lite"};
        return inQueue.enqueue(message);
        
    }
    
    public final boolean ping() {
        // The only command that does not reset the poll back-off.
        String[] message = {"ping"};
        return inQueue.enqueue(message);
    }
    //#######################  END SEND DATA TO SERVER  ##################
    
    //######################    SHARED GLOBALS/CONSTANTS    ################
    public boolean loggedIn = false;
    //####################### END SHARED GLOBALS/CONSTANTS    ################
    
    
    //######################  SHARED UTILITY FUNCTIONS    ##################
    /**
     * Codifica los caracteres acentuados del texto como "%NN", donde NN es
     * su posición en la tabla de acentos más el desplazamiento.
     * @param str cadena a codificar
     * @return cadena codificada
     */
    private String encodeUrl(String str) {
        if(str != null) {
            char[] strC = str.toCharArray();
            
            // Each character grows to at most three ("%NN"), so three times the length always
            // fits.
            char[] temp = new char[strC.length * 3];
            
            int index = 0;
            for (int i = 0; i < strC.length; i++) {
                boolean isEncoded = false;
                
                for(int j = 0; j < accentChars.length && !isEncoded; j++)
                    if (strC[i] == accentChars[j]) {
                        temp[index++] = '%';
                        // The position is written as two decimal digits. Position 1, for example,
                        // becomes "%21".
                        temp[index++] =
                            (char)(((j+accentDisplacement)/10)+(int)'0');
                        temp[index++] =
                            (char)(((j+accentDisplacement)%10)+(int)'0');
                        isEncoded = true;
                    }
                
                if (!isEncoded) {
                    temp[index++] = strC[i];
                }
            }
            
            return new String(temp, 0, index);
        }
        
        return null;
    }
    
    /**
     * Decodifica las secuencias "%NN" del texto a su caracter acentuado.
     * @param str cadena a decodificar
     * @return cadena decodificada
     */
    private String decodeUrl(String str) {
        // A null input gives null.
        if (str != null) {
            char[] strC = str.toCharArray();
            int s_len = strC.length;
            
            char[] temp = new char[s_len];
            
            int index = 0;
            for (int i = 0; i < s_len; i++) {
                boolean isDecoded = false;
                
                // Needs two more characters after '%'. A '%' near the end is copied as is.
                if (strC[i] == '%' && i < s_len-2) {
                    if (Character.isDigit(strC[i+1]) &&
                        Character.isDigit(strC[i+2]))
                    {
                        int k = ((strC[i+1]-(int)'0')*10) +
                                (strC[i+2]-(int)'0') - accentDisplacement;
                        
                        // Only NN from 20 to 43 is decoded. Any other "%NN" stays verbatim, so the
                        // output is never longer than the input.
                        if (k >= 0 && k < accentChars.length) {
                            isDecoded = true;
                            
                            temp[index++] = accentChars[k];
                            i += 2;
                        }
                    }
                }
                
                if (!isDecoded) temp[index++] = strC[i];
            }
            
            return new String(temp, 0, index);
        }
        
        return null;
    }
    //####################### END SHARED UTILITY FUNCTIONS    #################
    
}
