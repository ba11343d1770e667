// Stand-in applet host: the JDK no longer ships one. It reads the first <applet> tag of a page and
// runs that applet in a Frame, with only what an applet asks of its browser.
// Run: java -cp target/classes stubs/appletviewer/AppletViewer.java target/classes/FluidoApplet14.html
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
   static final Pattern ETIQUETA=Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
   static final Pattern ATRIBUTO=Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

   Map<String,String> parametros=new HashMap<>();
   URL pagina;

   public static void main(String[] args) throws Exception {
      abre(args[0]);
   }

   /** Opens the applet of the page at the given path and returns it, started. */
   public static Applet abre(String ruta) throws Exception {
      AppletViewer visor=new AppletViewer();
      visor.pagina=new File(ruta).toURI().toURL();
      Matcher m=ETIQUETA.matcher(Files.readString(new File(ruta).toPath()));
      boolean enApplet=false;
      while(m.find()){
         Map<String,String> atributos=new HashMap<>();
         Matcher a=ATRIBUTO.matcher(m.group(2));
         while(a.find()){
            String valor=a.group(2)!=null ? a.group(2) : a.group(3)!=null ? a.group(3) : a.group(4);
            atributos.put(a.group(1).toLowerCase(), valor);
         }
         if(m.group(1).equalsIgnoreCase("param"))
            visor.parametros.put(atributos.get("name").toLowerCase(), atributos.get("value"));
         else if(enApplet) break;
         else {
            visor.parametros.putAll(atributos);
            enApplet=true;
         }
      }
      Applet applet=(Applet)Class.forName(visor.parametros.get("code").replaceAll("\\.class$", ""))
            .getDeclaredConstructor().newInstance();
      applet.setStub(visor);
      int ancho=Integer.parseInt(visor.parametros.get("width"));
      int alto=Integer.parseInt(visor.parametros.get("height"));

      Frame marco=new Frame(applet.getClass().getName());
      marco.add(applet);
      marco.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            applet.stop();
            applet.destroy();
            System.exit(0);
         }
      });
      applet.init();
      marco.pack();
      Insets bordes=marco.getInsets();
      marco.setSize(ancho+bordes.left+bordes.right, alto+bordes.top+bordes.bottom);
      marco.setVisible(true);
      applet.start();
      return applet;
   }

   // AppletStub
   public boolean isActive() { return true; }
   public URL getDocumentBase() { return pagina; }
   public URL getCodeBase() {
      try { return new URL(pagina, "."); } catch(Exception e) { throw new RuntimeException(e); }
   }
   public String getParameter(String nombre) { return parametros.get(nombre.toLowerCase()); }
   public AppletContext getAppletContext() { return this; }
   /**
    * The width and height are ignored; the JDK appletviewer resizes its window on this call.
    */
   public void appletResize(int ancho, int alto) {}

   // AppletContext
   public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
   /**
    * Always null in this stub, whereas the JDK appletviewer loads the clip at the URL.
    */
   public AudioClip getAudioClip(URL url) { return null; }
   public Applet getApplet(String nombre) { return null; }
   public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
   public void showDocument(URL url) {}
   public void showDocument(URL url, String destino) {}
   /**
    * The text is dropped here; the JDK appletviewer shows it in its status line.
    */
   public void showStatus(String estado) {}
   public void setStream(String clave, InputStream flujo) {}
   public InputStream getStream(String clave) { return null; }
   public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
