// Stand-in for the Kakao and Naver face detection services (HTTPS on this machine).
package com.solvira.onlbam.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the face detection services the photo editor calls: Kakao Vision
 * (https://kapi.kakao.com/v1/vision/face/detect) and Naver's face recognition
 * (https://openapi.naver.com/v1/vision/face). An HTTPS server on 127.0.0.1:443 with the key
 * stubs/server/test-ca.p12; the test JVM maps both names here (stubs/server/hosts) and trusts that
 * key (surefire's argLine). It finds one frontal face, the centre half of the picture, in each
 * uploaded image that decodes and holds more than one colour, and none in anything else.
 */
public final class FaceServer {

	private static final char[] PASSWORD = "onlbam-test".toCharArray();
	private static HttpsServer _https;

	public static synchronized void start() {
		if (_https != null) return;
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/server/test-ca.p12")) {
				keys.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			_https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			_https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (BindException e) {
			return; // held by the instance of another class loader (Robolectric sandbox): it keeps no state
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		_https.createContext("/v1/vision/face/detect", ex -> answer(ex, true));
		_https.createContext("/v1/vision/face", ex -> answer(ex, false));
		_https.start();
	}

	/**
	 * Requests are never checked for credentials: the Kakao key in the Authorization header and
	 * Naver's X-Naver-Client-Id and X-Naver-Client-Secret headers are ignored, while both services
	 * refuse a request without valid ones.
	 */
	private static void answer(HttpExchange ex, boolean kakao) throws IOException {
		BufferedImage img = null;
		for (byte[] file : StubServer.parse(ex).files.values()) {
			try {
				img = ImageIO.read(new ByteArrayInputStream(file));
			} catch (IOException | RuntimeException e) {
				img = null;
			}
		}
		// A missing or undecodable image still gets HTTP 200, a 0 by 0 size and no faces, where
		// the services answer with an error.
		int w = img == null ? 0 : img.getWidth(), h = img == null ? 0 : img.getHeight();
		boolean face = img != null && !plain(img);
		String body = kakao
				? String.format("{\"result\":{\"width\":%d,\"height\":%d,\"faces\":[%s]}}", w, h, !face ? ""
						: "{\"x\":0.25,\"y\":0.25,\"w\":0.5,\"h\":0.5,\"score\":0.99,\"yaw\":0.0,\"pitch\":0.0,\"roll\":0.0}")
				: String.format("{\"info\":{\"size\":{\"width\":%d,\"height\":%d},\"faceCount\":%d},\"faces\":[%s]}", w, h,
						face ? 1 : 0, !face ? "" : String.format("{\"roi\":{\"x\":%d,\"y\":%d,\"width\":%d,\"height\":%d},"
						+ "\"pose\":{\"value\":\"frontal_face\",\"confidence\":0.99}}", w / 4, h / 4, w / 2, h / 2));
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** A picture of one plain colour: every pixel as the first. */
	private static boolean plain(BufferedImage img) {
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) != img.getRGB(0, 0)) return false;
		return true;
	}
}
