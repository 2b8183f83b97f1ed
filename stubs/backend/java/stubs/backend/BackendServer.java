// Stand-in replacement for the library backend and the cover service (not the real services):
// HTTPS on port 443 answers /rest/... from BackendData, plain HTTP on port 80 answers
// /coverlist.dll with a one-colour PNG. Tests call start() and reset(); main() runs it on its own.
package stubs.backend;

import com.elrolin.lenie.service.io.DeviceUpdateRequest;
import com.elrolin.lenie.service.io.ItemDetailsRequest;
import com.elrolin.lenie.service.io.MemberDeregisterRequest;
import com.elrolin.lenie.service.io.MemberOverzichtRequest;
import com.elrolin.lenie.service.io.MemberRegisterRequest;
import com.elrolin.lenie.service.io.MemberUpdateRequest;
import com.elrolin.lenie.service.io.ProlongRequest;
import com.elrolin.lenie.service.io.ReservationRemovalRequest;
import com.elrolin.lenie.service.io.ReservationRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** JVM-wide marker naming the class loader whose instance holds the ports. */
    private static final String OWNER_PROPERTY = "stub.backend.owner";

    private static BackendServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stub-backend");
        thread.setDaemon(true);
        return thread;
    });
    private HttpsServer rest;
    private HttpServer covers;
    private BackendData data;

    private interface Answer {
        byte[] answer(HttpExchange exchange) throws Exception;
    }

    /**
     * Starts the server, or returns the one already running in this class loader.
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer server = new BackendServer();
            try {
                server.listen();
            } catch (BindException e) {
                server.stop();
                String owner = System.getProperty(OWNER_PROPERTY);
                throw new IllegalStateException(owner != null
                        ? "Ports 443/80 are held by a BackendServer started from class loader " + owner
                                + "; this one (" + BackendServer.class.getClassLoader()
                                + ") cannot reach it: start and stop it from one class loader"
                        : "Ports 443/80 are in use by another process (or not running as root)", e);
            } catch (IOException | GeneralSecurityException e) {
                server.stop();
                throw new IllegalStateException("Could not start the stand-in backend", e);
            }
            System.setProperty(OWNER_PROPERTY, String.valueOf(BackendServer.class.getClassLoader()));
            running = server;
        }
        return running;
    }

    /**
     * Each server starts before the next binds, so a failed bind leaves only started ones to stop.
     */
    private void listen() throws IOException, GeneralSecurityException {
        reset();
        SSLContext ssl = sslContext();
        rest = HttpsServer.create(new InetSocketAddress(443), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
        rest.createContext("/rest/", handler("application/json; charset=UTF-8", this::answerRest));
        rest.setExecutor(executor);
        rest.start();
        covers = HttpServer.create(new InetSocketAddress(80), 0);
        covers.createContext("/coverlist.dll", handler("image/png", BackendServer::answerCover));
        covers.setExecutor(executor);
        covers.start();
    }

    /**
     * Frees both ports; a later start() brings up a new server.
     */
    public void stop() {
        synchronized (BackendServer.class) {
            if (rest != null) {
                rest.stop(0);
            }
            if (covers != null) {
                covers.stop(0);
            }
            executor.shutdown();
            if (running == this) {
                running = null;
                System.clearProperty(OWNER_PROPERTY);
            }
        }
    }

    /**
     * Reloads backend-data.json and forgets registrations and search sessions.
     */
    public synchronized void reset() {
        try {
            data = new BackendData(mapper);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in backend: https://app.library-service.example/rest/ (port 443), "
                + "http://cover.biblion.nl/coverlist.dll (port 80)");
        Thread.currentThread().join();
    }

    /**
     * Answers 200 with the bytes, 404 for null, 400 for unreadable JSON and 500 otherwise.
     */
    private HttpHandler handler(String contentType, Answer answer) {
        return exchange -> {
            int status = 200;
            String type = contentType;
            byte[] body;
            try {
                body = answer.answer(exchange);
                if (body == null) {
                    status = 404;
                    type = "text/plain; charset=UTF-8";
                    body = ("No such resource: " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = e instanceof JsonProcessingException ? 400 : 500;
                type = "text/plain; charset=UTF-8";
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }

    /**
     * Routes a /rest/ call by method and path, as the app's services build them.
     */
    private synchronized byte[] answerRest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/rest/".length());
        InputStream body = exchange.getRequestBody();
        Object answer = null;
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET libraries/":
                answer = data.libraries();
                break;
            case "POST members/register":
                answer = data.register(mapper.readValue(body, MemberRegisterRequest.class));
                break;
            case "POST members/update":
                answer = data.update(mapper.readValue(body, MemberUpdateRequest.class));
                break;
            case "POST members/deregister":
                answer = data.deregister(mapper.readValue(body, MemberDeregisterRequest.class));
                break;
            case "POST device/update":
                answer = data.updateDevice(mapper.readValue(body, DeviceUpdateRequest.class));
                break;
            case "POST overview/":
                answer = data.overview(mapper.readValue(body, MemberOverzichtRequest.class));
                break;
            case "POST overview/loaneditemdetails":
                answer = data.loanedItemDetails(mapper.readValue(body, ItemDetailsRequest.class));
                break;
            case "POST overview/reserveditemdetails":
                answer = data.reservedItemDetails(mapper.readValue(body, ItemDetailsRequest.class));
                break;
            case "POST prolong/":
                answer = data.prolong(mapper.readValue(body, ProlongRequest.class));
                break;
            case "POST reservation/add/":
                answer = data.addReservation(mapper.readValue(body, ReservationRequest.class));
                break;
            case "POST reservation/remove/":
                answer = data.removeReservation(mapper.readValue(body, ReservationRemovalRequest.class));
                break;
            default:
                // search/details/{libraryId}/{itemId} and search/{libraryId}/{term}/{page}[/{sessionId}]
                String[] p = path.split("/");
                if (exchange.getRequestMethod().equals("GET") && p[0].equals("search")) {
                    if (p.length == 4 && p[1].equals("details")) {
                        answer = data.searchDetails(Long.valueOf(p[2]), decode(p[3]));
                    } else if (p.length == 4 || p.length == 5) {
                        answer = data.search(Long.valueOf(p[1]), decode(p[2]), Integer.parseInt(p[3]),
                                p.length == 5 ? p[4] : null);
                    }
                }
        }
        return answer == null ? null : mapper.writeValueAsBytes(answer);
    }

    /**
     * A square PNG of the requested size in one colour taken from the isbn, lid or ppn.
     */
    private static byte[] answerCover(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        String id = query.getOrDefault("isbn", query.getOrDefault("lid", query.get("ppn")));
        if (id == null || query.get("size") == null) {
            return null;
        }
        int size = Math.max(1, Integer.parseInt(query.get("size")));
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, id.hashCode() & 0xFFFFFF);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /**
     * TLS with the key the build makes (system property stub.keystore, password stubpass).
     */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first, and the JDK's TLS classes fail to initialise with its
        // EC parameters; they are initialised here while it steps aside.
        Provider first = Security.getProviders()[0];
        if (!first.getName().equals("SUN")) {
            Security.removeProvider(first.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (!first.getName().equals("SUN")) {
                Security.insertProviderAt(first, 1);
            }
        }
        return context;
    }
}
