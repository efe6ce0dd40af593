/*
 * End-to-end tests that drive the Picasa Webalbum Assistant windows from the test thread. A
 * one-time setup starts PicasaServer over a temporary folder and makes it the HTTP proxy, so the
 * program's picasaweb.google.com requests are answered from that folder. Each test writes
 * ROOT/USER/ALBUM photo files with photos(), then works the GUI through click, window, find and
 * the ask helpers, which queue work on the Swing event thread and wait for it. Uncaught exceptions
 * are collected in errors; after each test every window is disposed, and that list must be empty.
 */
package brasano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import picasa.PicasaServer;

/** Drives the program's windows as a user would, against the Picasa stand-in in stubs/. */
public class AssistantTest {
	
	/**
	 * Shared by all tests, so each test uses its own user name to keep its albums apart from the
	 * others.
	 */
	static File root;
	static HttpServer server;
	/**
	 * Filled by the default uncaught-exception handler set in startPicasa, and emptied by
	 * closeWindows after each test.
	 */
	static List<Throwable> errors = new ArrayList<Throwable>();
	
	@BeforeClass
	public static void startPicasa() throws Exception {
		root = Files.createTempDirectory("picasa").toFile();
		// Port 0 lets the server take a free port, which is then read back for the proxy setting.
		server = PicasaServer.start(0, root);
		// Plain HTTP requests now go to the local server, whatever host the URL names.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
	}
	
	@After
	public void closeWindows() throws Exception {
		// on the event thread: from another thread, a dispose waits on an event that the
		// shared owner frame's own dispose there can drop, and it would wait for ever
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		// Copied before clearing, so the assertion reports only this test's exceptions and a
		// failure leaves nothing behind for the next test.
		List<Throwable> thrown = new ArrayList<Throwable>(errors);
		errors.clear();
		assertEquals("uncaught exceptions", new ArrayList<Throwable>(), thrown);
	}
	
	@Test
	public void welcomeYesOpensTheMainWindow() throws Exception {
		// Main.main runs on its own thread so the test thread stays free to find and answer the
		// Welcome dialog.
		new Thread(() -> Main.main(new String[0])).start();
		click(window("Welcome Picasa Webalbum Assistant"), "Yes");
		Window gui = window("Picasa Webalbums Assistant v0.3");
		for (String text : new String[] {"Get Users Public Albums", "Get Photos From Invitation URL", "Exit"})
			assertNotNull(text, find(gui, AbstractButton.class, text));
	}
	
	@Test
	public void downloadsTheCheckedPhotosOfAUsersAlbum() throws Exception {
		File[] photos = photos("bob/trip", "a.jpg", "b.png", "c.jpg");
		
		pickFirstAlbum("bob");
		
		SelectPhotosDialog select = (SelectPhotosDialog) window("trip");
		// The server lists photos in sorted file order, so index 1 is b.png; clicking its box is
		// expected to leave it out, so only a.jpg and c.jpg should arrive.
		assertEquals("b.png", select.thumbArray[1].name.getText());
		SwingUtilities.invokeAndWait(() -> select.thumbArray[1].select.doClick());
		File folder = download(select);
		
		String[] names = folder.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"a.jpg", "c.jpg"}, names);
		assertSameBytes(photos[0], new File(folder, "a.jpg"));
		assertSameBytes(photos[2], new File(folder, "c.jpg"));
	}
	
	@Test
	public void downloadsAnUnlistedAlbumFromItsInvitation() throws Exception {
		File[] photos = photos("carol/party", "cake.jpg");
		// An authkey file hides the album from the user's list, and the server sends its feed only
		// when the query carries this key.
		Files.writeString(new File(root, "carol/party/authkey").toPath(), "s3cret");
		
		askInvitation("http://picasaweb.google.com/carol/party?authkey=s3cret");
		File folder = download(window("party"));
		
		assertSameBytes(photos[0], new File(folder, "cake.jpg"));
	}
	
	@Test
	public void wrongInputShowsTheProgramsMessages() throws Exception {
		photos("dave/locked", "d.jpg");
		Files.writeString(new File(root, "dave/locked/authkey").toPath(), "right");
		
		// An empty ID gives an input error, after which the ID dialog shows again and is
		// cancelled.
		askUser("");
		click(window("User Input Error"), "OK");
		click(window("Enter User ID"), "Cancel");
		
		askUser("nobody");
		// An unknown user has no folder, so the server answers 404.
		click(window("Service Error.."), "OK");
		
		askInvitation("http://picasaweb.google.com/dave/locked?authkey=wrong");
		click(window("Incorrect URL..."), "OK");
		// A wrong key and a missing key both get a 404 from the server.
		askInvitation("http://picasaweb.google.com/dave/locked");
		click(window("Incorrect URL..."), "OK");
	}
	
	@Test
	public void downloaderSkipsNamesOutsideTheChosenFolder() throws Exception {
		File[] photos = photos("erin/files", "in.jpg", "out.jpg");
		URL[] urls = {photos[0].toURI().toURL(), photos[1].toURI().toURL()};
		File folder = new File(root, "erin/chosen");
		folder.mkdirs();
		
		// Downloader gets file URLs directly, with one name that climbs out of the folder; only
		// in.jpg may be written, and nothing may appear beside the chosen folder.
		SwingUtilities.invokeLater(() -> new Downloader(urls, new String[] {"../escaped.jpg", "in.jpg"}).setVisible(true));
		choose(folder);
		
		assertArrayEquals(new String[] {"in.jpg"}, folder.list());
		assertFalse(new File(root, "erin/escaped.jpg").exists());
	}
	
	@Test
	public void cancelGoesBackToTheMainWindow() throws Exception {
		photos("fred/slow", "s.jpg");
		CountDownLatch release = new CountDownLatch(1);
		// The more specific /thumb/ context takes these requests over "/", and holds each one
		// until release, so the gathering dialog stays up long enough to cancel it.
		HttpContext slow = server.createContext("/thumb/", exchange -> {
			try { release.await(); } catch (InterruptedException e) { }
			exchange.close();
		});
		try {
			pickFirstAlbum("fred");
			click(window("Gathering Information..."), "Cancel");
			assertBackAtTheMainWindow();
		} finally {
			// Done in finally so a failing step does not leave requests hanging or the context in
			// place for later tests.
			release.countDown();
			server.removeContext(slow);
		}
		
		pickFirstAlbum("fred");
		click(window("slow"), "Download Selected");
		JFileChooser chooser = find(window("Select Save Location"), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		// One more round on the event thread lets the events posted by the cancel run before the
		// check.
		SwingUtilities.invokeAndWait(() -> { });
		assertBackAtTheMainWindow();
	}
	
	@Test
	public void thumbnailsDialogClosesWhenTheyCameBeforeItShowed() throws Exception {
		GetThumbsDialog[] dlg = new GetThumbsDialog[1];
		// With an empty list, the dialog's own work is finished before setVisible is called, and
		// the dialog is expected to close itself, not stay up.
		SwingUtilities.invokeLater(() -> {
			dlg[0] = new GetThumbsDialog(new ArrayList<Object>());
			try { Thread.sleep(300); } catch (InterruptedException e) { } // its thread is done by now
			dlg[0].setVisible(true);
		});
		// Two empty rounds let the work queued while showing, and whatever that work queues in
		// turn, run before the check.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(dlg[0].isShowing());
	}
	
	// helpers
	
	static void askUser(String userID) throws Exception {
		ask("Get Users Public Albums", "Enter User ID", userID);
	}
	
	static void pickFirstAlbum(String userID) throws Exception {
		askUser(userID);
		Window albums = window("Select an Album");
		SwingUtilities.invokeAndWait(() -> find(albums, JList.class, null).setSelectedIndex(0));
		click(albums, "Select");
	}
	
	static void askInvitation(String link) throws Exception {
		ask("Get Photos From Invitation URL", "Enter Invitation URL", link);
	}
	
	// opens a main window, presses its button and answers the input dialog
	static void ask(String button, String title, String text) throws Exception {
		MainGUI gui = new MainGUI();
		gui.setVisible(true);
		click(gui, button);
		Window dlg = window(title);
		SwingUtilities.invokeAndWait(() -> find(dlg, JTextField.class, null).setText(text));
		click(dlg, "OK");
	}
	
	static File download(Window selectPhotos) throws Exception {
		// A fresh folder per download, so folder.list() shows only what this download saved.
		File folder = Files.createTempDirectory("chosen").toFile();
		click(selectPhotos, "Download Selected");
		choose(folder);
		return folder;
	}
	
	static void choose(File folder) throws Exception {
		JFileChooser chooser = find(window("Select Save Location"), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
		click(window("Message"), "OK"); // Downloading Complete!
	}
	
	static void assertBackAtTheMainWindow() {
		// Any showing dialog means a step did not close it; frames such as the main window may
		// stay.
		for (Window w : Window.getWindows())
			assertFalse("back at the main window", w.isShowing() && w instanceof Dialog);
	}
	
	static File[] photos(String album, String... names) throws Exception {
		File folder = new File(root, album);
		folder.mkdirs();
		File[] files = new File[names.length];
		// A random solid colour per photo makes the files differ, so byte comparisons catch a
		// mixed-up download.
		Random random = new Random();
		for (int i = 0; i < names.length; i++) {
			BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(new Color(random.nextInt()));
			g.fillRect(0, 0, 200, 150);
			files[i] = new File(folder, names[i]);
			// The format name is taken from the last three letters of the file name, so names must
			// end in jpg or png.
			ImageIO.write(image, names[i].substring(names[i].length() - 3), files[i]);
		}
		return files;
	}
	
	static void assertSameBytes(File expected, File actual) throws Exception {
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}
	
	// clicks later, then waits till the click is done or has opened a modal dialog
	static void click(Container c, String text) throws Exception {
		AbstractButton button = find(c, AbstractButton.class, text);
		assertNotNull(text, button);
		// invokeLater, not invokeAndWait, because a click that opens a modal dialog would block
		// the test thread until the dialog closed.
		SwingUtilities.invokeLater(button::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}
	
	// waits for a showing window with this title, and for its shown event to pass
	// (a JOptionPane resets its value then, so a click before it would be lost)
	static Window window(String title) throws Exception {
		// Polls up to 200 times, 50 ms apart, for about ten seconds before failing.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && title.equals(w instanceof Dialog ? ((Dialog) w).getTitle()
						: w instanceof Frame ? ((Frame) w).getTitle() : null)) {
					synchronized (w.getTreeLock()) { } // the shown event is posted under this lock
					SwingUtilities.invokeAndWait(() -> { });
					return w;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}
	
	/**
	 * Depth-first search that returns the first component of the type; with non-null text it must
	 * also be an AbstractButton whose text matches, as the text is read through that cast.
	 */
	static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) return found;
		}
		return null;
	}
}
