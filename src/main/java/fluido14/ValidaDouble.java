package fluido14;

import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Puts back the text a field held when it gained focus if, on losing it, the field holds no number.
 */
public class ValidaDouble implements FocusListener {
   String texto;

   public void focusGained(FocusEvent e) {
      texto=((TextField)e.getSource()).getText();
   }

   public void focusLost(FocusEvent e) {
      TextField campo=(TextField)e.getSource();
      try {
         Double.valueOf(campo.getText());
      } catch(NumberFormatException ex) {
         campo.setText(texto);
      }
   }
}
