/*
 * Opens the applet's page through AppletViewer.abre, waits until the canvas has painted, and then
 * drives the applet by dispatching ActionEvents to its buttons, AdjustmentEvents to its
 * scrollbars, FocusEvents to its text fields and MouseEvents to its canvas, all on the AWT event
 * thread. Results are polled with espera. The animation thread counts as stopped when it sits in
 * WAITING, which is the state Hilo is in while its message is 0. Expected resting levels come from
 * nivelFinal. After each test the thread is interrupted and the window is disposed.
 */
package fluido14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appletviewer.AppletViewer;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Hosts the applet on its page through the stand-in host and drives it with events dispatched to
 * its own controls and canvas.
 */
public class FluidoApplet14Test {
   FluidoApplet14 applet;
   MiCanvas canvas;

   @Before
   public void abre() throws Exception {
      // The path is relative to the working directory, and abre returns only after init and start
      // have run.
      applet=(FluidoApplet14)AppletViewer.abre("target/classes/FluidoApplet14.html");
      canvas=applet.canvas;
      // Tests that aim the mouse at marcaIzq or turn pixels into metres with escala depend on this
      // wait.
      espera(() -> canvas.escala>0); //ya pintado: escalas y marca colocadas
   }

   @After
   public void cierra() {
      // The interrupt ends Hilo's loop through the InterruptedException of wait or sleep, so the
      // thread does not outlive the test. The applet's parent is the Frame that abre added it to.
      applet.hilo.interrupt();
      ((Window)applet.getParent()).dispose();
   }

   /**
    * Checks every 5 ms and fails after 4000 misses, which is about 20 s.
    */
   static void espera(BooleanSupplier condicion) throws InterruptedException {
      for(int i=0; !condicion.getAsBoolean(); i++){
         assertTrue("sin respuesta en 20 s", i<4000);
         Thread.sleep(5);
      }
   }

   boolean parado() {
      // A stepping thread is RUNNABLE and one sleeping between steps is TIMED_WAITING, so only
      // wait() with message 0 reads as WAITING.
      return applet.hilo.getState()==Thread.State.WAITING;
   }

   static void enAWT(Runnable r) throws Exception {
      // invokeAndWait returns only after r has run on the event thread, so the next assertion sees
      // what the handlers did.
      EventQueue.invokeAndWait(r);
   }

   static void pulsa(Button boton) throws Exception {
      // dispatchEvent hands the event straight to the button's listeners, so Accion routes it
      // without a native click.
      enAWT(() -> boton.dispatchEvent(new ActionEvent(boton, ActionEvent.ACTION_PERFORMED, "")));
   }

   /**
    * Sets the text with no focus events, so ValidaDouble does not step in.
    */
   void campos(String deposito, String orificio, String presion) throws Exception {
      enAWT(() -> {
         applet.textDeposito.setText(deposito);
         applet.textOrificio.setText(orificio);
         applet.textPresion.setText(presion);
      });
   }

   void raton(int id, int x, int y) {
      // Runs on the caller's thread; every caller wraps it in enAWT.
      canvas.dispatchEvent(new MouseEvent(canvas, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
            false, MouseEvent.BUTTON1));
   }

   /** Level where the gas, p·V constant from h0, plus the head equals atmospheric pressure. */
   static double nivelFinal(double presion, double h0) {
      // Solves presion·(0.5−h0)/(0.5−h) + 9.8·h = 101.293, multiplied out as 9.8·h² − b·h + c = 0.
      double b=9.8*0.5+101.293, c=101.293*0.5-presion*(0.5-h0);
      // Takes the smaller root. With presion 253.2325 (2.5·101.293) and h0 0.4: b 106.193, c
      // 25.32325, root ≈ 101.411, so h ≈ 0.244.
      return (b-Math.sqrt(b*b-4*9.8*c))/(2*9.8);
   }

   @Test
   public void abreConLosValoresIniciales() throws Exception {
      assertEquals("10.0", applet.textDeposito.getText());
      assertEquals("0.8", applet.textOrificio.getText());
      assertEquals("4.0", applet.textPresion.getText());
      assertFalse(applet.btnPausa.isEnabled());
      assertFalse(applet.btnPaso.isEnabled());
      assertEquals(16, applet.marca.getWidth(null));
      assertEquals(8, applet.marca.getHeight(null));
      assertTrue(applet.hilo.isAlive());
      // Hilo starts with message 0, so the thread must settle in wait() before any button is
      // pressed.
      espera(this::parado);
      assertEquals(0.0, canvas.t, 0);
   }

   @Test
   public void empiezaConLosCamposYTerminaEnElEquilibrio() throws Exception {
      campos("6.0", "1.2", "2.5");
      pulsa(applet.btnEmpieza);
      // The fields are expected to be divided by 100 (6.0 becomes 0.06 and 1.2 becomes 0.012) and
      // the pressure to be multiplied by 101.293.
      assertEquals(0.06, canvas.rDeposito, 1e-12);
      assertEquals(0.012, canvas.rOrificio, 1e-12);
      assertEquals(2.5*101.293, canvas.presion, 1e-9);
      assertTrue(applet.btnPausa.isEnabled() && applet.btnPaso.isEnabled());
      espera(() -> !canvas.bAbre);
      espera(this::parado);
      assertTrue(canvas.bTermina);
      // 0.4 is the initial level expected when no mark has been dragged.
      assertEquals(nivelFinal(canvas.presion, 0.4), canvas.h, 1e-3);
   }

   @Test
   public void pausaParaYContinuaSigue() throws Exception {
      pulsa(applet.btnEmpieza);
      espera(() -> canvas.t>0);
      pulsa(applet.btnPausa);
      espera(this::parado);
      assertEquals("Continua", applet.btnPausa.getLabel());
      double t=canvas.t;
      pulsa(applet.btnPausa);
      espera(() -> canvas.t>t);
      // The label keeps its padding spaces, so the comparison needs them.
      assertEquals("  Pausa  ", applet.btnPausa.getLabel());
   }

   @Test
   public void pasoAvanzaUnDtYQuedaEnPausa() throws Exception {
      pulsa(applet.btnEmpieza);
      pulsa(applet.btnPausa);
      espera(this::parado);
      double t=canvas.t;
      pulsa(applet.btnPaso);
      espera(() -> canvas.t>t && parado());
      // A single step is expected to add exactly 0.01 to t and to leave the run paused.
      assertEquals(t+0.01, canvas.t, 1e-9);
      assertEquals("Continua", applet.btnPausa.getLabel());
      assertFalse(applet.bPausa);
   }

   void mueve(Scrollbar barra, int valor) throws Exception {
      enAWT(() -> {
         // setValue alone fires no AdjustmentEvent, so the event is dispatched by hand to reach
         // Barra.
         barra.setValue(valor);
         barra.dispatchEvent(new AdjustmentEvent(barra, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
               AdjustmentEvent.TRACK, valor));
      });
   }

   @Test
   public void barrasEscribenElRadioEnSuCampo() throws Exception {
      mueve(applet.sbDeposito, 0);
      // Checks only the ends of each bar: deposit 0→5.0 and 90→15.0, orifice 0→0.1 and 90→1.5.
      assertEquals("5.0", applet.textDeposito.getText());
      mueve(applet.sbDeposito, 90);
      assertEquals("15.0", applet.textDeposito.getText());
      mueve(applet.sbOrificio, 0);
      assertEquals("0.1", applet.textOrificio.getText());
      mueve(applet.sbOrificio, 90);
      assertEquals("1.5", applet.textOrificio.getText());
   }

   void escribe(TextField campo, String texto) throws Exception {
      enAWT(() -> {
         // FOCUS_GAINED makes ValidaDouble store the current text. FOCUS_LOST puts it back when
         // Double.valueOf throws, which both "abc" and empty text do.
         campo.dispatchEvent(new FocusEvent(campo, FocusEvent.FOCUS_GAINED));
         campo.setText(texto);
         campo.dispatchEvent(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
      });
   }

   @Test
   public void campoSinNumeroRecuperaSuUltimoTexto() throws Exception {
      escribe(applet.textPresion, "3.5");
      assertEquals("3.5", applet.textPresion.getText());
      escribe(applet.textPresion, "abc");
      assertEquals("3.5", applet.textPresion.getText());
      escribe(applet.textPresion, "");
      assertEquals("3.5", applet.textPresion.getText());
   }

   @Test
   public void marcaArrastradaFijaElNivelInicial() throws Exception {
      // The offsets 8 and 4 aim at the centre of the 16×8 mark. abajo is 0.1 m in pixels, which
      // should lower h0 from 0.4 to 0.3 within a tolerance of two pixels.
      int x=canvas.marcaIzq.x+8, y=canvas.marcaIzq.y+4, abajo=(int)(0.1*canvas.escala);
      enAWT(() -> {
         raton(MouseEvent.MOUSE_PRESSED, x, y);
         raton(MouseEvent.MOUSE_DRAGGED, x, y+abajo);
         raton(MouseEvent.MOUSE_RELEASED, x, y+abajo);
      });
      assertEquals(0.3, canvas.h0, 2/canvas.escala);
      campos("10.0", "1.5", "2.0");
      pulsa(applet.btnEmpieza);
      espera(() -> !canvas.bAbre);
      assertEquals(nivelFinal(canvas.presion, canvas.h0), canvas.h, 1e-3);
   }

   @Test
   public void pulsarElLienzoParaLaSimulacion() throws Exception {
      pulsa(applet.btnEmpieza);
      espera(() -> canvas.t>0);
      // A press on the canvas during a run is expected to stop the thread and clear both bAbre and
      // bTermina.
      enAWT(() -> raton(MouseEvent.MOUSE_PRESSED, 1, 1));
      espera(this::parado);
      assertFalse(canvas.bAbre);
      assertFalse(canvas.bTermina);
   }

   // Reglas de MiCanvas

   @Test
   public void sinSalidaCuandoElGasYLaColumnaNoSuperanLaAtmosfera() {
      // Calls the canvas directly from the test thread. The thread is stopped here, so nothing
      // else changes the canvas.
      canvas.setNuevo(10.0, 0.8, 4.0);
      assertTrue(canvas.f(0.3)<0);
      assertFalse(canvas.bTermina);
      assertEquals(0.0, canvas.f(0.05), 0);
      assertTrue(canvas.bTermina);
   }

   @Test
   public void moverParaYTaponaAlVaciarse() throws Exception {
      // At pressure 10 in a 5.0 deposit the run is expected to empty it (h below 0) without
      // setting bTermina. A click afterwards should reset h0 to 0.
      campos("5.0", "1.5", "10.0");
      pulsa(applet.btnEmpieza);
      espera(() -> !canvas.bAbre);
      espera(this::parado);
      assertTrue(canvas.h<0);
      assertFalse(canvas.bTermina);
      enAWT(() -> {
         raton(MouseEvent.MOUSE_PRESSED, 1, 1);
         raton(MouseEvent.MOUSE_RELEASED, 1, 1);
      });
      assertEquals(0.0, canvas.h0, 0);
   }

   @Test
   public void laMarcaSeLimitaAlDepositoYAl45AlArrastrar() throws Exception {
      int x=canvas.marcaIzq.x+8;
      int y=canvas.marcaIzq.y+4;
      enAWT(() -> {
         raton(MouseEvent.MOUSE_PRESSED, x, y);
         // Dragging far upwards is expected to stop the level at 0.45. A press and release with no
         // drag in between clamps instead to 0.0 below and 0.5 above.
         raton(MouseEvent.MOUSE_DRAGGED, x, y-1000);
      });
      assertEquals(0.45, canvas.h, 0);
      enAWT(() -> {
         raton(MouseEvent.MOUSE_RELEASED, x, y-1000);
         // The mark has moved, so its position is read again before each press.
         int y2=canvas.marcaIzq.y+4;
         raton(MouseEvent.MOUSE_PRESSED, x, y2);
         raton(MouseEvent.MOUSE_RELEASED, x, y2+1000);
      });
      assertEquals(0.0, canvas.h, 0);
      enAWT(() -> {
         int y3=canvas.marcaIzq.y+4;
         raton(MouseEvent.MOUSE_PRESSED, x, y3);
         raton(MouseEvent.MOUSE_RELEASED, x, y3-1000);
      });
      assertEquals(0.5, canvas.h, 0);
   }
}
