/*
 * Stand-in for the game's score server (web_service.php), which can't be reached from here. It
 * keeps members and each member's best score per level in memory and answers the commands that
 * JsonTaskManager sends, in the JSON that it reads ("status" "1" or "0", "msg" on every answer).
 * The tests start it in-process on a loopback port; alone it runs as: GameServer <port>.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private static class Member {
		String id, email, nickname;
		final Map<String, Integer> bestScores = new LinkedHashMap<String, Integer>();
	}

	private final HttpServer server;
	private final Map<String, Member> membersByEmail = new LinkedHashMap<String, Member>();
	/** Method and URI of each request, as a web server's access log keeps them. */
	public final List<String> accessLog = new CopyOnWriteArrayList<String>();

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		GameServer gameServer = new GameServer(Integer.parseInt(args[0]));
		System.out.println("Game server stand-in at " + gameServer.getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/web_service.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		accessLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(String.valueOf(contentType));
		if (String.valueOf(contentType).startsWith("multipart/form-data") && boundary.find()) {
			params.putAll(parseMultipart(body, boundary.group(1)));
		} else if (String.valueOf(contentType).startsWith("application/x-www-form-urlencoded")) {
			params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
		}
		String reply;
		try {
			reply = answer(params).toString();
		} catch (JSONException | NumberFormatException e) {
			reply = "{\"status\":\"0\",\"msg\":\"Bad request\"}";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	private synchronized JSONObject answer(Map<String, String> params) throws JSONException {
		String command = String.valueOf(params.get("_xcommand"));
		switch (command) {
		case "memberLogin":
			return memberLogin(params.get("username"), params.get("nickname"));
		case "saveScore":
			return saveScore(params.get("id"), params.get("user_score_details"));
		case "getScore":
			return getScore(params.get("id"));
		case "leaderBoard":
			return leaderBoard();
		case "forgotNickname":
			return forgotNickname(params.get("username"));
		default:
			return reply("0", "Unknown command: " + command);
		}
	}

	private JSONObject memberLogin(String email, String nickname) throws JSONException {
		if (email == null || nickname == null || email.isEmpty() || nickname.isEmpty()) {
			return reply("0", "An e-mail and a nickname are needed.");
		}
		Member member = membersByEmail.get(email.toLowerCase());
		if (member == null) {
			for (Member other : membersByEmail.values()) {
				if (other.nickname.equalsIgnoreCase(nickname)) {
					return reply("0", "The nickname " + nickname + " is taken.");
				}
			}
			member = new Member();
			member.id = String.valueOf(membersByEmail.size() + 1);
			member.email = email;
			member.nickname = nickname;
			membersByEmail.put(email.toLowerCase(), member);
		} else if (!member.nickname.equals(nickname)) {
			return reply("0", "That is not the nickname of " + email + ".");
		}
		return reply("1", "Welcome, " + member.nickname + "!").put("member_id", member.id)
				.put("email_id", member.email).put("nickname", member.nickname);
	}

	private JSONObject saveScore(String id, String details) throws JSONException {
		Member member = memberById(id);
		if (member == null) {
			return reply("0", "Unknown member.");
		}
		JSONArray scores = new JSONArray(details);
		for (int i = 0; i < scores.length(); i++) {
			JSONObject score = scores.optJSONObject(i);
			if (score != null) {
				String level = score.getString("game_level");
				int value = Integer.parseInt(score.getString("user_score"));
				Integer best = member.bestScores.get(level);
				if (best == null || value > best) {
					member.bestScores.put(level, value);
				}
			}
		}
		return reply("1", "Scores saved.").put("score_details", scoresOf(member));
	}

	private JSONObject getScore(String id) throws JSONException {
		Member member = memberById(id);
		if (member == null) {
			return reply("0", "Unknown member.");
		}
		return reply("1", "Scores of " + member.nickname).put("user_scores", scoresOf(member));
	}

	private JSONObject leaderBoard() throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Member member : membersByEmail.values()) {
			int total = 0, topLevel = 0;
			for (Map.Entry<String, Integer> score : member.bestScores.entrySet()) {
				total += score.getValue();
				topLevel = Math.max(topLevel, Integer.parseInt(score.getKey()));
			}
			if (!member.bestScores.isEmpty()) {
				rows.add(new JSONObject().put("nickname", member.nickname)
						.put("total_score", String.valueOf(total)).put("top_level", String.valueOf(topLevel)));
			}
		}
		if (rows.isEmpty()) {
			return reply("0", "No scores yet.");
		}
		rows.sort((a, b) -> Integer.parseInt(b.optString("total_score")) - Integer.parseInt(a.optString("total_score")));
		return reply("1", "Leaderboard").put("score_details", new JSONArray(rows));
	}

	private JSONObject forgotNickname(String email) throws JSONException {
		Member member = email == null ? null : membersByEmail.get(email.toLowerCase());
		if (member == null) {
			return reply("0", "No member has the e-mail " + email + ".");
		}
		return reply("1", "Your nickname has been sent to " + member.email + ".");
	}

	private Member memberById(String id) {
		for (Member member : membersByEmail.values()) {
			if (member.id.equals(id)) {
				return member;
			}
		}
		return null;
	}

	private static JSONArray scoresOf(Member member) throws JSONException {
		JSONArray scores = new JSONArray();
		for (Map.Entry<String, Integer> score : member.bestScores.entrySet()) {
			scores.put(new JSONObject().put("game_level", score.getKey()).put("user_score", String.valueOf(score.getValue())));
		}
		return scores;
	}

	private static JSONObject reply(String status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	// each part: headers naming the field, a blank line, then its value up to the next boundary
	private static Map<String, String> parseMultipart(byte[] body, String boundary) {
		Map<String, String> params = new HashMap<String, String>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int blankLine = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(part);
			if (blankLine > 0 && name.find() && name.start() < blankLine) {
				String value = part.substring(blankLine + 4, part.length() - 2);
				params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
