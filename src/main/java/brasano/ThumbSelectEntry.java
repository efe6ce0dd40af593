/*
 * Groups a name label, a thumbnail label and a checkbox in one panel, in that order, with the
 * checkbox ticked by default so every entry starts out selected.
 */
package brasano;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ThumbSelectEntry extends JPanel{

    public JLabel thumb = null;
    public JLabel name = null;
    public JCheckBox select = null;

    public ThumbSelectEntry(){
        super();
        thumb = new JLabel();
        name = new JLabel();
        select = new JCheckBox();
        select.setSelected(true);
        add(name);
        add(thumb);
        add(select);
    }

    /**
     * Uses the caller's labels directly rather than creating new ones.
     */
    public ThumbSelectEntry(JLabel thumbL, JLabel label){
        super();
        thumb = thumbL;
        name = label;
        select = new JCheckBox();
        select.setSelected(true);
        add(name);
        add(thumb);
        add(select);
    }

    
}
