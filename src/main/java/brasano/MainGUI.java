package brasano;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.PhotoEntry;
import com.google.gdata.data.photos.PhotoFeed;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.ServiceException;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Main window with two ways to reach photos. Both run on the event thread, and each modal dialog
 * blocks the flow until it is hidden.
 */
public class MainGUI extends JFrame {
	
	JButton byUserButton = null;
	JButton byInvitationButton = null;
	JButton exitButton = null;
	
	public MainGUI () {
		super ("Picasa Webalbums Assistant v0.3");
		
		// Closing the window does nothing, so only the Exit button ends the program.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setSize(300,200);
		
		byUserButton = new JButton("Get Users Public Albums");
		byUserButton.addActionListener(new ByUserButtonListener());
		
		byInvitationButton = new JButton("Get Photos From Invitation URL");
		byInvitationButton.addActionListener(new ByInvitationButtonListener());
		
		exitButton = new JButton("Exit");
		exitButton.addActionListener(new ExitButtonListener());
		
		// Zero rows with one column puts each button on its own row.
		setLayout(new GridLayout(0,1));
		add(byUserButton);
		add(byInvitationButton);
		add(exitButton);
	}
	
	private class ByUserButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			
			// get userID from user
			String userID;
			boolean goodInput = false;
			// Asks again until the user types something or cancels.
			do {
				userID = JOptionPane.showInputDialog(null,
						"Enter a Picasa Webalbums user ID:", "Enter User ID", JOptionPane.PLAIN_MESSAGE);
				// test for cancel press
				if (userID == null || userID.equals("null")) return;
				if (userID.equals("")) {
					JOptionPane.showMessageDialog(null, "You must enter a user ID to continue.", "User Input Error", JOptionPane.OK_OPTION);
				} else {
					goodInput = true;
				}
			} while(goodInput == false);
			
			// get userfeed from google
			PicasawebService myService = new PicasawebService("none-Picasa Webalbum Assistant-0.3");
			URL userURL = null;
			try {
				userURL = new URL("http://picasaweb.google.com/data/feed/api/user/"+userID+"?kind=album");
			} catch (MalformedURLException ex){
				JOptionPane.showMessageDialog(null, "An unknown Error has occured", "Unknown Error..", JOptionPane.OK_OPTION);
				return;
			}
			
			UserFeed myUserFeed = null;
			try {
				myUserFeed = myService.getFeed(userURL, UserFeed.class);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null,
				"There was a network error, check your internet connection and try again.",
				"Network Error..", JOptionPane.OK_OPTION);
				return;
			} catch (ServiceException ex) {
				JOptionPane.showMessageDialog(null,
				"There was an error with google, or you typed the userID wrong.",
				"Service Error..", JOptionPane.OK_OPTION);
				return;
			}
			
			
			// display the users Albums and let them select one, convert result to a link
			// the convert the link to a URL
			SelectAlbumDialog selectAlbumDlg = new SelectAlbumDialog(myUserFeed.getAlbumEntries());
			selectAlbumDlg.setVisible(true);
			// nothing to do if the dialog was canceled or no album was selected
			if (selectAlbumDlg.returnValue < 0) return;
			// The index is valid here because the dialog listed the albums from this same
			// getAlbumEntries() list, in the same order.
			String albumFeedLink = myUserFeed.getAlbumEntries().get(selectAlbumDlg.returnValue).getFeedLink().getHref();
			URL albumURL = null;
			AlbumFeed myAlbumFeed = null;
			try {
				// Appending with "?" assumes the feed link carries no query string of its own.
				albumURL = new URL(albumFeedLink+"?imgmax=d");
			} catch (MalformedURLException ex) {
				JOptionPane.showMessageDialog(null, "An unknown Error has occured", "Unknown Error..", JOptionPane.OK_OPTION);
				return;
			}
			
			
			// Import the albumfeed using that url
			try {
				myAlbumFeed = myService.getFeed(albumURL, AlbumFeed.class);
			} catch (ServiceException ex) {
				JOptionPane.showMessageDialog(null, "There was an error with google.", "Service Error..", JOptionPane.OK_OPTION);
				return;
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null,
				"There was a network error, check your internet connection and try again.",
				"Network Error..", JOptionPane.OK_OPTION);
				return;
			}
			
			
			
			
			// show the getThumbsDialog and get the list of thumbnails
			List photoEntryList = myAlbumFeed.getPhotoEntries();
			ThumbSelectEntry[] thumbArray = new ThumbSelectEntry[photoEntryList.size()];
			GetThumbsDialog dlg = new GetThumbsDialog(photoEntryList);
			dlg.setVisible(true);
			if (dlg.isCanceled) return; // nothing to do if the dialog was canceled
			thumbArray = dlg.thumbArray;
			
			// now show the select photos dialog
			SelectPhotosDialog selectPhotosDlg = new SelectPhotosDialog(myAlbumFeed.getTitle().getPlainText(),thumbArray);
			selectPhotosDlg.setVisible(true);
			// Read as indexes into the photo list; a -1 marks the end of the selection, and -1 in
			// the first slot means nothing was chosen.
			int[] photosSelected = selectPhotosDlg.returnSelection;
			
			// grab a couple of things from that dialog
			if (photosSelected[0] == -1) return;
			
			// make the package of arrays to be given to the Downloader
			URL[] downloadURLs = new URL[selectPhotosDlg.returnNumber];
			// Sized to returnNumber; slots after the first -1 stay null.
			String[] downloadNames = new String[selectPhotosDlg.returnNumber];
			for (int i=0; i<selectPhotosDlg.returnNumber; i++) {
				// test to see if i is the last one
				if (photosSelected[i] == -1) break;
				
				try{
					downloadURLs[i] = new URL(
					myAlbumFeed.getPhotoEntries().get(photosSelected[i]).getMediaContents().get(0).getUrl());
				} catch (MalformedURLException ex) {
					JOptionPane.showMessageDialog(null, "An unknown Error has occured", "Unknown Error..", JOptionPane.OK_OPTION);
					return;
				}
				
				// The photo title becomes the file name; Downloader skips titles that would
				// resolve outside the chosen folder.
				downloadNames[i] = myAlbumFeed.getPhotoEntries().get(photosSelected[i]).getTitle().getPlainText();
			}
			
			// display the files to the user and download them
			Downloader dLoader = new Downloader(downloadURLs,downloadNames);
			// The constructor has already asked for the location and started the download thread;
			// a null location means the chooser was canceled.
			if (dLoader.downloadLocation == null) return; // no location was chosen, nothing to download
			dLoader.setVisible(true);
			
		}
	}
	
	/**
	 * Turns a pasted invitation link of the form .../userID/AlbumName?authkey=Key into a photo
	 * feed, then runs the same thumbnail, select and download steps as the user flow.
	 */
	private class ByInvitationButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			
			String invitationURL = JOptionPane.showInputDialog(null,
					"Please copy and paste the url from your invitation e-mail:","Enter Invitation URL",JOptionPane.PLAIN_MESSAGE);
					if (invitationURL == null || invitationURL.equals("null")) return; // test for cancel press
				if (invitationURL.equals("")) {
				JOptionPane.showMessageDialog(null,"You must enter the url from your e-mail.","User Input Error...",JOptionPane.OK_OPTION);
				return;
			}
			
			
			String userID = ""; // this variable is used to store the userID
			String albumName = ""; // this variable is used to store the albumName
			String authKey = ""; // this variable is used to store the authorization Key
			
			// parse the link to get the pertinent info 
			// pulls the /userID/AlbumName?authkey=AlbumKey
			
			// this string will hold the portion of the link we are currently working on
			String rest = invitationURL;
			
			// A link without a "/" after the host or without a "?" makes substring throw, which
			// lands in the catch below.
			try {
				// finds google.com in the string and stores it in stringLocation, then trims rest to 11 characters after 
				int stringLocation = rest.indexOf("google.com");
				rest = rest.substring(stringLocation+11);
				
				// reset string location and get the users ID
				stringLocation = rest.indexOf("/");
				userID = rest.substring(0, stringLocation);
				rest = rest.substring(stringLocation+1);
				
				//	 get the albumName
				stringLocation = rest.indexOf("?");
				albumName = rest.substring(0,stringLocation);
				
				//	 now get the auth key
				stringLocation = rest.indexOf("?authkey=");
				// 9 is the length of "?authkey="; everything after it, including any later
				// parameters, becomes the key.
				authKey = rest.substring(stringLocation+9);
			} catch (StringIndexOutOfBoundsException ex) {
				// the link is missing a part we need
				JOptionPane.showMessageDialog(null,
				"Please make sure you coppied the link exactly as it was in the e-mail and try again.\n"+
				"If you are sure the link you coppied is correct, then the user may have renamed or deleted the album that this link refers to.",
				"Incorrect URL...", JOptionPane.OK_OPTION);
				return;
			}
			
			// now convert the string to a URL
			invitationURL = 
				String.format("http://picasaweb.google.com/data/feed/api/user/%s/album/%s?kind=photo&imgmax=d&authkey=%s",
						userID,albumName,authKey);
			URL feedURL = null;
			try {
				feedURL = new URL(invitationURL);
			} catch ( MalformedURLException ex) {
				JOptionPane.showMessageDialog(null,
				"Please make sure you coppied the link exactly as it was in the e-mail and try again.\n"+
				"If you are sure the link you coppied is correct, then the user may have renamed or deleted the album that this link refers to.",
				"Incorrect URL...", JOptionPane.OK_OPTION);
				return;
			}
			
			// get the photofeed from google
			PicasawebService myService = new PicasawebService("none-Picasa Webalbum Assistant-0.3");
			PhotoFeed myPhotoFeed = null;
			try {
				// A service error is reported as a bad link, since a wrong or outdated link is
				// what usually produces it here.
				myPhotoFeed = myService.getFeed(feedURL, PhotoFeed.class);
			} catch (ServiceException ex){
				JOptionPane.showMessageDialog(null,
				"Please make sure you coppied the link exactly as it was in the e-mail and try again.\n"+
				"If you are sure the link you coppied is correct, then the user may have renamed or deleted the album that this link refers to.",
				"Incorrect URL...", JOptionPane.OK_OPTION);
				return;
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null,
				"There was a network error, check your internet connection and try again.",
				"Network Error..", JOptionPane.OK_OPTION);
				return;
			}
			
			
			// show the getThumbsDialog and get the list of thumbnails
			List photoEntryList = myPhotoFeed.getEntries(PhotoEntry.class);
			ThumbSelectEntry[] thumbArray = new ThumbSelectEntry[photoEntryList.size()];
			GetThumbsDialog dlg = new GetThumbsDialog(photoEntryList);
			dlg.setVisible(true);
			if (dlg.isCanceled) return; // nothing to do if the dialog was canceled
			thumbArray = dlg.thumbArray;
			
			// now show the select photos dialog
			SelectPhotosDialog selectPhotosDlg = new SelectPhotosDialog(albumName,thumbArray);
			selectPhotosDlg.setVisible(true);
			int[] photosSelected = selectPhotosDlg.returnSelection;
			
			// grab a couple of things from that dialog
			if (photosSelected[0] == -1) return;
			
			// make the package of arrays to be given to the Downloader
			URL[] downloadURLs = new URL[selectPhotosDlg.returnNumber];
			String[] downloadNames = new String[selectPhotosDlg.returnNumber];
			for (int i=0; i<selectPhotosDlg.returnNumber; i++) {
				// test to see if i is the last one
				if (photosSelected[i] == -1) break;
				
				// convert the string to  a url
				try {
					// Unlike the user flow, "?imgmax=d" is appended to each media URL as well.
					downloadURLs[i] = new URL(
					((PhotoEntry)photoEntryList.get(photosSelected[i])).getMediaContents().get(0).getUrl()+"?imgmax=d");
				} catch (MalformedURLException ex) {
					JOptionPane.showMessageDialog(null, "An unknown Error has occured", "Unknown Error..", JOptionPane.OK_OPTION);
					return;
				}
				
				downloadNames[i] = ((PhotoEntry)photoEntryList.get(photosSelected[i])).getTitle().getPlainText();
			}
			
			// display the files to the user and download them
			Downloader dLoader = new Downloader(downloadURLs,downloadNames);
			// No location was chosen, so nothing was started.
			if (dLoader.downloadLocation == null) return; // no location was chosen, nothing to download
			dLoader.setVisible(true);
			
		}
	}
	
	private class ExitButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.exit(0);
		}
	}
	
}
