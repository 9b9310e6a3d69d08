// Stand-in for the back end's promotions: the list ui/PromotionsActivity reads (/promotions.json, the
// JSON of model/promotion's Promotion, PromotionDetails, LinkDetails, PromoImages and PromoImage) and
// the images it names (/promotion.png?id=..&size=..), plain PNGs of the promotion's colour made here.
package server.backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Turns the current promotion list into JSON, one entry per promotion, built by hand: each text
 * passes through quote, which escapes only backslashes and double quotes. While building the list
 * it records the request's Cookie header, and it takes the image addresses from the request's Host
 * header. For an image it matches the id and size in the query and draws a solid image of the
 * promotion's colour: a big high-resolution image is 160×80, a small low-resolution one 40×20. An
 * unknown id gets a 404, and setPromotions replaces the whole list at once.
 */
public class Promotions {
	private static final String[] SIZES = { "bigImageHighRes", "bigImageLowRes", "smallImageLowRes", "smallImageHighRes" };

	/** A promotion: its id, name, description and terms (HTML), and its images' colour (0xRRGGBB). */
	public static final class Promo {
		public final String id, name, description, terms;
		public final int colour;

		public Promo(String id, String name, String description, String terms, int colour) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.terms = terms;
			this.colour = colour;
		}
	}

	private volatile List<Promo> mPromos = Arrays.asList(
			new Promo("1", "Welcome bonus", "<p>A free bet of 10 on your first game.</p>", "<p>One per account; 7 days.</p>", 0x2E7D32),
			new Promo("2", "Four of a kind", "<p>Back the winning hand on the river, get 5 back.</p>", "<p>Stakes of 2 or more.</p>", 0x1565C0));
	private volatile String mCookies;

	public void setPromotions(Promo... promos) {
		mPromos = Arrays.asList(promos);
	}

	public List<Promo> promotions() {
		return mPromos;
	}

	/** The Cookie header of the last request for the list, or null. */
	public String cookies() {
		return mCookies;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	void answerList(HttpExchange exchange) throws IOException {
		mCookies = exchange.getRequestHeaders().getFirst("Cookie");
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/promotion.png?id=";
		StringBuilder json = new StringBuilder("[");
		for (Promo promo : mPromos) {
			json.append(json.length() > 1 ? "," : "").append("{\"promoId\":").append(quote(promo.id)).append(",\"promoName\":").append(quote(promo.name))
					.append(",\"promoDetails\":{\"shortDescription\":").append(quote(promo.name)).append(",\"descriptionLabel\":\"Description\",\"description\":")
					.append(quote(promo.description)).append(",\"tandcLabel\":\"Terms\",\"tandc\":").append(quote(promo.terms))
					.append(",\"promoMechanicsLabel\":\"How it works\",\"promoMechanics\":").append(quote(promo.description))
					.append(",\"rewardsLabel\":\"Code\",\"rewardsCode\":").append(quote("PROMO" + promo.id))
					.append("},\"linkDetails\":{\"externalLink\":\"\",\"linkType\":\"NONE\"},\"images\":{");
			for (String size : SIZES) {
				json.append(size.equals(SIZES[0]) ? "" : ",").append(quote(size)).append(":{\"alt\":").append(quote(promo.name))
						.append(",\"caption\":").append(quote(promo.name)).append(",\"url\":").append(quote(base + promo.id + "&size=" + size)).append("}");
			}
			json.append("}}");
		}
		BackendServer.send(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A solid PNG of the promotion's colour: big images 2:1 and twice the small ones, high resolution twice low. */
	void answerImage(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		for (Promo promo : mPromos) {
			if (query.startsWith("id=" + promo.id + "&size=")) {
				String size = query.substring(query.indexOf("size=") + 5);
				int width = (size.startsWith("big") ? 80 : 40) * (size.endsWith("HighRes") ? 2 : 1);
				BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < width / 2; y++) {
						image.setRGB(x, y, promo.colour);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				BackendServer.send(exchange, 200, "image/png", png.toByteArray());
				return;
			}
		}
		BackendServer.send(exchange, 404, "text/plain", "No such promotion".getBytes(StandardCharsets.UTF_8));
	}
}
