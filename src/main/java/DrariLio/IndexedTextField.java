package DrariLio;

import javax.swing.JTextField;

/**
 * Extends a text field so we can attach an index to it.
 */
class IndexedTextField extends JTextField
{
  public int index;
  
  public IndexedTextField(int index)
  {
    this.index = index;
  }
}
