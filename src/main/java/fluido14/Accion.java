package fluido14;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the events of the three buttons to the applet's handler for each.
 */
public class Accion implements ActionListener {
   FluidoApplet14 parent;

   public Accion(FluidoApplet14 padre) {
      parent = padre;
   }

   public void actionPerformed(ActionEvent e) {
      Object boton=e.getSource();
      if(boton==parent.btnEmpieza) parent.btnEmpieza_actionPerformed(e);
      else if(boton==parent.btnPausa) parent.btnPausa_actionPerformed(e);
      else if(boton==parent.btnPaso) parent.btnPaso_actionPerformed(e);
   }
}
