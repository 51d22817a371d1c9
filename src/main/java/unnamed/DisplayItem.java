/*
 * Holds one entry of a downloaded listing. read parses an id, caption, tag, image name and
 * subtitle from a stream whose fields end at '|' or a newline, and returns null once no id is
 * left. getImage fetches the picture lazily over HTTP from baseUrl plus the image name and caches
 * it until clearImage. A failed fetch caches nothing, so the next call tries again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class DisplayItem {

    public String id;
    public String imageName;
    public String caption;
    public String subtitle;
    public String tag;
    private Image image = null;
    private String baseUrl;

    private DisplayItem(String id, String caption, String tag, String imageName, String subtitle, String baseUrl) {
        this.id = id;
        this.subtitle = subtitle;
        this.tag = tag;
        this.imageName = imageName;
        this.caption = caption;
        this.baseUrl = baseUrl;
    }

    public final Image getImage() {
        if ((this.image == null) && (this.imageName != null) && (this.imageName.trim().length() > 0) && (this.baseUrl.startsWith("http://"))) {
            this.image = download(this.baseUrl + this.imageName);
        }
        return this.image;
    }

    public static DisplayItem read( DataInputStream dataInputStream, String baseUrl ) {
        String id = readLine( dataInputStream );
        // Java evaluates the arguments left to right, so the stream order caption, tag, image
        // name, subtitle lines up with the constructor parameters.
        return ( id != null ) ? new DisplayItem( id, readLine( dataInputStream ), readLine( dataInputStream ), readLine( dataInputStream ), readLine( dataInputStream ), baseUrl ) : null;
    }

    // Reads one field ended by '|' or newline, skipping control characters
    private static String readLine( DataInputStream dataInputStream ) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int data;
            // Bytes below 32, such as a carriage return, are dropped. A field that ends up empty,
            // for example "\r\n", yields null, as do end of stream and a read error.
            while ( ( data = dataInputStream.read() ) != -1 ) {
                if ( ( data == '|' ) || ( data == '\n' ) ) {
                    break;
                }
                if ( data > 31) {
                    byteArrayOutputStream.write( data );
                }
            }
            byte[] arr;
            String line;
            line = ( ( ( arr = byteArrayOutputStream.toByteArray() ) != null ) && ( arr.length > 0 ) ) ? new String( arr ) : null;
            byteArrayOutputStream.close();
            return line;
        }
        catch ( IOException ioex ) {}
        return null;
    }

    private static Image download( String url ) {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        byte[] imageData = null;
        try {
            int data;
            ( httpConnection = ( HttpConnection ) Connector.open( url, Connector.READ ) ).setRequestProperty("Connection", "close");
            if( httpConnection.getResponseCode() == HttpConnection.HTTP_OK ) {
                dataInputStream = httpConnection.openDataInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while ((data = dataInputStream.read()) != -1) {
                    byteArrayOutputStream.write(data);
                }
                imageData = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
            }
        } catch ( IOException ioex ) {}
        catch ( ArrayIndexOutOfBoundsException ex ) {}
        catch ( NullPointerException ex ) {}
        catch ( IllegalArgumentException ex ) {}
        // The stream and the connection are closed whether or not the download worked.
        try {
            if ( dataInputStream != null ) {
                dataInputStream.close();
            }
            if ( httpConnection != null ) {
                httpConnection.close();
            }
        }
        catch ( IOException ex ) {
        }
        if ( imageData != null ) {
            try {
                return Image.createImage( imageData, 0, imageData.length );
            }
            catch ( IllegalArgumentException ex ) {
                return null;
            }
        }
        return null;
    }

    /**
     * True when an image name or a subtitle is present, even if the other one is null.
     */
    public final boolean hasContent() {
        return !( ( this.imageName == null ) && ( this.subtitle == null ));
    }

    public final void clearImage() {
        this.image = null;
    }

}
