/*
 * Loopback stand-in for the platform API and the patient-portal server: an okhttp MockWebServer on
 * 127.0.0.1 with an ephemeral port that answers each request from the responses handed to it by
 * method and path (or by what the request's body holds), answers 404 to anything else, and keeps
 * every request it got.
 */
package com.ixlato.stubs.server;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandInServer implements Closeable {

  private final MockWebServer server = new MockWebServer();
  /** Keyed "METHOD /path" or, for an entry bound to one query, "METHOD /path?query". */
  private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
  /** Keyed "METHOD /path", then by a text the request's body holds; tried before [responses]. */
  private final Map<String, Map<String, MockResponse>> responsesByBody = new ConcurrentHashMap<>();
  private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

  public StandInServer() {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String path = request.getPath() == null ? "/" : request.getPath();
        String body = request.getBody().clone().readUtf8();
        for (Map.Entry<String, MockResponse> bound
            : responsesByBody.getOrDefault(request.getMethod() + " " + path, Map.of()).entrySet()) {
          if (body.contains(bound.getKey())) return bound.getValue();
        }
        MockResponse exact = responses.get(request.getMethod() + " " + path);
        if (exact != null) return exact;
        int query = path.indexOf('?');
        MockResponse byPath = query < 0 ? null
            : responses.get(request.getMethod() + " " + path.substring(0, query));
        return byPath != null ? byPath : new MockResponse().setResponseCode(404);
      }
    });
  }

  /** Starts on the loopback address with a port the system picks. */
  public StandInServer start() throws IOException {
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    return this;
  }

  /** The server's URL for a path, e.g. url("/api/") as the base URL the app is pointed at. */
  public String url(String path) {
    return server.url(path).toString();
  }

  /**
   * Answers METHOD path (a path with "?query" matches only that query) with a status and body; a
   * 3xx answer's body is its Location, and it answers with none.
   */
  public StandInServer answer(String method, String path, int status, String body) {
    responses.put(method.toUpperCase() + " " + path, response(status, body));
    return this;
  }

  /** Answers METHOD path, for a request whose body holds [text], with a status and a response file. */
  public StandInServer answerWhenBodyHolds(String text, String method, String path, int status, Path file)
      throws IOException {
    String body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    responsesByBody.computeIfAbsent(method.toUpperCase() + " " + path, key -> new ConcurrentHashMap<>())
        .put(text, response(status, body));
    return this;
  }

  private static MockResponse response(int status, String body) {
    MockResponse response = new MockResponse().setResponseCode(status).setBody(body);
    String trimmed = body.trim();
    if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
      response.setHeader("Content-Type", "application/json; charset=utf-8");
    }
    // A redirect's file holds where it points; the redirect itself has no body.
    if (status / 100 == 3) response.setHeader("Location", trimmed).setBody("");
    return response;
  }

  /** Answers METHOD path with a status and the contents of a response file. */
  public StandInServer answer(String method, String path, int status, Path file) throws IOException {
    return answer(method, path, status, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
  }

  /**
   * Loads a list of responses: one "METHOD /path STATUS file" a line, the file relative to the
   * list's folder; blank lines and lines starting with # are skipped.
   */
  public StandInServer answerFrom(Path list) throws IOException {
    for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
      String entry = line.trim();
      if (entry.isEmpty() || entry.startsWith("#")) continue;
      String[] parts = entry.split("\\s+", 4);
      if (parts.length != 4) throw new IOException("Bad response entry in " + list + ": " + line);
      answer(parts[0], parts[1], Integer.parseInt(parts[2]), list.resolveSibling(parts[3]));
    }
    return this;
  }

  /** The requests received so far, oldest first. */
  public List<RecordedRequest> requests() {
    return new ArrayList<>(requests);
  }

  public void shutdown() throws IOException {
    server.shutdown();
  }

  @Override
  public void close() throws IOException {
    shutdown();
  }
}
