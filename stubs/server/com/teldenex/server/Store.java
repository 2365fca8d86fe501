/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * The server's records: an H2 database in memory, made from schema.sql and seed.sql, with the
 * helpers the scripts share. Callers hold the store's lock.
 */
public class Store {
	public static final String EMPTY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root></root>";

	private final Path dir;
	private final Connection conn;

	public Store(Path dir) throws Exception {
		this.dir = dir;
		conn = DriverManager.getConnection("jdbc:h2:mem:;NON_KEYWORDS=YEAR");
		reset();
	}

	/** Drops every record and loads the schema and the seed again. */
	public synchronized void reset() throws Exception {
		try (Statement st = conn.createStatement()) {
			st.execute("DROP ALL OBJECTS");
		}
		run("schema.sql");
		// the seed dates the guide from the days of the current week, Monday first, in this
		// machine's time zone
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		for (int d = 0; d < 7; d++)
			update("INSERT INTO weekday (d, midnight) VALUES (?, ?)", d,
					(int) monday.plusDays(d).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
		run("seed.sql");
	}

	private void run(String file) throws Exception {
		try (Reader in = Files.newBufferedReader(dir.resolve(file), StandardCharsets.UTF_8)) {
			RunScript.execute(conn, in);
		}
	}

	private PreparedStatement prepare(String sql, int keys, Object... args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql, keys);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	public int update(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, args)) {
			return ps.executeUpdate();
		}
	}

	// the first column of each row
	public List<Integer> ids(String sql, Object... args) throws SQLException {
		List<Integer> ids = new ArrayList<>();
		try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, args); ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				ids.add(rs.getInt(1));
		}
		return ids;
	}

	public int count(String sql, Object... args) throws SQLException {
		List<Integer> ids = ids(sql, args);
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	public String text(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, args); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * The rows as the client's handlers read them: one item per row, one element per column, no
	 * attributes. A null is empty, and so is a path of four characters or fewer, since the
	 * handlers keep only longer paths.
	 */
	public String xml(String sql, Object... args) throws SQLException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, args); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				sb.append("<item>");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String name = md.getColumnLabel(i).toLowerCase();
					String value = rs.getString(i);
					if (value == null || isPath(name) && value.trim().length() <= 4)
						value = "";
					value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
					sb.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
				}
				sb.append("</item>");
			}
		}
		return sb.append("</root>").toString();
	}

	private static boolean isPath(String name) {
		return name.startsWith("pic") || name.startsWith("replypic") || name.startsWith("poster")
				|| name.endsWith("voicepath") || name.equals("logo");
	}

	/**
	 * Up to 40 rows, key descending. curpage 1 asks for the rows below value; otherwise the rows
	 * above it, or the top ones when value is 0.
	 */
	public String page(String table, String where, String key, int curpage, int value, Object... args) throws SQLException {
		List<Object> all = new ArrayList<>(Arrays.asList(args));
		if (curpage == 1 || value > 0) {
			where = "(" + where + ") AND " + key + (curpage == 1 ? " < ?" : " > ?");
			all.add(value);
		}
		return xml("SELECT * FROM " + table + " WHERE " + where + " ORDER BY " + key + " DESC LIMIT 40", all.toArray());
	}

	/** Inserts a row whose every column but id takes the request's value, and answers its id. */
	public int insert(String table, Req r) throws SQLException {
		List<String> names = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		try (ResultSet rs = conn.getMetaData().getColumns(null, "PUBLIC", table.toUpperCase(), null)) {
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME").toLowerCase();
				int type = rs.getInt("DATA_TYPE");
				if (name.equals("id"))
					continue;
				names.add(name);
				values.add(type == Types.VARCHAR ? r.str(name) : type == Types.INTEGER ? (Object) r.num(name) : (Object) r.dbl(name));
			}
		}
		String sql = "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
				+ "?, ".repeat(names.size() - 1) + "?)";
		try (PreparedStatement ps = prepare(sql, Statement.RETURN_GENERATED_KEYS, values.toArray())) {
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * True when the request acts for user id: by its name and pwd, by an access token bound to
	 * that user, or by a session token that loginupdate gave that user.
	 */
	public boolean owner(Req r, int id) throws SQLException {
		return !r.str("name").isEmpty()
				&& count("SELECT COUNT(*) FROM users WHERE id = ? AND name = ? AND LOWER(pwd) = LOWER(?)", id, r.str("name"), r.str("pwd")) > 0
				|| !r.str("token").isEmpty()
				&& count("SELECT COUNT(*) FROM bound WHERE iduser = ? AND token = ?", id, r.str("token")) > 0
				|| count("SELECT COUNT(*) FROM session WHERE iduser = ? AND token = ?", id, r.str("mytoken")) > 0;
	}

	/** A user reported more than 100 times may no longer publish. */
	public boolean locked(int id) throws SQLException {
		return count("SELECT COUNT(*) FROM report WHERE idtargetuser = ?", id) > 100;
	}

	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
