/* Stand-in for Google's Picasa Web Albums service, which is gone.
 * A small HTTP server that the program reaches as its HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT). It serves the
 * album list, the photo feeds, the photos and their thumbnails that
 * Picasa Webalbum Assistant asks for, from a folder laid out as
 * ROOT/USER/ALBUM/photo files. An album folder that holds a file named
 * "authkey" is unlisted: it is left out of the user's album list and
 * served only with the key written in that file.
 * Start it with: java stubs/picasa/PicasaServer.java PORT ROOT
 */
package picasa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PicasaServer {
	
	static final String SITE = "http://picasaweb.google.com";
	static final String API = "/data/feed/api/user/";
	static final String KEY_FILE = "authkey";
	static final int THUMB_WIDTH = 144;
	
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Picasa stand-in on port " + args[0] + " serving " + args[1]);
	}
	
	// starts the server on this machine's loopback address, port 0 takes a free one
	public static HttpServer start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, root);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}
	
	static void serve(HttpExchange exchange, File root) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] part = path.split("/");
		byte[] body = null;
		String type = null;
		
		if (path.startsWith(API) && part.length == 6) {
			// the user's public albums
			File user = new File(root, part[5]);
			if (user.isDirectory()) {
				StringBuilder entries = new StringBuilder();
				for (File album : sorted(user)) {
					if (!album.isDirectory() || new File(album, KEY_FILE).exists()) continue;
					entries.append(entry("album", album.getName(), "<link rel='http://schemas.google.com/g/2005#feed'"
							+ " type='application/atom+xml' href='" + url("data", "feed", "api", "user", part[5], "album", album.getName()) + "'/>"));
				}
				body = feed(user.getName(), entries);
			}
		} else if (path.startsWith(API) && part.length == 8 && part[6].equals("album")) {
			// one album's photos, an unlisted one only with its key
			File album = new File(new File(root, part[5]), part[7]);
			File keyFile = new File(album, KEY_FILE);
			Matcher key = Pattern.compile("authkey=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
			if (album.isDirectory() && (!keyFile.exists()
					|| key.find() && key.group(1).equals(Files.readString(keyFile.toPath()).trim()))) {
				StringBuilder entries = new StringBuilder();
				for (File photo : sorted(album)) {
					if (photo.getName().equals(KEY_FILE)) continue;
					entries.append(entry("photo", photo.getName(), "<media:group><media:content url='"
							+ url("photo", part[5], part[7], photo.getName()) + "' medium='image'/><media:thumbnail url='"
							+ url("thumb", part[5], part[7], photo.getName()) + "'/></media:group>"));
				}
				body = feed(album.getName(), entries);
			}
		} else if (part.length == 5 && (part[1].equals("photo") || part[1].equals("thumb"))) {
			// a photo, or a scaled-down copy of it
			File photo = new File(new File(new File(root, part[2]), part[3]), part[4]);
			if (photo.isFile() && part[1].equals("thumb")) {
				body = thumbnail(photo);
				type = "image/jpeg";
			} else if (photo.isFile()) {
				body = Files.readAllBytes(photo.toPath());
				type = URLConnection.guessContentTypeFromName(photo.getName());
			}
		}
		
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/atom+xml; charset=UTF-8" : type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}
	
	static File[] sorted(File folder) {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		return files;
	}
	
	static String url(String... segments) {
		StringBuilder url = new StringBuilder(SITE);
		for (String segment : segments)
			url.append('/').append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
		return url.toString();
	}
	
	static String entry(String kind, String title, String content) {
		return "<entry><category scheme='http://schemas.google.com/g/2005#kind'"
				+ " term='http://schemas.google.com/photos/2007#" + kind + "'/>"
				+ "<title>" + escape(title) + "</title>" + content + "</entry>";
	}
	
	static byte[] feed(String title, StringBuilder entries) {
		return ("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:media='http://search.yahoo.com/mrss/'><title>" + escape(title) + "</title>"
				+ entries + "</feed>").getBytes(StandardCharsets.UTF_8);
	}
	
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}
	
	static byte[] thumbnail(File photo) throws IOException {
		BufferedImage image = ImageIO.read(photo);
		int width = Math.min(THUMB_WIDTH, image.getWidth());
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		thumb.createGraphics().drawImage(image, 0, 0, width, height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}
}
