package brasano;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** This class takes an array of URL's and and array of names for
 * those URL's and downloads them after asking the user where he/she
 * want them stored.
 */
public class Downloader extends JDialog {
	
	// values to be given in constructor
	URL[] downloadURLs = null;
	/**
	 * Indexed in parallel with downloadURLs, so it must hold at least as many entries; each name
	 * becomes a file name inside downloadLocation.
	 */
	String[] downloadNames = null;
	
	/**
	 * Set on the event thread by the Cancel button and read by the download thread after every
	 * chunk.
	 */
	boolean cancelDownload = false;
	/**
	 * Stays null when the chooser is canceled or fails; callers check this before showing the
	 * dialog.
	 */
	File downloadLocation = null;
	JDialog thisRefrence = null;
	
	// GUI Components
	JButton cancelButton = null;
	JProgressBar progressBar = null;
	
	// this constructor is called with two arrays, one contains
	// the URL's to be downloaded, and the other contains the names
	// for those urls.
	public Downloader(URL[] urls, String[] names) {
		setTitle("Downloading..");
		// Modal, so the caller's setVisible(true) blocks until the download thread hides the
		// dialog.
		setModal(true);
		setSize(300,150);
		
		// setup a dialog to select the download location
		JFileChooser downloadDlg = new JFileChooser();
		downloadDlg.setAcceptAllFileFilterUsed(false);
		downloadDlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// assign the two passed in values
		downloadURLs = urls;
		downloadNames = names;
		thisRefrence = this; // so inner classes can have access to this
		
		// get disk location from user
		int dlgReturn = downloadDlg.showDialog(null, "Select Save Location");
		
		// take user paramater and execute download if needed
		if (dlgReturn == JFileChooser.CANCEL_OPTION ) {
			// Returning here leaves downloadLocation null and starts no download thread.
			return;
		} else if (dlgReturn == JFileChooser.ERROR_OPTION) {
			JOptionPane.showMessageDialog(null, "Please make sure you have sufficient disk access priviliges.");
			return;
		} else {
			// save the location for later use
			downloadLocation = downloadDlg.getSelectedFile();
		}
		
		// create thge progress bar
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		
		// create the cancel button
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelButtonListener());
		
		// Setup a main panel to be placed inthe dialog
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(progressBar, BorderLayout.NORTH);
		mainPanel.add(cancelButton, BorderLayout.SOUTH);
		
		add(mainPanel); // add the main panel
		
		// Started before the caller shows the dialog; progress set in the meantime still shows
		// once it is visible.
		ThreadDownload downLoader = new ThreadDownload();
		
		// start the download in another thread
		downLoader.start();
	}
	
	/**
	 * Copies each URL into downloadLocation under its matching name, in order; the first open,
	 * read, write or close error shows a message, hides the dialog and stops the rest.
	 */
	private class ThreadDownload extends Thread {
		public void run() {
			// make the friggin progress bar ready
			progressBar.setMaximum(downloadURLs.length);
			progressBar.setValue(0);
			
			// these variables are used in the copying below
			InputStream input = null;
			FileOutputStream output = null;
			// A read may fill less than the buffer, so only the first read bytes of it are
			// written.
			byte[] chunk = new byte[1024];
			int read = 0;
			
			// download the files
			for (int i=0; i<downloadURLs.length; i++) {
				
				// set the status text
				progressBar.setString(String.format("Downloading picture %d of %d (%s)",
						i+1, downloadURLs.length, downloadNames[i]));
				
				// open the file I am going to write to, skipping names that
				// would lead outside the chosen location
				File target = new File(downloadLocation.getPath()+
						File.separatorChar+downloadNames[i]);
				// A name containing ".." or separators can resolve outside the chosen folder; such
				// files are skipped but still counted in the progress.
				boolean inside;
				try {
					inside = isInsideFolder(downloadLocation, target);
				} catch (IOException ex) {
					// If the path cannot be resolved, the file is treated as outside and skipped.
					inside = false;
				}
				if (!inside) {
					progressBar.setValue(i+1);
					continue;
				}
				try {
					output = new FileOutputStream(target);
					
				} catch (FileNotFoundException ex) {
					JOptionPane.showMessageDialog(null,
					"Make sure you have read write privliges for the location you chose.",
					"Disk IO Error..", JOptionPane.OK_OPTION);
					thisRefrence.setVisible(false);
					return;
				}
				
				// open the url I am going to read from
				try {
					input = downloadURLs[i].openStream();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(null,
					"There was a network error, check your internet connection and try again.",
					"Network Error..", JOptionPane.OK_OPTION);
					thisRefrence.setVisible(false);
					return;
				}
				
				
				// write the url to the hard drive 
				do {
					try {
						read = input.read(chunk);
						if (read == -1) break;
						output.write(chunk, 0, read);
						// Cancel takes effect only between chunks, so the current file ends at the
						// last chunk written.
						if (cancelDownload) { 
							thisRefrence.setVisible(false);
							return;
						}
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(null,
						"Could not write the picture to the disk, make sure it is not write protected and there is space available.",
						"Disk IO Error #88008", JOptionPane.OK_OPTION);
						
						thisRefrence.setVisible(false);
						return;
					}
				} while(read != -1);
				
				// close the output file now
				try {
					output.close();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(null, "An unknown file related error has occured.", "File Error", JOptionPane.OK_OPTION);
					thisRefrence.setVisible(false);
					return;
				}
				
				// increment the progress bar
				progressBar.setValue(i+1);
			}

			thisRefrence.setVisible(false); // close this window
			JOptionPane.showMessageDialog(null,"Downloading Complete!"); 
			
		}
	}
	/**
	 * Canonical paths resolve ".." and links before comparing. The separator is appended so
	 * "/a/pics" does not match "/a/pics2/x.jpg".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Only raises the flag; the download thread notices it and closes the dialog.
	 */
	private class CancelButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			cancelDownload = true;
			progressBar.setString("Canceling download, please wait...");
		}
	}
}
