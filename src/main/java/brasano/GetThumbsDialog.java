/*
 * Builds a ThumbSelectEntry for each photo entry in the given list while a modal progress dialog
 * is on screen. The constructor starts a background thread that fills thumbArray in list order
 * with each photo's first thumbnail and its title, then hides the dialog through the event thread.
 * Callers read isCanceled and thumbArray after setVisible(true) returns; Cancel sets isCanceled
 * before hiding.
 */
package brasano;

import com.google.gdata.data.photos.PhotoEntry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class GetThumbsDialog extends JDialog {
	
	// components
	JDialog thisRefrence = null;
	JButton cancelButton = null;
	JButton okButton = null;
	JProgressBar progressBar = null;
	
	// argument given on construction
	List photoEntryList = null;
	ThumbSelectEntry[] thumbArray = null;
	
	// return values to be returned
	boolean isCanceled = false;
	boolean isFinished = false;
	
	public GetThumbsDialog (List pl) {
		setTitle("Gathering Information...");
		setSize(300,100);
		// Closing the window does nothing, so the dialog hides only through a button or the
		// finished thread.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setModal(true);
		thisRefrence = this;
		isCanceled = false;
		photoEntryList = pl;
		// Sized to the list up front; slot i holds the entry for list element i and stays null
		// until the thread reaches it.
		thumbArray = new ThumbSelectEntry[photoEntryList.size()];
		
		// make the progress bar
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		
		// create the buttons
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelButtonListener());
		
		okButton = new JButton("Ok");
		okButton.addActionListener(new OkButtonListener());
		okButton.setEnabled(false);
		
		// create a panel to hold the buttons
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		// add progress bar and button panel to this dialog
		setLayout(new BorderLayout());
		add(progressBar,BorderLayout.CENTER);
		add(buttonPanel,BorderLayout.SOUTH);
		
		ThreadedThumbs downloadThumbs = new ThreadedThumbs();
		downloadThumbs.start();
				
	}
	
	private class ThreadedThumbs extends Thread {
		
		public void run() {
			
			// With the maximum equal to the list size, finishing item i sets the bar to i+1, so 3
			// of 10 photos done reads 30%.
			progressBar.setMaximum(photoEntryList.size());
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
			
			for (int i=0; i< photoEntryList.size(); i++) {
				
				progressBar.setString(String.format("Getting Thumbnails %d of %d",i+1,photoEntryList.size()));
				
				ThumbSelectEntry tempThumb = new ThumbSelectEntry();
				try {
					// Uses only the first media thumbnail; a malformed URL shows an error, leaves
					// the icon unset and the loop goes on.
					tempThumb.thumb.setIcon( new ImageIcon(
							new URL( ((PhotoEntry)photoEntryList.get(i)).getMediaThumbnails().get(0).getUrl() )));
				} catch (MalformedURLException ex) {
					JOptionPane.showMessageDialog(null, "An unknown Error has occured", "Unknown Error..", JOptionPane.OK_OPTION);
				}
				tempThumb.name.setText(((PhotoEntry)photoEntryList.get(i)).getTitle().getPlainText());
				// Every photo starts out selected.
				tempThumb.select.setSelected(true);
				
				thumbArray[i] = tempThumb;
				
				progressBar.setValue(i+1);
			}
			
			// hide on the event thread, so this comes after the dialog is shown
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					thisRefrence.setVisible(false);
				}
			});
			isFinished = true;
		}
	}
	
	private class CancelButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Only records the choice and hides the dialog; the loading thread keeps running.
			isCanceled = true;
			thisRefrence.setVisible(false);
		}
		
	}
	
	private class OkButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			isCanceled = false;
			thisRefrence.setVisible(false);
		}
	}
}
