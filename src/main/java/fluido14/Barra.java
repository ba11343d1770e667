package fluido14;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Hands the events of the two scrollbars to the applet's handler for each.
 */
public class Barra implements AdjustmentListener {
   FluidoApplet14 parent;

   public Barra(FluidoApplet14 padre) {
      parent = padre;
   }

   public void adjustmentValueChanged(AdjustmentEvent e) {
      Object barra=e.getSource();
      if(barra==parent.sbDeposito) parent.sbDeposito_adjustmentValueChanged(e);
      else if(barra==parent.sbOrificio) parent.sbOrificio_adjustmentValueChanged(e);
   }
}
