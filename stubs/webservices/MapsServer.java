package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the map web services that the app's api/ requests call, which can't be had
 * here: a small HTTP server on this machine's loopback answering Places autocomplete from the
 * list in Places, and Distance Matrix with the great-circle distance at a plain city speed.
 */
public final class MapsServer {

	/** The plain city speed of a taxi, in metres a second (30 km/h). */
	static final double CITY_SPEED = 30 / 3.6;

	private static String base;

	private MapsServer() {}

	/**
	 * Starts the server once in this class loader.
	 * 
	 * @return its base URL, "http://127.0.0.1:" + port
	 */
	public static synchronized String start() throws IOException {
		if (base == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/maps/api/place/autocomplete/json", new Handler() {
				@Override
				JSONObject answer(Map<String, String> query) throws JSONException {
					return autocomplete(query);
				}
			});
			server.createContext("/maps/api/distancematrix/json", new Handler() {
				@Override
				JSONObject answer(Map<String, String> query) throws JSONException {
					return distanceMatrix(query);
				}
			});
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return base;
	}

	static JSONObject autocomplete(Map<String, String> query) throws JSONException {
		double[] location = latLon(query.get("location"));
		String input = query.get("input");
		// No API key is asked for, where the real Places service refuses a request without one,
		// and radius is a hard bound on the results, not the bias the real service gives it.
		if (location == null || input == null || !query.containsKey("radius")) {
			return status("INVALID_REQUEST");
		}
		double radius = Double.parseDouble(query.get("radius"));
		JSONArray predictions = new JSONArray();
		for (Places.Place place : Places.byDistance(Places.find(input), location[0], location[1])) {
			if (place.distanceTo(location[0], location[1]) <= radius) {
				predictions.put(new JSONObject().put("description", place.description()));
			}
		}
		return status(predictions.length() == 0 ? "ZERO_RESULTS" : "OK").put("predictions", predictions);
	}

	static JSONObject distanceMatrix(Map<String, String> query) throws JSONException {
		double[] origin = latLon(query.get("origins"));
		double[] destination = latLon(query.get("destinations"));
		// Takes a single "lat,lon" origin and destination, where the real service accepts several,
		// separated by |, and also addresses.
		if (origin == null || destination == null) {
			return status("INVALID_REQUEST");
		}
		// Straight-line distance at a fixed speed stands in for the road route and traffic of the
		// real service.
		long metres = Math.round(Places.distance(origin[0], origin[1], destination[0], destination[1]));
		long seconds = Math.round(metres / CITY_SPEED);
		long minutes = Math.max(1, Math.round(seconds / 60.0));
		JSONObject element = new JSONObject().put("status", "OK")
				.put("distance", new JSONObject().put("value", metres)
						.put("text", String.format(Locale.US, "%.1f km", metres / 1000.0)))
				.put("duration", new JSONObject().put("value", seconds)
						.put("text", minutes + (minutes == 1 ? " min" : " mins")));
		JSONObject row = new JSONObject().put("elements", new JSONArray().put(element));
		// The reply lacks the origin_addresses and destination_addresses that the real Distance
		// Matrix reply carries beside rows.
		return status("OK").put("rows", new JSONArray().put(row));
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	/**
	 * @return latitude and longitude of "lat,lon", or null when the text is not that
	 */
	private static double[] latLon(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		try {
			return parts.length == 2 ? new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private abstract static class Handler implements HttpHandler {

		abstract JSONObject answer(Map<String, String> query) throws JSONException;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			byte[] body;
			try {
				body = answer(parse(exchange.getRequestURI().getRawQuery())).toString().getBytes("UTF-8");
			} catch (JSONException e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}

		private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
			return query;
		}
	}

}
