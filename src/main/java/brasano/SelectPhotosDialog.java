/*
 * Shows a modal dialog listing the given thumbnail entries in a scrollable grid, with buttons to
 * tick all or none, confirm or cancel. Confirming scans each entry's checkbox, writes the indices
 * of ticked entries into returnSelection in order, counts them in returnNumber, then hides the
 * dialog. Cancelling only hides it, leaving both fields as they were. Because the dialog is modal,
 * setVisible(true) blocks the caller until a button hides it, after which the caller reads the two
 * public fields.
 */
package brasano;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class SelectPhotosDialog extends JDialog{

    // indices of the selected thumbs; unused slots stay -1
    public int[] returnSelection = null;
    /**
     * Number of leading valid slots in returnSelection; stays 0 on cancel or when nothing is
     * ticked.
     */
    public int returnNumber = 0;
    JDialog thisRefrence = null;

    JScrollPane scrollPane = null;
    ThumbSelectEntry[] thumbArray = null;
    JButton downloadButton = null;
    JButton cancelButton = null;
    JButton selectAllButton = null;
    JButton selectNoneButton = null;
    JPanel thumbsPanel = null;

    private class DownloadButtonListener implements ActionListener{ 
        /**
         * Next free slot in returnSelection; it lives in this listener instance and is kept across
         * clicks.
         */
        private int returnPointer = 0;

        public void actionPerformed(ActionEvent e) {
            for( int i = 0; i < thumbArray.length; i++ )
                if( thumbArray[i].select.isSelected() ){
                    // Example: with entries 0 and 2 ticked out of three, returnSelection becomes
                    // {0, 2, -1} and returnNumber becomes 2.
                    returnSelection[returnPointer++] = i;
                    returnNumber++;
                }
            
            thisRefrence.setVisible(false);    
        }
    }

    private class CancelButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            thisRefrence.setVisible(false);
        }
    }

    private class SelectAllButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            for( int i = 0; i < thumbArray.length; i++ )
                thumbArray[i].select.setSelected(true);
        }
    }

    private class SelectNoneButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            for( int i = 0; i < thumbArray.length; i++ )
                thumbArray[i].select.setSelected(false);
        }
    }

    public SelectPhotosDialog(String s, ThumbSelectEntry[] tsp){
        setTitle(s);
        setSize(350,500);
        setModal(true);
        thisRefrence = this;
        
        thumbArray = tsp;
        // One slot per entry, since at most that many entries can be ticked.
        returnSelection = new int[tsp.length];
        for( int i = 0; i < returnSelection.length; i++)
            returnSelection[i] = -1;
        
        downloadButton = new JButton("Download Selected");
        downloadButton.addActionListener(new DownloadButtonListener());
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelButtonListener());
        selectAllButton = new JButton("Select All");
        selectAllButton.addActionListener(new SelectAllButtonListener());
        selectNoneButton = new JButton("Select None");
        selectNoneButton.addActionListener(new SelectNoneButtonListener());

        scrollPane = new JScrollPane();
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Three rows, with columns added as needed and filled row by row: seven entries give three
        // columns, laid out 3, 3 and 1.
        thumbsPanel = new JPanel(new GridLayout(3,0));
        for(int i = 0; i < thumbArray.length; i++)
            thumbsPanel.add(thumbArray[i]);

        // Putting the grid in the viewport lets the fixed 350x500 window scroll once the entries
        // outgrow it.
        scrollPane.setViewportView(thumbsPanel);
        JPanel selectPanel = new JPanel();
        selectPanel.add(selectAllButton);
        selectPanel.add(selectNoneButton);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(downloadButton);
        buttonPanel.add(cancelButton);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(selectPanel,BorderLayout.NORTH);
        mainPanel.add(scrollPane,BorderLayout.CENTER);
        mainPanel.add(buttonPanel,BorderLayout.SOUTH);
        
        add(mainPanel);
    }
}
