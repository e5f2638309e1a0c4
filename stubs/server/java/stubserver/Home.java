package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.state;
import static stubserver.StubServer.success;
import static stubserver.StubServer.url;

/**
 * Home tab endpoints: the recommended news list and the notification pull. The home banners (bannerClass 1)
 * come from adve/banner (Accounts) and the seed.
 */
final class Home {

	private Home() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		for (JsonElement e : s.seed.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			n.addProperty("viewedNum", 0);
			n.addProperty("commentNum", 0);
			n.addProperty("agreeNum", 0);
			st.news.add(n);
		}

		// count is the number of all recommended news (the home list pages by count / pageSize)
		s.route("/tyjserver/2017.2.6/news/recommendNews", r -> {
			List<JsonObject> recommended = new ArrayList<>();
			for (JsonObject n : st.news) {
				if (n.get("recommended").getAsBoolean()) {
					recommended.add(n);
				}
			}
			int pageSize = number(r.param("pageSize"), 10), page = number(r.param("page"), 1);
			JsonArray news = new JsonArray();
			for (JsonObject n : page(recommended, page, pageSize)) {
				JsonObject item = new JsonObject();
				for (String key : new String[] {"newsId", "newsTitle", "viewedNum", "commentNum", "agreeNum"}) {
					item.add(key, n.get(key));
				}
				item.addProperty("newsImage", url(r, n.get("newsImage").getAsString()));
				news.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", recommended.size());
			data.add("news", news);
			return success(data);
		});

		// notifications go out through the push service, which isn't reachable here: nothing to pull
		s.userRoute("/tyjserver/mess/pullNotify", r -> state("success"));
	}

	/** One page of a list, by the page and pageSize asked for. */
	static <T> List<T> page(List<T> all, int page, int pageSize) {
		int from = Math.min(all.size(), (page - 1) * pageSize);
		return all.subList(from, Math.min(all.size(), from + pageSize));
	}

	/** One page of a list, by page (or nowPage) and pageSize. */
	static <T> List<T> page(List<T> all, Request r, int defaultSize) {
		return page(all, number(r.param("page"), number(r.param("nowPage"), 1)), number(r.param("pageSize"), defaultSize));
	}

	/** How many pages of pageSize a count fills. */
	static int pages(int count, int pageSize) {
		return (count + pageSize - 1) / pageSize;
	}

	/** The page asked for (page or nowPage, pageSize) of a list, under its key, with count, page and pageCount. */
	static JsonObject page(Request r, List<JsonObject> all, String key, int defaultSize) {
		int pageSize = number(r.param("pageSize"), defaultSize), page = number(r.param("page"), number(r.param("nowPage"), 1));
		JsonArray items = new JsonArray();
		for (JsonObject o : page(all, page, pageSize)) {
			items.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", all.size());
		data.addProperty("page", page);
		data.addProperty("pageCount", pages(all.size(), pageSize));
		data.add(key, items);
		return data;
	}

	/** A positive whole-number parameter, or the default. */
	static int number(String value, int byDefault) {
		try {
			int n = Integer.parseInt(String.valueOf(value).trim());
			return n > 0 ? n : byDefault;
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}
}
