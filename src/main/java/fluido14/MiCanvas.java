/*
 * Draws a closed tank 0.5 m tall and integrates its draining through a bottom orifice, driven by
 * the gas pressure above the liquid. setNuevo loads the parameters in metres and kPa and resets
 * the run. Each mover call advances the liquid height h by one fourth-order Runge-Kutta step of dt
 * = 0.01 s, then repaints. paint recomputes the pixel layout from the current size and font, and
 * update draws the tank, rulers, pressure readouts and h–t curve through an offscreen buffer.
 * Mouse handlers send message 0, close the orifice and let the user drag a marker that sets the
 * starting height h0.
 */
package fluido14;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MiCanvas extends Canvas implements MouseListener, 
         MouseMotionListener    {

   FluidoApplet14 parent;
   /**
    * Canvas size in pixels, refreshed on each paint.
    */
   int wAncho, wAlto;
   int cAlto, cAncho; //tamaño de unidad en coords. dispositivo
   int orgX, orgY; //origen de coords.
   /**
    * Sized so the 0.5 m tank plus two text lines fill the canvas height.
    */
   double escala; //en pixel/m
   double rDeposito=0.1, // m
          rOrificio=0.01; //m
   final double hDeposito=0.5;  //m
   /**
    * Starting height in m. It is also the reference level for the gas pressure in f and grafico,
    * and the value the marker edits.
    */
   double h0= 0.4;  //altura inicial
   /**
    * Current height in m, elapsed time in s, and time step in s.
    */
   double h=h0, t=0.0, dt=0.01;
   /**
    * True while liquid flows. It selects the jet over the red plug and lets curve points be added.
    */
   boolean bAbre=false;
   /**
    * Steps since setNuevo; every third step adds a curve point.
    */
   int nPuntos;
   double den;
   /**
    * Atmospheric pressure in kPa, displayed ×1000 as Pa.
    */
   final double pAtm=101.293;

   double presion;
   /**
    * Set by f once the driving pressure reaches zero; mover then ends the run.
    */
   boolean bTermina = false;

   boolean bArrastrarIzq=false;
   Rectangle marcaIzq=new Rectangle();
   int yMarca;

   /**
    * Plotted h–t points in pixels, cleared by setNuevo.
    */
   Polygon grafica = new Polygon();

   Image imag;
   Graphics gBuffer;
   Dimension dim;

   public MiCanvas(FluidoApplet14 padre) {
      parent = padre;
      setBackground(Color.white);
      addMouseListener(this);
      addMouseMotionListener(this);
      marcaIzq.setSize(16,8);
   }

   /**
    * paint calls this first every time, so a resize or font change updates the layout. Example: a
    * 300 px height with 15 px text lines gives escala = (300-30)/0.5 = 540 px/m. orgY leaves a
    * text line and 1.5 digit widths below the tank bottom for the time labels.
    */
   void origenEscalas(Graphics g){
       wAncho=getSize().width;
       wAlto=getSize().height;
       cAlto=g.getFontMetrics().getHeight();
       cAncho=g.getFontMetrics().stringWidth("0");
       orgX=4*cAncho;
       escala=(wAlto-2*cAlto)/hDeposito;
       orgY=wAlto-cAlto-3*cAncho/2;
       posicionInicialMarcas();
   }

   /**
    * Places the marker half a digit width right of the tank's outer wall, at 2·rDeposito metres in
    * pixels, centred on h0.
    */
   void posicionInicialMarcas() {
      marcaIzq.x=orgX+(int)(escala*2*rDeposito)+cAncho/2;
      marcaIzq.y=orgY-(int)(escala*h0)-marcaIzq.height/2;
   }

   /**
    * Converts the inputs: radii from cm to m, and pressure from atm to kPa (4 atm → 405.172). It
    * then puts the level back to h0 and opens the orifice. den = ((rD/rO)^4 − 1)/2 depends only on
    * the radii: 10 cm and 0.8 cm give (12.5^4 − 1)/2 ≈ 12206.5.
    */
   void setNuevo(double rDep, double rOrif, double presion)   {
      rDeposito = rDep/100; rOrificio = rOrif/100; // inicializar
      this.presion = presion * pAtm;
      posicionInicialMarcas();
      bArrastrarIzq=false;
      h=h0; t=0.0; bAbre=true;
      bTermina = false;
      grafica.npoints=0;
      den=0.5*(rDeposito*rDeposito*rDeposito*rDeposito/
           (rOrificio*rOrificio*rOrificio*rOrificio)-1.0);
      nPuntos=0;

      repaint();
   }

   /**
    * The stop test comes after the step, so the step that crosses zero is still counted and drawn.
    * It then sends 0 to the thread and closes the orifice.
    */
   void mover()   {
       rungeKutta();
       t += dt;
       if (h < 0.0 || bTermina) {
         parent.hilo.putMsg(0);
         bAbre=false;
       }
       nPuntos++;
       repaint(); //llama a update(graphics)
   }

   /**
    * Returns dh/dt in m/s at height y. num is the gas pressure p·(H−h0)/(H−y), plus 9.8·y, minus
    * atmospheric pressure. With the defaults (405.172 kPa, y = h0 = 0.4 m), num = 405.172 + 3.92 −
    * 101.293 = 307.799, and −sqrt(307.799/12206.5) ≈ −0.159 m/s. A negative num is clamped to zero
    * flow.
    */
   double f(double y)  {
      double num = presion * (hDeposito - h0) / (hDeposito - y) + 9.8 * y - pAtm;
      if (num < 0.0)  {
        num = 0.0;
        bTermina = true;
      }
      return -Math.sqrt(num / den);
   }

   /**
    * Classic RK4 on dh/dt = f(h). Slopes are taken at the start, twice at the midpoint and at the
    * end, then weighted 1:2:2:1. Any of the four f calls may set bTermina.
    */
   void rungeKutta(){
      double k1=0.0,k2=0.0,k3=0.0,k4=0.0;
      k1=dt*f(h);
      k2=dt*f(h+k1/2);
      k3=dt*f(h+k2/2);
      k4=dt*f(h+k3);
      h+=(k1+2*k2+2*k3+k4)/6;
   }

   void dispositivo(Graphics g){
       tubo(g);
       grafico(g);
   }

   /**
    * Walls are drawn as doubled lines, 2 px thick. The bottom is two pieces leaving a centred gap
    * of 2·radio pixels for the orifice. Yellow fills the gas space from the top down to the level
    * y2, and cyan fills the liquid below it.
    */
   void tubo(Graphics g){
      int anchoTubo=(int)(escala*2*rDeposito);

      //paredes
      g.setColor(Color.black);
      int y1=orgY-(int)(escala*hDeposito);
      g.drawLine(orgX,y1,orgX+anchoTubo, y1);
      g.drawLine(orgX,y1-1,orgX+anchoTubo, y1-1);
      g.drawLine(orgX,orgY,orgX,y1);
      g.drawLine(orgX-1,orgY,orgX-1,y1);
      g.drawLine(orgX+anchoTubo,orgY,orgX+anchoTubo,y1);
      g.drawLine(orgX+anchoTubo+1,orgY,orgX+anchoTubo+1,y1);

      //orificio
      int radio=(int)(rOrificio*escala);
      g.drawLine(orgX, orgY, orgX+anchoTubo/2-radio, orgY);
      g.drawLine(orgX, orgY+1, orgX+anchoTubo/2-radio, orgY+1);
      g.drawLine(orgX+anchoTubo/2+radio, orgY, orgX+anchoTubo, orgY);
      g.drawLine(orgX+anchoTubo/2+radio, orgY+1, orgX+anchoTubo, orgY+1);

      //fluido
      g.setColor(Color.yellow);
      int y2=orgY-(int)(escala*h);
      g.fillRect(orgX+1, y1, anchoTubo-2, y2-y1);

      g.setColor(Color.cyan);
      g.fillRect(orgX+1, y2, anchoTubo-2, orgY-y2);

      // An open orifice shows a cyan jet that widens by one digit width on each side down to the
      // canvas bottom.
      if(bAbre){
         Polygon pol=new Polygon();
         pol.addPoint(orgX+anchoTubo/2-radio, orgY);
         pol.addPoint(orgX+anchoTubo/2+radio, orgY);
         pol.addPoint(orgX+anchoTubo/2+radio+cAncho, wAlto);
         pol.addPoint(orgX+anchoTubo/2-radio-cAncho, wAlto);
         g.fillPolygon(pol);
      }
      else{//dibuja tapón cerrado
         g.setColor(Color.red);
         g.drawLine(orgX+anchoTubo/2-radio, orgY, orgX+anchoTubo/2+radio, orgY);
         g.drawLine(orgX+anchoTubo/2-radio, orgY+1, orgX+anchoTubo/2+radio, orgY+1);
      }
      g.setColor(Color.black);
      // The level in cm with one decimal: h = 0.4 m gives round(400)/10 = 40.0.
      String texto=String.valueOf((double)Math.round(h*1000)/10);
      g.drawString(texto, orgX+anchoTubo-4*cAncho, y2);

      //escalas
      for(int i=0;i<=50;i+=10){ //sólo 0 ,10, ...
         y1=orgY-(int)(i*escala/100);
         g.drawLine(orgX, y1, orgX-cAncho, y1); //marcas mayores
         texto=String.valueOf(i);
         g.drawString(texto, orgX-cAncho-g.getFontMetrics().stringWidth(texto), y1+cAlto/4);

         if(i==50) break;
         for(int j=1;j<10;j++){
            y1=orgY-(int)((i+j)*escala/100);
            g.drawLine(orgX, y1, orgX-cAncho/2, y1);
            if(j==5){//marcas centrales
               g.drawLine(orgX-cAncho/2, y1, orgX+cAncho/2, y1);
            }
         }
      }
      //marca izquierda:
      g.drawImage(parent.marca,marcaIzq.x,marcaIzq.y,this);
   }

   void grafico(Graphics g){
      // The graph starts 0.3 m of scale right of orgX, room for the widest tank (15 cm radius),
      // plus six digit widths for labels. escTiempo is pixels per second, so 25 s spans the axis
      // less two digit widths.
      int orgXGraf=orgX+(int)(0.3*escala)+6*cAncho;
      double escTiempo=(wAncho-orgXGraf-2*cAncho)/25.0;

      g.setColor(Color.black);
      //ejes h y t:
      g.drawLine(orgXGraf,orgY,wAncho,orgY);
      g.drawLine(orgXGraf,orgY,orgXGraf,0);

      g.drawString("h (cm)",orgXGraf+cAncho,cAlto);

      for(int i=0;i<=50;i+=10){ //sólo x 10
         int y1=orgY-(int)(i*escala/100);
         g.drawLine(orgXGraf, y1, orgXGraf-cAncho, y1); //marcas mayores
         String texto=String.valueOf(i);
         g.drawString(texto, orgXGraf-cAncho-g.getFontMetrics().stringWidth(texto), y1+cAlto/4);
         if(i==50) break;
         for(int j=1;j<10;j++){
            y1=orgY-(int)((i+j)*escala/100);
            g.drawLine(orgXGraf, y1, orgXGraf-cAncho/2, y1);//h
            if(j==5){//marcas centrales
               g.drawLine(orgXGraf-cAncho/2, y1, orgXGraf+cAncho/2, y1);//h
            }
         }
      }
      g.drawString("t (s)",wAncho-4*cAncho,orgY-cAncho/2);
      //escala tiempo
      for(int i=0;i<=25;i+=5){//sólo x 5s
         int x1=orgXGraf+(int)(i*escTiempo);
         g.drawLine(x1, orgY+cAncho, x1, orgY);
         String texto=String.valueOf(i);
         g.drawString(texto, x1-g.getFontMetrics().stringWidth(texto)/2, orgY+cAncho+cAlto);
         if(i==25) break;
         for(int j=1;j<5;j++){
            x1=orgXGraf+(int)((i+j)*escTiempo);
            g.drawLine(x1, orgY+cAncho/2, x1, orgY);
         }
      }

      String texto=String.valueOf((double)Math.round(t*10)/10);
      g.drawString("tiempo (s) :"+texto,wAncho-14*cAncho,cAlto);

      // Same gas pressure expression as in f, evaluated at the current h.
      double p = presion*(hDeposito-h0)/(hDeposito-h);   //kPa
      texto=String.valueOf(Math.round(p*1000));
      g.drawString("p. depósito",wAncho-14*cAncho,2*cAlto);
      g.drawString(texto+" Pa", wAncho-14*cAncho, 3*cAlto);
      texto=String.valueOf(Math.round(pAtm*1000));
      g.drawString("p.atmosférica:",wAncho-14*cAncho,4*cAlto);
      g.drawString(texto+" Pa", wAncho-14*cAncho, 5*cAlto);

      //gráfica:
      int x1=orgXGraf+(int)(escTiempo*t);
      int y1=orgY-(int)(escala*h);

      // One point every third step, i.e. every 0.03 s of simulated time, and only while flowing.
      if(bAbre && nPuntos%3==0)
         grafica.addPoint(x1,y1);

      //cursor móvil grafica:
      g.setColor(Color.blue);
      g.fillOval(x1-2,y1-2,4,4);

      // Dashed guides run from the cursor down to the time axis and left to the h axis, with
      // dashes cAncho/2 long every cAncho. The do-while draws at least one dash even when the
      // cursor sits on an axis.
      int y2=y1;
      do{
         g.drawLine(x1,y2,x1,y2+cAncho/2);
         y2+=cAncho;
      }while(y2<orgY);

      int x2=x1;
      do{
         g.drawLine(x2,y1,x2-cAncho/2,y1);
         x2-=cAncho;
      }while(x2>orgXGraf);

      g.drawPolyline(grafica.xpoints,grafica.ypoints,grafica.npoints);
   }

   public void paint(Graphics g){
      origenEscalas(g);
      update(g);
   }

   //Versión para doble búffer.
   public void update(Graphics g){

       // The buffer is built on the first call and rebuilt when the size changes. Drawing
       // offscreen and copying once avoids the clear-then-paint flicker of the default update.
       Dimension d = getSize();
       if ( ( gBuffer == null ) || ( d.width != dim.width )
                                || ( d.height != dim.height )){
            dim = d;
            imag = createImage( d.width, d.height );
            gBuffer = imag.getGraphics( );
       }
       gBuffer.setColor( getBackground( ) );
       gBuffer.fillRect( 0, 0, d.width, d.height );
       gBuffer.setColor( Color.black );
       dispositivo(gBuffer);
       g.drawImage( imag, 0, 0, null );
   }

   /**
    * Any press stops the run and closes the orifice. A press inside the marker rectangle also
    * starts a drag and stores the y from which moves are measured.
    */
   public void mousePressed(MouseEvent ev){
      parent.hilo.putMsg(0);
      bAbre=false;
      if (marcaIzq.contains(ev.getX(),ev.getY())){
         yMarca=ev.getY();
         bArrastrarIzq=true;
      }
   }

   public void mouseReleased(MouseEvent ev){
      // Applies the last mouse delta and clamps h to 0..hDeposito. It then snaps the marker to the
      // exact pixel for that h.
      if (bArrastrarIzq){
         bArrastrarIzq=false;
         marcaIzq.y+=ev.getY()-yMarca;
         //Obtiene la altura en m de la posición de la marca:
         h=(orgY-marcaIzq.y-marcaIzq.height/2)/escala;
         if (h<0) h=0;
         if (h>hDeposito) h=hDeposito;
         //Redimensiona la altura de la marca al valor de h:
         marcaIzq.y=orgY-(int)(escala*h)-marcaIzq.height/2;
      }
      // h0 takes the current level on every release, so a click after a run makes the next run
      // start from there; a level drained below the orifice counts as 0.
      if (h<0) h=0;
      h0=h;
      yMarca=ev.getY();
      repaint();
   }

   public void mouseDragged(MouseEvent ev){
     // y1 is the pixel row for 0.45 m. The marker moves only while its centre lies between the
     // bottom and that row, and h is clamped to 0..0.45 m. With escala 540, a 10 px upward drag
     // from 0.40 m gives h ≈ 0.4185 m.
     int y1=orgY-(int)(0.45*escala);
      if (bArrastrarIzq && marcaIzq.y+marcaIzq.height/2<=orgY
                        && marcaIzq.y+marcaIzq.height/2 >= y1){
         marcaIzq.y+=ev.getY()-yMarca;
         //Obtiene la altura en m de la posición de la marca:
         h=(orgY-marcaIzq.y-marcaIzq.height/2)/escala;
         if (h<0) h=0;
         if (h>0.45) h=0.45;
         //Redimensiona la altura de la marca al valor de h:
         marcaIzq.y=orgY-(int)(escala*h)-marcaIzq.height/2;
      }
      // Updated on every event, so each move adds only the change since the previous event.
      yMarca=ev.getY();
      repaint();
   }

   /**
    * Required by the listener interfaces; these events need no action.
    */
   public void mouseClicked(MouseEvent ev){}
   public void mouseEntered(MouseEvent ev){}
   public void mouseExited(MouseEvent ev){}
   public void mouseMoved(MouseEvent ev){}
}
