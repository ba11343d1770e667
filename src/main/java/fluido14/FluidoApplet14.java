/*
 * Builds an applet that simulates a closed, pressurised tank draining through an orifice in its
 * bottom. A MiCanvas in the centre draws the tank. A control strip below it holds text fields for
 * the tank radius, the orifice radius and the pressure, two sliders that write into the radius
 * fields, and the Empieza/Pausa/Paso buttons. Empieza parses the three fields into the canvas with
 * setNuevo, and each button sends an integer message to the Hilo thread that is started at the end
 * of jbInit. The bPausa flag and the Pausa button label are kept in step, so that button
 * alternates between pausing and continuing.
 */
package fluido14;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;

public class FluidoApplet14 extends Applet {
   Panel bevelPanel1 = new Panel();
   Panel bevelPanel2 = new Panel();
   FlowLayout flowLayout1 = new FlowLayout();
   Button btnEmpieza = new Button();
   Panel bevelPanel4 = new Panel();
   Panel bevelPanel5 = new Panel();
   Panel bevelPanel6 = new Panel();
   Panel bevelPanel7 = new Panel();
   Label label1 = new Label();
   TextField textOrificio = new TextField();
   Label label2 = new Label();
   TextField textDeposito = new TextField();
   FlowLayout flowLayout2 = new FlowLayout();
   BorderLayout borderLayout1 = new BorderLayout();
   FlowLayout flowLayout3 = new FlowLayout();
   FlowLayout flowLayout4 = new FlowLayout();
   BorderLayout borderLayout4 = new BorderLayout();
   Label label4 = new Label();
   TextField textPresion = new TextField();
   Button btnPausa = new Button();
   Button btnPaso = new Button();
   Panel bevelPanel8 = new Panel();
   Panel bevelPanel9 = new Panel();
   Scrollbar sbDeposito = new Scrollbar();
   BorderLayout borderLayout3 = new BorderLayout();
   Scrollbar sbOrificio = new Scrollbar();
   BorderLayout borderLayout5 = new BorderLayout();
   BorderLayout borderLayout2 = new BorderLayout();

   MiCanvas canvas;
   Hilo hilo;

   /**
    * True means the next Pausa press pauses, and the label reads Pausa. False means the next press
    * resumes, and the label reads Continua.
    */
   boolean bPausa=true;
   /**
    * The image drawn by MiCanvas at the draggable height marker.
    */
   Image marca;

   public void init() {
      // Any exception thrown in jbInit stops the rest of the setup and is only printed. One
      // example is a NumberFormatException from a missing or non-numeric WIDTH/HEIGHT parameter.
      try {
         this.jbInit();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Sizes the applet from the page parameters, wires the listeners and lays out the controls. It
    * then loads the marker image before starting the thread.
    */
   public void jbInit() throws Exception {
        //Obtenemos el tamaño de los parametros enviados al applet en la página 
        // HTML.
        int ancho = Integer.parseInt( getParameter("WIDTH") );
        int alto = Integer.parseInt( getParameter("HEIGHT") );
        setSize( new Dimension( ancho, alto ) );

      // The canvas reaches the thread through parent.hilo, for example on a mouse press, so both
      // fields are set here before any event or paint can happen.
      canvas = new MiCanvas(this);
      hilo = new Hilo(this);

      bevelPanel1.setBackground(new Color(192, 192,192));
      bevelPanel2.setBackground(Color.gray);
      bevelPanel2.setLayout(flowLayout1);
      bevelPanel1.setLayout(borderLayout2);
      flowLayout1.setVgap(1);
      this.setLayout(borderLayout4);
      
      // registramos el receptor de eventos de los botones y barras:
      Accion accion= new Accion(this);
      btnEmpieza.addActionListener(accion);
      btnPaso.addActionListener(accion);
      btnPausa.addActionListener(accion);
      
      btnEmpieza.setLabel("Empieza");
      btnPausa.setLabel("  Pausa  ");
      btnPaso.setLabel("Paso");
      bevelPanel9.setLayout(borderLayout5);
      bevelPanel8.setLayout(borderLayout3);
      // The value 45 is the midpoint of the default 0–90 usable slider range. It maps to 10.0 cm,
      // the same as the default text below.
      sbDeposito.setValue(45);
      sbDeposito.setOrientation(Scrollbar.HORIZONTAL);

      Barra barra= new Barra(this);
      sbDeposito.addAdjustmentListener(barra);
      sbOrificio.addAdjustmentListener(barra);

      // Also the midpoint, which maps to 0.8 cm to match the default orifice text.
      sbOrificio.setValue(45);
      sbOrificio.setOrientation(Scrollbar.HORIZONTAL);
      bevelPanel6.setLayout(flowLayout4);
      bevelPanel4.setLayout(flowLayout3);
      bevelPanel5.setLayout(borderLayout1);
      bevelPanel7.setLayout(flowLayout2);
      label1.setText("Radio orificio(cm)");

      // One shared focus listener serves all three numeric fields.
      ValidaDouble valDouble=new ValidaDouble();
      textOrificio.addFocusListener(valDouble);
      textDeposito.addFocusListener(valDouble);
      textPresion.addFocusListener(valDouble);

      textOrificio.setText("0.8");
      textOrificio.setColumns(3);
      label2.setText("Radio depósito(cm)");
      textDeposito.setText("10.0");
      textDeposito.setColumns(3);
      label4.setText("Presión (atm)");
      textPresion.setText("4.0");
      textPresion.setColumns(3);
      flowLayout2.setAlignment(FlowLayout.LEFT);
      flowLayout2.setVgap(1);
      flowLayout3.setAlignment(FlowLayout.RIGHT);
      flowLayout3.setVgap(1);
      flowLayout4.setAlignment(FlowLayout.RIGHT);
      flowLayout4.setVgap(1);
      // The canvas fills the centre. The South strip holds the tank radius in the West, the
      // orifice radius in the Center, and the pressure plus buttons in the East.
      this.add(canvas, "Center");
      this.add(bevelPanel1, "South");
      bevelPanel1.add(bevelPanel5, "East");
      bevelPanel5.add(bevelPanel7,"North");
      bevelPanel7.add(label4, null);
      bevelPanel7.add(textPresion, null);
      bevelPanel5.add(bevelPanel2,  "Center");
      bevelPanel2.add(btnEmpieza, null);
      bevelPanel2.add(btnPausa, null);
      bevelPanel2.add(btnPaso, null);
      bevelPanel1.add(bevelPanel8,  "West");
      bevelPanel8.add(bevelPanel6,  "Center");
      bevelPanel6.add(label2, null);
      bevelPanel6.add(textDeposito, null);
      bevelPanel8.add(sbDeposito, "South");
      bevelPanel1.add(bevelPanel9,  "Center");
      bevelPanel9.add(bevelPanel4,  "Center");
      bevelPanel4.add(label1, null);
      bevelPanel4.add(textOrificio, null);
      bevelPanel9.add(sbOrificio,  "South");

      // Pausa and Paso stay disabled until Empieza has loaded parameters into the canvas, so their
      // handlers cannot run before setNuevo.
      btnPausa.setEnabled(false);
      btnPaso.setEnabled(false);      

      //Carga las imagenes para el applet mediante un MediaTracker.
      MediaTracker tracker=new MediaTracker(this);
      // waitForID blocks until the image has loaded or failed, so the canvas can draw the marker
      // as soon as the thread runs. An interrupt is ignored.
      marca=getImage(getDocumentBase(), "marcaIzq.gif");
      tracker.addImage(marca,0);
      try{ tracker.waitForID(0); }
         catch(InterruptedException e){}
      hilo.start();
   }

   /**
    * Reads the fields in the units on their labels (cm, cm, atm), resets the canvas run and sends
    * 2, the same message used to resume. Text that does not parse as a double throws
    * NumberFormatException before setNuevo, leaving the canvas unchanged.
    */
   void btnEmpieza_actionPerformed(ActionEvent e) {
      btnPausa.setEnabled(true);
      btnPaso.setEnabled(true);
      btnPausa.setLabel("  Pausa  ");
      bPausa=true;
      double radioDeposito=Double.valueOf(textDeposito.getText()).doubleValue();
      double radioOrificio=Double.valueOf(textOrificio.getText()).doubleValue();
      double presion=Double.valueOf(textPresion.getText()).doubleValue();
      canvas.setNuevo(radioDeposito,radioOrificio,presion);
      hilo.putMsg(2);
   }

   /**
    * When running, sends 0 and relabels the button Continua. Otherwise it sends 2 and relabels it
    * Pausa.
    */
   void btnPausa_actionPerformed(ActionEvent e) {
      if(bPausa){
         hilo.putMsg(0);
         btnPausa.setLabel("Continua");
         bPausa=false;
      }
      else{
         btnPausa.setLabel("  Pausa  ");
         hilo.putMsg(2);
         bPausa=true;
      }
   }

   /**
    * Sends 1 and leaves the state as paused, so the next Pausa press resumes with 2.
    */
   void btnPaso_actionPerformed(ActionEvent e) {
       hilo.putMsg(1);
       btnPausa.setLabel("Continua");
       bPausa=false;
   }

   public String getAppletInfo() {
      return "(C) Autor Ejemplo. Universidad Ejemplo";
   }

   /**
    * Maps the default 0–90 slider range linearly to 0.1–1.5 cm: 45 gives 0.1+1.4*45/90 = 0.8.
    * Rounding to hundredths keeps two decimals.
    */
   void sbOrificio_adjustmentValueChanged(AdjustmentEvent e) {
      double valor=0.1+1.4*sbOrificio.getValue()/90;
      textOrificio.setText(String.valueOf((double)Math.round(valor*100)/100));
   }

   /**
    * Maps 0–90 to 5–15 cm: 45 gives 5+10*45/90.0 = 10.0. The 15 cm maximum fits the 0.3 m width
    * that MiCanvas.grafico reserves for the tank.
    */
   void sbDeposito_adjustmentValueChanged(AdjustmentEvent e) {
      double valor=5+10*sbDeposito.getValue()/90.0;
      textDeposito.setText(String.valueOf((double)Math.round(valor*100)/100));
   }
}
