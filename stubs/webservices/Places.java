/*
 * Searches and ranks a fixed, unmodifiable list of places, without any network call. find folds
 * the query and each place's description to lowercase ASCII words, then keeps the places where
 * every query word is a prefix of some description word, so "hlavni nadr" matches each "Hlavní
 * nádraží"; an empty query matches nothing. byDistance sorts a copy of the list by the haversine
 * distance.
 */
package webservices;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the replacement for the map web services and the device's geocoder (stubs/): a small
 * list of real places of the six cities, found by the words of a name or address.
 */
public final class Places {

	public static final class Place {
		public final String name;
		public final String street;
		public final String city;
		public final double latitude;
		public final double longitude;

		Place(String name, String street, String city, double latitude, double longitude) {
			this.name = name;
			this.street = street;
			this.city = city;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/** The address lines: street, city. */
		public String[] lines() {
			return new String[] {street, city};
		}

		public String description() {
			return name + ", " + street + ", " + city;
		}

		public double distanceTo(double lat, double lon) {
			return distance(latitude, longitude, lat, lon);
		}
	}

	public static final List<Place> ALL = Collections.unmodifiableList(Arrays.asList(
		new Place("Václavské náměstí", "Václavské náměstí 846/1", "Praha", 50.0814, 14.4280),
		new Place("Staroměstské náměstí", "Staroměstské náměstí 1/3", "Praha", 50.0875, 14.4213),
		new Place("Hlavní nádraží", "Wilsonova 300/8", "Praha", 50.0833, 14.4353),
		new Place("Pražský hrad", "Hradčany 119", "Praha", 50.0903, 14.4000),
		new Place("Letiště Václava Havla", "Aviatická 1017/2", "Praha", 50.1008, 14.2600),
		new Place("Náměstí Svobody", "Náměstí Svobody 1", "Brno", 49.1951, 16.6079),
		new Place("Hlavní nádraží", "Nádražní 1", "Brno", 49.1906, 16.6128),
		new Place("Špilberk", "Špilberk 210/1", "Brno", 49.1944, 16.5994),
		new Place("Výstaviště", "Výstaviště 405/1", "Brno", 49.1880, 16.5800),
		new Place("Hlavné námestie", "Hlavné námestie 1", "Bratislava", 48.1437, 17.1088),
		new Place("Hlavná stanica", "Predstaničné námestie 1", "Bratislava", 48.1587, 17.1065),
		new Place("Bratislavský hrad", "Zámocká 2", "Bratislava", 48.1421, 17.1000),
		new Place("Letisko", "Ivanská cesta 1", "Bratislava", 48.1702, 17.2127),
		new Place("Masarykovo náměstí", "Masarykovo náměstí 1", "Ostrava", 49.8353, 18.2929),
		new Place("Hlavní nádraží", "Nádražní 196", "Ostrava", 49.8545, 18.2694),
		new Place("Stodolní", "Stodolní 8", "Ostrava", 49.8380, 18.2860),
		new Place("Horní náměstí", "Horní náměstí 1", "Olomouc", 49.5938, 17.2509),
		new Place("Hlavní nádraží", "Jeremenkova 23", "Olomouc", 49.5928, 17.2786),
		new Place("Náměstí Republiky", "Náměstí Republiky 1", "Plzeň", 49.7475, 13.3776),
		new Place("Hlavní nádraží", "Nádražní 102", "Plzeň", 49.7437, 13.3865),
		new Place("Pivovar Prazdroj", "U Prazdroje 7", "Plzeň", 49.7470, 13.3862)));

	private Places() {}

	/**
	 * The places in which every word of the text begins a word of the description, without
	 * regard to case and accents, in the order of the list.
	 */
	public static List<Place> find(String text) {
		List<Place> found = new ArrayList<Place>();
		String[] words = words(text);
		for (Place place : ALL) {
			List<String> own = Arrays.asList(words(place.description()));
			boolean all = words.length > 0;
			for (String word : words) {
				boolean begins = false;
				for (String o : own) {
					begins |= o.startsWith(word);
				}
				all &= begins;
			}
			if (all) {
				found.add(place);
			}
		}
		return found;
	}

	/**
	 * The places sorted by their distance from a point, nearest first.
	 */
	public static List<Place> byDistance(List<Place> places, final double lat, final double lon) {
		List<Place> sorted = new ArrayList<Place>(places);
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(a.distanceTo(lat, lon), b.distanceTo(lat, lon));
			}
		});
		return sorted;
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static String[] words(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
				.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
		return plain.isEmpty() ? new String[0] : plain.split(" ");
	}

}
