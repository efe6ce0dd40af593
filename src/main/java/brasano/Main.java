package brasano;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Main{
	/**
	 * Sets the look and feel, then shows the welcome text; choosing No or closing the prompt ends
	 * the program before the main window is built.
	 */
	public static void main(String[] args) {
		
		// set the look and feel from the system
		try {
			// Must run before any Swing component is created, or those components keep the default
			// look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
		} catch (Exception e) {
			// The program ends silently if the system look and feel is unavailable.
			return; // give up if the look and feel can't be set
		}
		
		// this is the welcome message
		String AppInfoString = 
			"Written by Sam Placeholder 2008.\n" +
			"Version 0.3\n" +
			"e-mail: feedback@mail.example for feature requests or bugs\n" +
			"\n" +
			"This is free software and comes with absolutely no warranty.  \n" +
			"USE AT YOUR OWN RISK!!  While some effort has been made to keep this program bug free and operating properly there are many \n" +
			"issues that can arise from programs that interact with the internet.  Also note: I did not spell check this program, if you \n" +
			"notice any spelling or grammar mistakes I don't care.  I'm a Computer Science Major not an ENGLISH MAJOR and this is free software \n" +
			"so don't complain. :) have a great day! \n" +
			"\n" +
			"Oh one more thing....\n" +
			"If you agree to using this program at your own risk, and you agree\n" +
			"not to sue me if for some reason it screws your computer up, click yes.  Otherwise click no." +
			"\n";
		
		// this is the variable that tells what button the user clicked 
		int choice = JOptionPane.showConfirmDialog(null,AppInfoString,
		"Welcome Picasa Webalbum Assistant",JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE); 
		
		// if the user pressed no exit program
		if (choice == JOptionPane.NO_OPTION || choice == JOptionPane.CLOSED_OPTION) 
			System.exit(0);
		
		//create the GUI
		MainGUI gui = new MainGUI(); 
		
		//show the GUI 
		gui.setVisible(true); 
	} 
}
