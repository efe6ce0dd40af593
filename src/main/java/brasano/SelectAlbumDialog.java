package brasano;

import com.google.gdata.data.photos.AlbumEntry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal album picker. After it hides, returnValue holds the chosen index into the given list, or
 * -1.
 */
public class SelectAlbumDialog extends JDialog {
	
	// constants to be used
	public final int CANCEL = -1;
	
	// these are instance variables
	JDialog thisRefrence = null;
	JList albumListBox = null;
	JButton selectButton = null;
	JButton cancelButton = null;
	JPanel mainPanel = null;
	JPanel buttonPanel = null;
	/**
	 * The close button is disabled, so the dialog hides only through the two buttons, and each one
	 * overwrites this value.
	 */
	public int returnValue = 0;
	
	// this constructor is called with a List, it displays the contents of that
	// list in a JListBox
	public SelectAlbumDialog (List albumList) {
		setTitle("Select an Album");
		setModal(true);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setSize(300,400);
		
		thisRefrence = this; // used for reference in inner classes
		
		// make a ListBox and scrollpane
		albumListBox = new JList();
		JScrollPane scrollpane = new JScrollPane(albumListBox);
		
		// Titles are kept in list order so the selected index maps straight back to albumList.
		String[] albumArray = new String[albumList.size()];
		
		for (int i=0; i<albumList.size(); i++) {
			albumArray[i] = ((AlbumEntry)albumList.get(i)).getTitle().getPlainText();
		}
		
		albumListBox.setListData(albumArray);
		
		// create the select button to return the data
		selectButton = new JButton("Select");
		selectButton.addActionListener(new SelectButtonListener());
		
		// create a cancel button to return no data
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelButtonListener());
		
		// add the buttons to a panel
		buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);
		
		// add the buttonpanel and the ListBox scrollpane to the dialog
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(scrollpane, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		add(mainPanel);
	}
	
	// **********************************************************
	// Inner Classes
	// **********************************************************
	
	// This action listener is for the Cancel Button on this dialog.
	private class CancelButtonListener implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
			returnValue = CANCEL;
			thisRefrence.setVisible(false); // set to the CANCEL vaule and close dialog
		}
	
	}
	
	private class SelectButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// getSelectedIndex gives -1 when nothing is highlighted, which callers treat the same
			// as CANCEL.
			returnValue = albumListBox.getSelectedIndex(); // this gets the index of selected album
			thisRefrence.setVisible(false);
		}
	}
}
